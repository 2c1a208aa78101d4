/*
 * Drives the client's booking flow end to end. Each test starts from the client details stored
 * before it and walks from screen to screen with click, next and settle, so every request a screen
 * queues runs and delivers before the next assertion. Several tests change the server's state
 * between screens, with book, logIn or by pointing a screen's api_url at SERVER_DOWN. They then
 * check that the screen refuses to go on and starts no next activity.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.time.LocalDate;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 6: booking from the shop page through worker, treatment and time to the confirmation. */
public class BookingTest extends ScreenTest {

    @Before
    public void client() {
        prefs().edit().putString("user_level", "1").putString("first_name", "Anna").putString("last_name", "de Vries")
                .putString("phone_number", "0612345678").putString("email_address", "anna@example.nl").commit();
    }

    /** From Kapsalon De Schaar's page: the worker row and the treatment row chosen, to the time screen. */
    ChooseDatetime chooseDatetime(int workerRow, int treatmentRow) throws Exception {
        // BarbershopPage is opened for shop 1 with its name and city as extras; its
        // make-appointment button then starts the worker list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarbershopPage.class);
        intent.putExtra("barbershop_id", "1");
        intent.putExtra("barbershop_name", "Kapsalon De Schaar");
        intent.putExtra("barbershop_city", "Rotterdam");
        BarbershopPage page = open(BarbershopPage.class, intent);
        click(page, R.id.make_appointment_button);
        ChooseWorker workers = (ChooseWorker) next(page);
        // each worker is a row and a divider
        workers.<ViewGroup>findViewById(R.id.workers_table).getChildAt(2 * workerRow).performClick();
        // Treatment rows are indexed the same way as worker rows, so row 0 is child 0 and row 1 is
        // child 2.
        ChooseTreatment treatments = (ChooseTreatment) next(workers);
        treatments.<ViewGroup>findViewById(R.id.treatments_table).getChildAt(2 * treatmentRow).performClick();
        return (ChooseDatetime) next(treatments);
    }

