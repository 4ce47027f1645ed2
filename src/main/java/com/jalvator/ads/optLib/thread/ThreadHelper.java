/*
 * Runs a Runnable on the Android main thread. post runs it inline when the caller is already on
 * that thread, and otherwise queues it on a Handler bound to the main Looper.
 */
package com.jalvator.ads.optLib.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {
    private static volatile ThreadHelper instance;
    private Handler mainHandler;

    private ThreadHelper() {
    }

    public static ThreadHelper getInstance() {
        if (instance == null) {
            synchronized (ThreadHelper.class) {
                if (instance == null) {
                    instance = new ThreadHelper();
                }
            }
        }
        return instance;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public void post(Runnable runnable) {
        if (isMainThread()) {
            // Runs inline, so a caller on the main thread sees the task finished before post
            // returns.
            runnable.run();
        } else {
            if (mainHandler == null) {
                // Created on the first call that comes from another thread.
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        }
    }
}
