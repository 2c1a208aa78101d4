/*
 * Tests the client's own appointment list and changing an appointment, with bookings set up
 * directly through the API by bookFirstFree before any screen opens. Bookings made as other-client
 * take the shop's slots but must not appear in the list. The list shows the booking made with this
 * install's token from ownToken. openOnlyAppointment asserts a single row and opens its details,
 * so a test must leave exactly one own booking before calling it.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Job 8: the client's own appointments, and changing one. */
public class MyAppointmentsTest extends ScreenTest {
    /**
     * Used only to format the expected dates and times the way the screens do.
     */
    final Extensions extensions = new Extensions();

    @Before
    public void client() {
        prefs().edit().putString("user_level", "1").putString("first_name", "Anna").putString("last_name", "de Vries")
                .putString("phone_number", "0612345678").putString("email_address", "anna@example.nl").commit();
    }

    AppointmentDetails openOnlyAppointment() throws Exception {
        MyAppointments list = open(MyAppointments.class);
        ViewGroup table = list.findViewById(R.id.appointments_table);
        assertEquals(1, table.getChildCount());
        table.getChildAt(0).performClick();
        return (AppointmentDetails) next(list);
    }

    @Test
    public void listsOwnAppointmentsAndChangesOne() throws Exception {
        // Both bookings are for shop 1, worker 1, treatment 2 from the first day; the other client
        // books first, so the own booking takes the next free slot.
        bookFirstFree("other-client", "1", "1", "2", 0);
        String[] booked = bookFirstFree(ownToken(), "1", "1", "2", 0);
        AppointmentDetails details = openOnlyAppointment();
        // subList(2, 8) takes six of the screen's visible texts, skipping the first two.
        assertEquals(Arrays.asList("Kapsalon De Schaar", "Baard trimmen", "Jan", extensions.convertDate(booked[0]),
                extensions.convertTime(booked[1]), "12.50"), texts(details.findViewById(R.id.barbershop_name_label).getRootView())
                .subList(2, 8));

        click(details, R.id.change_button);
        ChooseWorker workers = (ChooseWorker) next(details);
        // The id of the appointment being changed travels through the worker screen and must come
        // back unchanged on the made screen.
        String id = workers.appointment_id;
        click(workers, R.id.main_back_button);
        // Back from the worker list leads to the details screen; the test then goes on with the
        // same worker screen.
        assertEquals("AppointmentDetails", nextScreen(workers));

        // Child 2 is the second row in each table, since every row is followed by a divider.
        workers.<ViewGroup>findViewById(R.id.workers_table).getChildAt(2).performClick();
        ChooseTreatment treatments = (ChooseTreatment) next(workers);
        treatments.<ViewGroup>findViewById(R.id.treatments_table).getChildAt(2).performClick();
        ChooseDatetime datetime = (ChooseDatetime) next(treatments);
        ((Spinner) datetime.findViewById(R.id.spinner_time)).setSelection(1);
        settle();
        String newTime = datetime.appointment_time;
        click(datetime, R.id.continue_button);
        AppointmentConfirm confirm = (AppointmentConfirm) next(datetime);
        assertEquals("Wijzig afspraak", text(confirm, R.id.confirm_button));

        click(confirm, R.id.confirm_button);
        AppointmentMade made = (AppointmentMade) next(confirm);
        // A change keeps the appointment's id and, unlike a new booking, shows the message view.
        assertEquals(id, made.appointment_id);
        assertEquals(View.VISIBLE, made.findViewById(R.id.message_view).getVisibility());

        MyAppointments list = open(MyAppointments.class);
        assertEquals(Arrays.asList("Kapsalon De Schaar", extensions.convertDate(datetime.appointment_date) + " "
                + extensions.convertTime(newTime), "Baard trimmen - Jan"), texts(list.findViewById(R.id.appointments_table)));
    }

    @Test
    public void choosingVolJoinsTheWaitingListAndCancels() throws Exception {
        // Shop 4's first day is full, so the own booking lands on a later day (fromDay 1), and the
        // date screen offers the waiting list on that first day instead of a time.
        fillFirstDayOfKapperKlein();
        bookFirstFree(ownToken(), "4", "5", "6", 1);
        AppointmentDetails details = openOnlyAppointment();
        click(details, R.id.change_button);
        ChooseWorker workers = (ChooseWorker) next(details);
        workers.<ViewGroup>findViewById(R.id.workers_table).getChildAt(2).performClick();
        ChooseTreatment treatments = (ChooseTreatment) next(workers);
        treatments.<ViewGroup>findViewById(R.id.treatments_table).getChildAt(0).performClick();
        ChooseDatetime datetime = (ChooseDatetime) next(treatments);
        assertEquals("waiting_list", datetime.appointment_time);
        click(datetime, R.id.continue_button);
        WaitingList waitingList = (WaitingList) next(datetime);
        assertEquals(View.VISIBLE, waitingList.findViewById(R.id.message_view2).getVisibility());

        // Joining the waiting list cancels the appointment being changed, so the token's
        // appointment count drops to 0.
        click(waitingList, R.id.confirm_button);
        WaitingListDone done = (WaitingListDone) next(waitingList);
        assertEquals(View.VISIBLE, done.findViewById(R.id.message_view3).getVisibility());
        assertTrue(api("func", "getAppointmentsCountByIdentifierToken", "identifier_token", ownToken())
                .contains("\"appointment_counter\":\"0\""));
    }
}
