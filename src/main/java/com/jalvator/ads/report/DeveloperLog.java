package com.jalvator.ads.report;

import android.util.Log;

/**
 * Log of the event reporting. debug and info lines are written only in debug mode (set by
 * InitImp.init); errors always are.
 */
public class DeveloperLog {
    private static final String TAG = "AdReport";

    private static volatile boolean enabled = false;

    static void setEnabled(boolean debug) {
        enabled = debug;
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void logError(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
