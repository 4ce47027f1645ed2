package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for FirebaseApp (firebase-common). The other Firebase stand-ins need no setup, so initializing only logs
 * and returns the one app object.
 */
public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp");
        return INSTANCE;
    }
}
