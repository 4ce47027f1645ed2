/*
 * Sends log lines to Firebase Crashlytics as text of the form priority letter, slash, tag, colon
 * and message. init starts Firebase once per process, guarded by a static flag. log writes at once
 * if more than minIntervalMillis have passed since the last write. Otherwise it posts the write
 * through BaseApp.postDelayed after a random wait.
 */
package com.pelrivik.android.keepfile.uitls;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelrivik.android.base.BaseApp;

import java.util.Random;

public class Crashlytics {

    private static boolean initialized = false;
    private static long lastLogTime = 0;
    private static long minIntervalMillis = 1000;

    public static void init(Context context) {
        if (!initialized) {
            FirebaseApp.initializeApp(context);
            initialized = true;
        }
    }

    public static void log(int priority, String tag, String msg) {
        // lastLogTime starts at 0, so the first call writes at once. A call 300 ms after the
        // previous write is instead deferred by 0 to 490 ms.
        if (System.currentTimeMillis() - lastLogTime > minIntervalMillis) {
            logNow(priority, tag, msg);
        } else {
            BaseApp.postDelayed(() -> logNow(priority, tag, msg), randomDelay());
        }
    }

    private static void logNow(int priority, String tag, String msg) {
        // The time is stamped at write time, so deferred writes also push back the next immediate
        // one.
        lastLogTime = System.currentTimeMillis();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(priorityToString(priority));
            builder.append("/").append(tag);
            builder.append(": ").append(msg);
            // Failures in Crashlytics only print a stack trace and never reach the caller.
            FirebaseCrashlytics.getInstance().log(builder.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static long randomDelay() {
        // nextInt(50) gives 0 to 49, so the delay is 0 to 490 ms in steps of 10.
        return new Random().nextInt(50) * 10;
    }

    private static String priorityToString(int priority) {
        switch (priority) {
            case Log.DEBUG:
                return "D";
            case Log.ERROR:
                return "E";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ASSERT:
                return "A";
            case Log.VERBOSE:
            // Any unknown priority is also written as V.
            default:
                return "V";
        }
    }
}
