/*
 * Tests the push-message service. push finds the service class the manifest registers for the
 * messaging event, delivers one message to a new instance and returns every notification posted so
 * far. tapOpens checks the first notification's title and text and returns the short name of the
 * activity its content intent starts. The tests compare that name with the stored user_level and
 * worker_id.
 */
package nl.tortavik.knipklok_1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 13: a push message becomes a notification whose tap opens the side's screen. */
public class PushTest extends ScreenTest {

    /** Posts a message as the push service would, to the service the manifest registers for it. */
    List<Notification> push() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving by the action within the app's own package follows whatever service class the
        // manifest names.
        ResolveInfo registered = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        @SuppressWarnings("unchecked")
        Class<? extends FirebaseMessagingService> service =
                (Class<? extends FirebaseMessagingService>) Class.forName(registered.serviceInfo.name);
        RemoteMessage message = new RemoteMessage.Builder("device").addData("title", "Nieuwe afspraak")
                .addData("body", "Bram Bakker om 10:00").build();
        // setupService creates the service; the message is handed to onMessageReceived directly.
        Robolectric.setupService(service).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    String tapOpens() throws Exception {
        Notification notification = push().get(0);
        assertEquals("Nieuwe afspraak", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bram Bakker om 10:00", notification.extras.getString(Notification.EXTRA_TEXT));
        // getShortClassName gives ".MyAppointments" for a class in the app's package; removing the
        // dots leaves "MyAppointments".
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName().replace(".", "");
    }

    @Test
    public void clientTapOpensMyAppointments() throws Exception {
        prefs().edit().putString("user_level", "1").commit();
        assertEquals("MyAppointments", tapOpens());
    }

    @Test
    public void loggedInBarberTapOpensNotifications() throws Exception {
        // A barber with a stored worker_id counts as logged in; without one, as in the next test,
        // a tap opens the landing page.
        prefs().edit().putString("user_level", "2").putString("worker_id", "1").commit();
        assertEquals("WorkerNotifications", tapOpens());
    }

    @Test
    public void otherwiseTapOpensTheLandingPage() throws Exception {
        prefs().edit().putString("user_level", "2").commit();
        assertEquals("LandingPage", tapOpens());
    }

    @Test
    public void eachOfTwoNotificationsOpensOnItsTap() throws Exception {
        prefs().edit().putString("user_level", "1").commit();
        // Two pushes leave two notifications; each content intent is sent in turn and must start
        // MyAppointments, so the first tap does not spoil the second.
        push();
        for (Notification notification : push()) {
            notification.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("MyAppointments", opened.getComponent().getShortClassName().replace(".", ""));
        }
    }
}
