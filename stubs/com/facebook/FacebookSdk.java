package com.facebook;

import android.util.Log;

/**
 * Stand-in for the Facebook core SDK (facebook-core): no app events are sent; the switch the app flips is only
 * logged.
 */
public class FacebookSdk {

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.d("FacebookSdk", "auto log app events " + (enabled ? "on" : "off"));
    }
}
