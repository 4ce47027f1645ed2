package com.pelrivik.android.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the Application for code that has no Context of its own, and a Handler on the main
 * thread. The app's Application must call init once in onCreate; before that getApplication
 * returns null.
 */
public class BaseApp {

    // Kotlin callers read BaseApp.instance directly, Java callers use getInstance().
    public static final BaseApp instance = new BaseApp();

    // Kotlin callers read BaseApp.mainHandler directly, Java callers use getMainHandler().
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Set by the fragments once a screen has been shown.
    public static boolean isInitialized = false;

    private Application application;

    private BaseApp() {
    }

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Stores the Application and registers the callbacks that keep ActivityManager's stack in
     * step with every activity of the process, including activities of outside SDKs.
     */
    public static void init(Application application) {
        instance.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getInstance().pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityManager.getInstance().removeActivity(activity);
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Finishes every activity in ActivityManager's stack.
     */
    public void exit() {
        ActivityManager.getInstance().finishAllActivity();
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
