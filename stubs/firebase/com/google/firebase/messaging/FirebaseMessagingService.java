/*
 * Stand-in for Firebase's messaging service: the real one takes pushes from Google's servers,
 * which can't be reached here. It delivers nothing by itself: whoever plays the push service
 * hands a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
