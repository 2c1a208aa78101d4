package nl.tortavik.knipklok_1;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * The messaging token of this install. The API knows a client by it.
 */
public class FirebaseUtils {
    /** Waits for the token, so call it off the main thread (the screens do, in doInBackground). */
    public static String getFcmTokenBlocking(Context context) throws Exception {
        FirebaseApp.initializeApp(context);
        return Tasks.await(FirebaseMessaging.getInstance().getToken());
    }
}
