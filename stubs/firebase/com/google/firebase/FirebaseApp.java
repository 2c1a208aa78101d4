/*
 * Stand-in for Firebase's FirebaseApp, which firebase-messaging's stand-in takes its context from.
 * The real FirebaseApp needs a Firebase project's settings, and the real messaging token comes from
 * Google's servers, which can't be reached here. It only keeps the application context for
 * FirebaseMessaging.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
