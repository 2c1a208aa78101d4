/*
 * The first test books, changes and cancels one appointment through direct API calls as
 * client-of-fatima. It then expects the barber's notification table to show three rows, newest
 * first: the cancellation, the change and the original booking labelled "NEW". Opening the change
 * leads to NotificationDetail, whose call button first asks for CALL_PHONE and dials once that is
 * granted. The second test shows that both an empty list and an expired session give the single
 * "Geen data gevonden" row.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the barber reads the events of the bookings made with them. */
public class WorkerNotificationsTest extends ScreenTest {

    @Test
    public void listsBookedChangedAndCancelledAndOpensOne() throws Exception {
        logIn("fatima@knipperijzuid.nl", "zuid-fatima");
        // booked[0] is the booked date, which is reused in the expected messages and on the detail
        // screen.
        String[] booked = bookFirstFree("client-of-fatima", "2", "3", "4", 0);
        // The first appointment listed for this client token is the one just booked.
        String id = new JSONArray(api("func", "getAppointmentsByIdentifierToken", "identifier_token", "client-of-fatima"))
                .getJSONObject(0).getString("appointment_id");
        // The change keeps the date, moves the time to 16:00, renames the client to Bram Bakker
        // and clears the email. Every later expected text uses these values, not those of the
        // first booking.
        api("func", "updateAppointmentFromOverview", "id", id, "workerid", "3", "treatment_id", "4", "dateupdate", booked[0],
                "timeupdate", "16:00:00", "clientName", "Bram Bakker", "clientPhone", "0687654321", "clientEmail", "",
                "identifier_token", "client-of-fatima");
        api("func", "cancelAppointment", "appointment_id", id, "identifier_token", "client-of-fatima");

        WorkerNotifications notifications = open(WorkerNotifications.class);
        ViewGroup table = notifications.findViewById(R.id.notifications_table);
        assertEquals(3, table.getChildCount());
        String on = " op " + booked[0] + " om ";
        // Only the first two texts of a row are compared, the icon glyph and the message. The
        // message shows the time as 16:00, without seconds.
        assertEquals(Arrays.asList("\uf1f8", "Afspraak van Bram Bakker geannuleerd" + on + "16:00"), texts(table.getChildAt(0)).subList(0, 2));
        assertEquals(Arrays.asList("\uf044", "Afspraak van Bram Bakker verzet" + on + "16:00"), texts(table.getChildAt(1)).subList(0, 2));
        // The oldest row is checked only by its icon and its fourth text, the label.
        assertEquals("\uf00c", texts(table.getChildAt(2)).get(0));
        assertEquals("NEW", texts(table.getChildAt(2)).get(3));

        // Row 1 is the change, so the detail screen shows the changed values.
        table.getChildAt(1).performClick();
        NotificationDetail detail = (NotificationDetail) next(notifications);
        assertEquals(Arrays.asList("Bram Bakker", "0687654321", "", "Knippen", "19.00", new Extensions().convertDate(booked[0]), "16:00"),
                Arrays.asList(text(detail, R.id.name_view), text(detail, R.id.phone_view), text(detail, R.id.email_view),
                        text(detail, R.id.treatment_view), text(detail, R.id.price_view), text(detail, R.id.date_view),
                        text(detail, R.id.time_view)));

        click(detail, R.id.call_button);
        // Without the permission, the first click only requests CALL_PHONE. Robolectric records
        // that request as a started intent with the REQUEST_PERMISSIONS action.
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent(detail).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.call_button);
        Intent call = nextIntent(detail);
        // Once the permission is granted, the same button starts ACTION_CALL with the phone number
        // as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0687654321", call.getDataString());
    }

    @Test
    public void noEventsOrAnExpiredSessionShowNoData() throws Exception {
        logIn("kees@domstad.nl", "domstad-kees");
        WorkerNotifications notifications = open(WorkerNotifications.class);
        assertEquals(Arrays.asList("Geen data gevonden"), texts(notifications.findViewById(R.id.notifications_table)));

        // Logging in as another barber and booking for them gives that barber an event to show.
        // Replacing the token with "expired" means the refresh still ends in the no-data row,
        // because the session is refused.
        logIn("jan@deschaar.nl", "schaar-jan");
        bookFirstFree("client-of-jan", "1", "1", "1", 0);
        prefs().edit().putString("session_token", "expired").commit();
        click(notifications, R.id.refresh_button);
        assertEquals(Arrays.asList("Geen data gevonden"), texts(notifications.findViewById(R.id.notifications_table)));
    }
}
