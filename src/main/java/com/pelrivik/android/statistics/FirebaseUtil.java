/*
 * Sends events to Firebase Analytics, taking a Context from the argument or from the app-wide
 * application. Any Throwable is caught and printed, so a logging failure does not reach the
 * caller.
 */
package com.pelrivik.android.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.BaseApp;

public class FirebaseUtil {

    @SuppressLint("MissingPermission")
    static void logStringParam(String eventName, String paramKey, String paramValue) {
        // Wraps one string key/value pair in a Bundle; the method is package-private, so only this
        // package's classes can call it.
        Bundle bundle = new Bundle();
        bundle.putString(paramKey, paramValue);
        logEvent(eventName, bundle);
    }

    @SuppressLint("MissingPermission")
    public static void logEvent(String eventName, Bundle bundle) {
        try {
            // Without an application there is no Context for FirebaseAnalytics, so the event is
            // dropped.
            if (BaseApp.getInstance().getApplication() == null) {
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BaseApp.getInstance().getApplication());
            mFirebaseAnalytics.logEvent(eventName, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public static void logEventName(Context mContext, String eventName) {
        try {
            // A null argument falls back to the application; if that is null too, nothing is
            // logged.
            Context context = mContext == null ? BaseApp.getInstance().getApplication() : mContext;
            if (context == null) {
                return;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventName, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
