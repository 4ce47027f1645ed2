package com.pelrivik.android.base.utils;

/**
 * Traces steps of the clean and permission flows; writes through {@link L} under its own tag.
 */
public class Trace {
    private static final String TAG = "Trace";

    public static void log(String msg) {
        L.logDebug(TAG, msg);
    }
}
