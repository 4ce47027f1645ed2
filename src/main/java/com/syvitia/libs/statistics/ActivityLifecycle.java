package com.syvitia.libs.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.syvitia.libs.statistics.event.SessionEvent;

/**
 * Follows the app's activities for IGGAgent: the first activity started while none was started
 * opens a session, the last one stopped closes it, and every start goes to
 * IGGAgent.onActivityStarted (fromWhere 1 when the app comes back from the background, else 0).
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycle instance = new ActivityLifecycle();

    private boolean registered;
    private int startedCount;
    private boolean wentToBackground;

    public static ActivityLifecycle getInstance() {
        return instance;
    }

    private ActivityLifecycle() {
    }

    /**
     * Registers on the Application once; later calls do nothing.
     */
    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int fromWhere = 0;
        if (startedCount++ == 0) {
            SessionEvent.onSessionStart(activity);
            if (wentToBackground) {
                fromWhere = 1;
            }
        }
        IGGAgent.getInstance().onActivityStarted(activity, fromWhere);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            wentToBackground = true;
            SessionEvent.onSessionEnd(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
