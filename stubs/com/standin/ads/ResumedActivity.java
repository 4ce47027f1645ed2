// Stand-in helper, not a real SDK: the ad SDK stand-ins whose show call takes no Activity (as the real
// SDKs, which track the app's screens themselves) use this to find the activity on screen.
package com.standin.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ResumedActivity {

    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    private static boolean watching;

    private ResumedActivity() {
    }

    /**
     * Starts following the app's activities (once); a network SDK stand-in calls it from its init.
     */
    public static synchronized void watch(Context context) {
        if (watching) {
            return;
        }
        watching = true;
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumed.get() == activity) {
                    resumed = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * The activity last resumed and not destroyed since, or null.
     */
    public static Activity get() {
        Activity activity = resumed.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
