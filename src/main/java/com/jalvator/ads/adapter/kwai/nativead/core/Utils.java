/*
 * Thread and display helpers. One runs a task on the Android main thread, inline when the caller
 * is already there and by posting otherwise. The other reads the default display's density from a
 * context. The main-thread handler is one static instance shared by every caller.
 */
package com.jalvator.ads.adapter.kwai.nativead.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;

public class Utils {
    /**
     * Bound to the main looper when the class loads, so tasks posted from any thread run on the
     * main thread in the order they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        // Loading this class briefly starts a background HandlerThread, which is quit right after
        // its handler is created.
        HandlerThread backgroundThread = new HandlerThread("BackgroundHandlerThread");
        backgroundThread.start();
        new Handler(backgroundThread.getLooper());
        backgroundThread.quit();
        // result is discarded
        Calendar.getInstance().get(Calendar.YEAR);
    }

    public static void runOnMainThread(final Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; there the task
        // finishes before the method returns, while from other threads the method returns before
        // the task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static float getDisplayDensity(Context context) {
        // Reads metrics from the context's WindowManager; density is the dp-to-pixel scale, so 2.0
        // means a 100 dp view spans 200 px.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.density;
    }
}
