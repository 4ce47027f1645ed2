package com.pelrivik.android.base.utils;

import android.util.Log;

/**
 * App logger over android.util.Log. The forms without a tag log under the tag "L".
 */
public class L {
    private static final String TAG = "L";

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String msg, Throwable tr) {
        Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * msg is a String.format pattern when args are given; with no args it is logged as it is.
     */
    public static void logInfo(String msg, Object... args) {
        Log.i(TAG, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getStackTraceText(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
