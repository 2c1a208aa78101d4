/*
 * Receives Firebase data messages and turns each one into a system notification whose tap opens a
 * screen chosen from the stored user role. onMessageReceived first stores the notification manager
 * in a field, because setupChannels reads that field to register the high-importance channel on
 * Android O and later. The builder then posts to that same channel id. The title and body come
 * from the "title" and "body" keys of the message's data map. sendNotification builds a simpler
 * notification with fixed text and a fixed id.
 */
package nl.tortavik.knipklok_1;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    NotificationManager notificationManager;

    /**
     * setupChannels and the builder share this id, so on Android O and later notifications land in
     * the channel that setupChannels registered.
     */
    String channelId = "channel-001";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }

        Random rand = new Random();
        // nextInt(60000) gives 0 to 59999. Each message draws a fresh id, so it posts its own
        // notification instead of replacing the last one, unless the same number is drawn again.
        int notification_id = rand.nextInt(60000);

        Intent resultIntent;

        SharedPreferences mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        String user_level = mPrefs.getString("user_level", "");
        String worker_id = mPrefs.getString("worker_id", "");

        // matches is a full regex match, so "1" must be the whole stored value. Level 1 opens
        // MyAppointments. Level 2 opens WorkerNotifications only when a worker_id is stored.
        // Anything else, including the "" default when nothing is saved, opens LandingPage.
        if(user_level.matches("1")) {
            resultIntent = new Intent(this, MyAppointments.class);
        } else if(user_level.matches("2") && !worker_id.matches("")) {
            resultIntent = new Intent(this, WorkerNotifications.class);
        } else {
            resultIntent = new Intent(this, LandingPage.class);
        }
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity on
        // the back stack instead of stacking a new copy over it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id is the request code too, so each notification gets its own one-shot
        // intent and one tap does not use up another's.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notification_id,
                resultIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_1024_android);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.icon_1024_android)
                .setLargeIcon(icon)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setSound(defaultSoundUri);

        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notification_id, mBuilder.build());
    }

    private void setupChannels(){
        CharSequence adminChannelName = "Knipklok";
        String adminChannelDescription = "Description";

        NotificationChannel adminChannel = new NotificationChannel(channelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        // The null check depends on onMessageReceived having set the field before this call.
        // Creating a channel whose id already exists again does not change that channel's
        // importance.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, LandingPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and notification id 0 are fixed, so each call reuses the same slot and
        // replaces the previous notification from this method.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_hor_black)
                .setContentTitle("Firebase cloud messaging")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
