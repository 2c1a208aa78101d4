/*
 * Stand-in for Firebase Cloud Messaging's client. The real token comes from Google's servers
 * (Firebase installations and messaging), which can't be reached here, and the app sends it with
 * every request as the client's identity. This token is a random one, made once per install and
 * kept in the app's own storage, so it stays the same for one install as the real token does.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken() {
        synchronized (FirebaseMessaging.class) {
            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }
}