    /**
     * Worker row 1 with treatment row 0; the assertions below expect these to show as Jan and
     * Knippen, 30 minutes.
     */
    @Test
    public void bookingShowsOnTheDashboard() throws Exception {
        ChooseDatetime datetime = chooseDatetime(1, 0);
        // The date screen preselects the first offered date and time, so the test books whatever
        // is first free rather than a fixed slot.
        String date = datetime.appointment_date;
        String time = datetime.appointment_time;
        assertEquals(datetime.dates_raw_array.get(0), date);
        assertEquals(datetime.times_raw_array.get(0), time);

        click(datetime, R.id.continue_button);
        AppointmentConfirm confirm = (AppointmentConfirm) next(datetime);
        // Later screens show the date and time through Extensions' converters, so the expected
        // texts are built from the raw values the same way.
        Extensions extensions = new Extensions();
        assertEquals("Knippen", text(confirm, R.id.treatment_view));
        assertEquals("Jan", text(confirm, R.id.worker_view));
        assertEquals(extensions.convertDate(date), text(confirm, R.id.date_view));
        assertEquals(extensions.convertTime(time), text(confirm, R.id.time_view));
        assertEquals("30 minuten", text(confirm, R.id.duration_view));
        assertEquals("Anna de Vries", text(confirm, R.id.name_field));
        assertEquals("Uw IP adres is: 127.0.0.1", text(confirm, R.id.ip_address_view));

        click(confirm, R.id.confirm_button);
        AppointmentMade made = (AppointmentMade) next(confirm);
        assertEquals("Kapsalon De Schaar", text(made, R.id.barbershop_name_label));
        assertEquals(extensions.convertTime(time), text(made, R.id.time_label));
        // A new booking hides the message view; MyAppointmentsTest expects it visible when an
        // existing booking is changed.
        assertEquals(View.GONE, made.findViewById(R.id.message_view).getVisibility());

        click(made, R.id.edit_button);
        ClientDashboard dashboard = (ClientDashboard) next(made);
        // The count is 1 because this booking is the client's only one in the fresh server state.
        assertEquals("Mijn afspraken (1)", text(dashboard, R.id.my_appointments_button));
        assertEquals("Kapsalon De Schaar", text(dashboard, R.id.last_chosen_barber_button));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.last_chosen_barber_button).getVisibility());

        click(dashboard, R.id.my_appointments_button);
        MyAppointments list = (MyAppointments) next(dashboard);
        assertEquals(Arrays.asList("Kapsalon De Schaar", extensions.convertDate(date) + " " + extensions.convertTime(time),
                "Knippen - Jan"), texts(list.findViewById(R.id.appointments_table)));
        // The barber login stores a session token, which the log-events request needs; the newest
        // event, at index 0, must name the client, the raw date and the converted time.
        logIn("jan@deschaar.nl", "schaar-jan");
        String events = api("func", "getLogEventsBarbershop", "barberid", "1", "workerid", "1",
                "security_token", prefs().getString("session_token", ""));
        assertTrue(events, new JSONArray(events).getJSONObject(0).getString("message")
                .equals("Nieuwe afspraak van Anna de Vries op " + date + " om " + extensions.convertTime(time)));
    }

    @Test
    public void randomBarberTakesTheWorkerOfTheSlot() throws Exception {
        // Worker row 0 is the random-barber choice: its intent carries worker_id "all", and the
        // screen takes the worker of the preselected slot.
        ChooseDatetime datetime = chooseDatetime(0, 0);
        assertEquals("all", datetime.getIntent().getStringExtra("worker_id"));
        String firstWorker = datetime.worker_ids_array.get(0);
        assertEquals(firstWorker, datetime.worker_id);

        // On the next day the first slot's worker is booked at a time the other worker has free;
        // that time must still be offered, as the other worker's.
        String otherWorker = firstWorker.equals("1") ? "2" : "1";
        String day = datetime.dates_raw_array.get(1);
        // Kept as JSON text so that membership can be checked by searching for the time in quotes.
        String firstWorkersTimes = freeSlots("1", firstWorker, "1", day).toString();
        JSONArray othersTimes = freeSlots("1", otherWorker, "1", day);
        String time = null;
        // Walks the other worker's slots until one is also free for the first worker. If the other
        // worker's list is "09:00", "09:30" and only "09:30" is in the first worker's text, time
        // is set at i = 1.
        for (int i = 0; time == null; i++) {
            String candidate = othersTimes.getJSONObject(i).getString("xtime");
            time = firstWorkersTimes.contains("\"" + candidate + "\"") ? candidate : null;
        }
        // Booking that time for the first worker leaves only the other worker free then.
        book("other-client", firstWorker, "1", day, time);
        ((Spinner) datetime.findViewById(R.id.spinner_date)).setSelection(1);
        // Changing the day queues a request for that day's times; settle runs it so
        // times_raw_array holds the new day.
        settle();
        int slot = datetime.times_raw_array.indexOf(time);
        assertTrue(time + " missing from " + datetime.times_raw_array, slot >= 0);
        ((Spinner) datetime.findViewById(R.id.spinner_time)).setSelection(slot);
        settle();
        // Picking the slot switches worker_id to the worker who is still free at that time.
        assertEquals(otherWorker, datetime.worker_id);

        click(datetime, R.id.continue_button);
        AppointmentConfirm confirm = (AppointmentConfirm) next(datetime);
        // worker_names_array runs parallel to times_raw_array, so the slot index gives the name
        // the confirm screen shows.
        assertEquals(datetime.worker_names_array.get(slot), text(confirm, R.id.worker_view));
        click(confirm, R.id.confirm_button);
        Intent made = nextIntent(confirm);
        assertEquals(otherWorker, made.getStringExtra("worker_id"));
    }

    @Test
    public void anEveningSlotShowsTheEveningRate() throws Exception {
        ChooseDatetime datetime = chooseDatetime(1, 0);
        // Finds the first offered date from Monday to Friday; getValue is 1 for Monday to 7 for
        // Sunday, so for dates Saturday, Sunday, Monday the loop stops at index 2.
        int weekday = 0;
        while (LocalDate.parse(datetime.dates_raw_array.get(weekday)).getDayOfWeek().getValue() > DayOfWeek.FRIDAY.getValue()) {
            weekday++;
        }
        ((Spinner) datetime.findViewById(R.id.spinner_date)).setSelection(weekday);
        settle();
        Spinner times = datetime.findViewById(R.id.spinner_time);
        // With the first time of the day selected, no rate message is shown.
        assertEquals(View.GONE, datetime.findViewById(R.id.message_view).getVisibility());

        // The last time offered that day, which the test expects to be 19:30, after 18:00, so the
        // evening message and the 25.00 price apply.
        times.setSelection(datetime.times_raw_array.size() - 1);
        settle();
        assertEquals("19:30:00", datetime.appointment_time);
        assertEquals("Let op: op dit tijdstip geldt een avond tarief(na 18:00). De prijs wordt 25.00.",
                text(datetime, R.id.message_view));
        assertEquals("25.00", datetime.treatment_price);
    }

    @Test
    public void aSlotTakenInTheMeantimeIsRefused() throws Exception {
        // Worker row 2 is the worker with id "2", which the competing booking below uses.
        ChooseDatetime datetime = chooseDatetime(2, 0);
        click(datetime, R.id.continue_button);
        AppointmentConfirm confirm = (AppointmentConfirm) next(datetime);
        // Another client takes the same worker, date and time after the confirm screen has opened.
        book("other-client", "2", "1", datetime.appointment_date, datetime.appointment_time);

        click(confirm, R.id.confirm_button);
        // On refusal a dialog explains, no screen starts and the confirm button is enabled again
        // for another try.
        assertEquals("Dit tijdstip is helaas niet meer beschikbaar. Kies een ander tijdstip.", dialogMessage());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(confirm.findViewById(R.id.confirm_button).isEnabled());
    }

    @Test
    public void aRandomBarberWithoutAWorkerIdOffersEveryTreatment() {
        // Opened directly with random_barber and no worker_id extra; choosing the first treatment
        // must still pass worker_id "all" on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseTreatment.class);
        intent.putExtra("barbershop_id", "1");
        intent.putExtra("random_barber", true);
        ChooseTreatment treatments = open(ChooseTreatment.class, intent);
        treatments.<ViewGroup>findViewById(R.id.treatments_table).getChildAt(0).performClick();
        assertEquals("all", nextIntent(treatments).getStringExtra("worker_id"));
    }

    @Test
    public void aNewDayNeverSendsTheTimeOfTheDayBefore() throws Exception {
        ChooseDatetime datetime = chooseDatetime(1, 0);
        Spinner days = datetime.findViewById(R.id.spinner_date);
        // continue before the new day's times have loaded
        days.setSelection(1);
        // Only the main looper runs here, so the new day's request stays queued; continue must
        // start nothing while the day's times are missing.
        shadowOf(datetime.getMainLooper()).idle();
        datetime.findViewById(R.id.continue_button).performClick();
        assertNull(shadowOf(datetime).getNextStartedActivity());
        // Lets the queued request finish before the next step.
        settle();

        // the new day's times fail to load
        datetime.extensions.api_url = SERVER_DOWN;
        days.setSelection(2);
        settle();
        click(datetime, R.id.continue_button);
        assertNull(shadowOf(datetime).getNextStartedActivity());

        // the days fail to load: the screen stops loading all the same
        ChooseDatetime offline = build(ChooseDatetime.class, datetime.getIntent());
        offline.extensions.api_url = SERVER_DOWN;
        settle();
        // Even after the failed request the date spinner is enabled again and the progress bar
        // hidden.
        assertTrue(offline.findViewById(R.id.spinner_date).isEnabled());
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.progress_bar_datetime).getVisibility());
    }

    @Test
    public void aBookingThatCannotBeSentIsNotShownAsMade() throws Exception {
        ChooseDatetime datetime = chooseDatetime(1, 0);
        click(datetime, R.id.continue_button);
        // The same intent opens two confirm screens: the first succeeds, showing that the intent
        // itself is valid.
        Intent toConfirm = nextIntent(datetime);
        AppointmentConfirm booked = open(AppointmentConfirm.class, toConfirm);
        click(booked, R.id.confirm_button);
        assertEquals("AppointmentMade", nextScreen(booked));

        AppointmentConfirm confirm = open(AppointmentConfirm.class, toConfirm);
        // The second has no reachable server: the error dialog text starts with "Exception: " and
        // no screen opens.
        confirm.extensions.api_url = SERVER_DOWN;
        click(confirm, R.id.confirm_button);
        assertTrue(dialogMessage(), dialogMessage().startsWith("Exception: "));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}
