/*
 * These tests cover a client who lands on a full day and joins the waiting list instead. Before
 * each test a client profile is stored and the first day of Kapper Klein is filled.
 * openWaitingList then walks from the worker list through the treatment and date screens to
 * WaitingList, checking on the way that the first date is marked full. The tests then check a
 * successful join, a blank name that is refused, and two send failures that must leave the form
 * open.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 7: a full day offers "Vol", which leads to the waiting list. */
public class WaitingListTest extends ScreenTest {

    @Before
    public void client() throws Exception {
        // commit() writes synchronously, so the profile is stored before any screen reads it.
        // joiningTheWaitingList confirms without typing a name or phone, while a blank name is
        // refused, so that test counts on these stored values reaching the form.
        prefs().edit().putString("user_level", "1").putString("first_name", "Anna").putString("last_name", "de Vries")
                .putString("phone_number", "0612345678").putString("email_address", "anna@example.nl").commit();
        // The checks in openWaitingList that the first date is "0" and "Vol" only hold once this
        // day is filled.
        fillFirstDayOfKapperKlein();
    }

    /** Through Kapper Klein's screens to the waiting list of its first, full day. */
    WaitingList openWaitingList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseWorker.class);
        // This shop id is the one joiningTheWaitingList later expects under
        // last_used_barbershop_id.
        intent.putExtra("barbershop_id", "4");
        intent.putExtra("barbershop_name", "Kapper Klein");
        intent.putExtra("barbershop_city", "Amsterdam");
        ChooseWorker workers = open(ChooseWorker.class, intent);
        // Clicks the third row of the worker table, so the test depends on the order of that list.
        workers.<ViewGroup>findViewById(R.id.workers_table).getChildAt(2).performClick();
        ChooseTreatment treatments = (ChooseTreatment) next(workers);
        treatments.<ViewGroup>findViewById(R.id.treatments_table).getChildAt(0).performClick();
        ChooseDatetime datetime = (ChooseDatetime) next(treatments);

        // A full day carries the flag "0", shows "Vol" where a time would be, and sets
        // appointment_time to "waiting_list". The continue click below is then expected to open
        // WaitingList.
        assertEquals("0", datetime.dateBools_array.get(0));
        assertEquals("Vol", datetime.times_array.get(0));
        assertEquals("waiting_list", datetime.appointment_time);
        assertEquals(View.VISIBLE, datetime.findViewById(R.id.message_view).getVisibility());
        click(datetime, R.id.continue_button);
        return (WaitingList) next(datetime);
    }

    @Test
    public void joiningTheWaitingList() throws Exception {
        WaitingList waitingList = openWaitingList();
        String date = waitingList.appointment_date;
        // The label is compared through the same convertDate helper, so the test does not depend
        // on the display format.
        assertEquals(new Extensions().convertDate(date), text(waitingList, R.id.date_label));
        assertEquals(View.GONE, waitingList.findViewById(R.id.message_view2).getVisibility());
        type(waitingList, R.id.extra_info_field, "Liefst zo vroeg mogelijk");

        click(waitingList, R.id.confirm_button);
        WaitingListDone done = (WaitingListDone) next(waitingList);
        assertEquals("Kapper Klein", text(done, R.id.barbershop_name_label));
        assertEquals(new Extensions().convertDate(date), text(done, R.id.date_label));
        assertEquals(View.GONE, done.findViewById(R.id.message_view3).getVisibility());
        // Confirming also stores the shop id that came in through the intent in openWaitingList.
        assertEquals("4", prefs().getString("last_used_barbershop_id", ""));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        WaitingList waitingList = openWaitingList();
        // The name is a single space, so the check must trim it: a whitespace-only name is refused
        // just like an empty one.
        type(waitingList, R.id.name_field, " ");
        click(waitingList, R.id.confirm_button);
        assertEquals("Vul uw naam en telefoonnummer in.", dialogMessage());
        // No next activity means the screen stayed on the form.
        assertNull(shadowOf(waitingList).getNextStartedActivity());
    }

    @Test
    public void aSaveOrCancelThatCannotBeSentIsNotShownAsDone() throws Exception {
        WaitingList joined = openWaitingList();
        click(joined, R.id.confirm_button);
        // The first join succeeds, so the intent is valid. When the reopened screen then fails,
        // the only change is the server address.
        assertEquals("WaitingListDone", nextScreen(joined));

        WaitingList waitingList = open(WaitingList.class, joined.getIntent());
        waitingList.extensions.api_url = SERVER_DOWN;
        click(waitingList, R.id.confirm_button);
        // The message is passed as the assertion text so that a failure shows what the dialog
        // actually said.
        assertTrue(dialogMessage(), dialogMessage().startsWith("Exception: "));
        assertNull(shadowOf(waitingList).getNextStartedActivity());

        // changing an appointment: the entry is saved, then the server is gone for the cancellation
        Intent change = new Intent(joined.getIntent()).putExtra("appointment_id", "1");
        // The extra appointment_id turns the confirm into a change that sends two requests.
        WaitingList changing = open(WaitingList.class, change);
        // performClick is used instead of click. runNext then lets a single queued task, the save,
        // run while the server is still reachable, and idle() delivers its result on the main
        // looper.
        changing.findViewById(R.id.confirm_button).performClick();
        executor.runNext();
        shadowOf(changing.getMainLooper()).idle();
        // The address is switched only after the save, so only the cancellation that settle() runs
        // meets the unreachable server.
        changing.extensions.api_url = SERVER_DOWN;
        settle();
        assertTrue(dialogMessage(), dialogMessage().startsWith("Exception: "));
        assertNull(shadowOf(changing).getNextStartedActivity());
    }
}
