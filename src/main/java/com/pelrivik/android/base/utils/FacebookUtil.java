package com.pelrivik.android.base.utils;

/**
 * Analytics events meant for Facebook. The Facebook SDK is not on the class path, so the events are only logged through L.
 */
public class FacebookUtil {
    private static final String TAG = "FacebookUtil";

    public static void logEvent(String event) {
        L.logDebug(TAG, "event: " + event);
    }

    public static void logEventWithParam(String event, String subEvent, String param) {
        L.logDebug(TAG, "event: " + event + ", " + subEvent + "=" + param);
    }
}
