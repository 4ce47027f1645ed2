package com.pelrivik.android.base.utils;

/**
 * Logger of the notification receivers and services; writes through {@link L} under its own tag.
 */
public class LogUtils2 {
    private static final String TAG = "LogUtils2";

    public static void logDebug(String msg) {
        L.logDebug(TAG, msg);
    }

    /**
     * msg is a String.format pattern when args are given; with no args it is logged as it is.
     */
    public static void logInfo(String msg, Object... args) {
        L.logInfo(TAG, args == null || args.length == 0 ? msg : String.format(msg, args));
    }
}
