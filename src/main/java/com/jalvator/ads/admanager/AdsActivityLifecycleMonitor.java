/*
 * Follows the app's activities through Application lifecycle callbacks to expose the top activity,
 * the top ad-SDK activity and whether the app is in the foreground. On a foreground or background
 * transition it starts or releases every auto loader, but only when the SDK config exists and has
 * auto-load on. init must run once to register the callbacks. Before that, both stacks stay empty
 * and isInForeground returns false. A started-minus-stopped counter, the paused flag and
 * inForeground together decide when the app counts as backgrounded.
 */
package com.jalvator.ads.admanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig;
import com.jalvator.ads.optAdApi.helper.OptLoaderHelper;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class AdsActivityLifecycleMonitor {
    private static final String LOG_TAG = "AdsActivityLifecycleMonitor";

    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and thread-safely on the first
     * getInstance call.
     */
    private static class SingletonInstance {
        private static final AdsActivityLifecycleMonitor INSTANCE = new AdsActivityLifecycleMonitor();
    }

    /**
     * Activities in creation order, or in resume order for ones never seen created, with the
     * newest on top. They are held strongly until onActivityDestroyed removes them.
     */
    private final Stack<Activity> startedActivities = new Stack<>();

    /**
     * Subset of startedActivities whose class name contains "com.applovin" or "com.mbridge.msdk",
     * in the same order.
     */
    private final Stack<Activity> adActivities = new Stack<>();

    /**
     * Weak reference to the currently resumed activity; it is cleared and nulled on every pause.
     */
    private WeakReference<Activity> resumedActivityRef;


    /**
     * Incremented on every start and decremented on every stop, including for filtered activities,
     * so the two stay balanced.
     */
    private int startedCount = 0;
    /**
     * True from a pause until the next resume. It starts true, so a stop with no resume before it
     * can still trigger the background transition.
     */
    private boolean paused = true;
    private boolean inForeground = false;
    private static boolean initialized = false;

    private AdsActivityLifecycleMonitor() {
    }

    public static AdsActivityLifecycleMonitor getInstance() {
        return AdsActivityLifecycleMonitor.SingletonInstance.INSTANCE;
    }

    private void onEnterBackground() {
        if (OptAdSdkMgr.getInstance().getConfig() != null && OptAdSdkMgr.getInstance().getConfig().getAutoLoad()) {
            AdLog.d("前后台", "移入后台，stopAllAutoLoader");
            OptLoaderHelper.releaseAll();
        }
    }

    public boolean isInForeground() {
        return inForeground;
    }

    private void onEnterForeground(Activity activity) {
        if (OptAdSdkMgr.getInstance().getConfig() != null && OptAdSdkMgr.getInstance().getConfig().getAutoLoad()) {
            AdLog.d("前后台", "移入前台，startAllAutoLoader");
            OptLoaderHelper.loadAll();
        }
    }

    /**
     * Resolves the Application either from the context itself or from getApplicationContext. If
     * neither is an Application, it returns with initialized still false, so a later call can
     * retry. Exceptions are printed and also leave initialized false.
     */
    public void init(Context context) {
        // Unsynchronized fast path; the check is repeated under the class lock so callbacks are
        // registered at most once.
        if (initialized) return;
        synchronized (AdsActivityLifecycleMonitor.class) {
            if (!initialized) {
                try {
                    Application app = null;
                    if (context instanceof Application) {
                        app = (Application) context;
                    } else {
                        Context appCtx = context.getApplicationContext();
                        if (appCtx instanceof Application) {
                            app = (Application) appCtx;
                        }
                    }

                    if (app == null) return;

                    context.getPackageName();

                    app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                    initialized = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Instance field initializers run in the constructor, so this is set before init can register
     * it.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AdLog.d(LOG_TAG, "onActivityCreated : " + activity.getClass().getName());

            startedActivities.add(activity);
            String name = activity.getClass().getName();
            if (name.contains("com.applovin") || name.contains("com.mbridge.msdk")) {
                adActivities.add(activity);

            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            boolean isRemove = startedActivities.remove(activity);
            adActivities.remove(activity);
            AdLog.d(LOG_TAG, "onActivityDestroyed : " + activity.getClass().getName() + " | isRemove : " + isRemove);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            paused = true;
            AdLog.d(LOG_TAG, "onActivityPaused : " + activity.getClass().getName());
            if (resumedActivityRef != null) {
                resumedActivityRef.clear();
            }
            resumedActivityRef = null;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AdLog.d(LOG_TAG, "onActivityResumed : " + activity.getClass().getName());
            paused = false;


            // Covers activities created before init registered the callbacks. It also keeps the
            // stack free of duplicates, since onActivityCreated already added the others.
            if (!startedActivities.contains(activity)) {
                AdLog.d(LOG_TAG, "onActivityResumed 添加到activity : " + activity.getClass().getName());
                startedActivities.add(activity);
            } else {
                AdLog.d(LOG_TAG, "onActivityResumed 没添加到activity : " + startedActivities.contains(activity) + " | " + activity.getClass().getName());
            }

            if (resumedActivityRef != null) {
                resumedActivityRef.clear();
                resumedActivityRef = null;
            }

            resumedActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counted before the filter check because onActivityStopped does not filter; skipping
            // it here would let the count go wrong.
            ++startedCount;
            // An activity from a blocked platform never causes a foreground transition, although
            // it still adds to startedCount.
            if (isFilteredActivity(activity)) return;

            // onEnterForeground runs only on the false-to-true change, not on every start while
            // already foreground.
            boolean isForegroundTmp = inForeground;
            inForeground = true;
            if (!isForegroundTmp) {
                AdLog.d("前后台", "进前台");
                onEnterForeground(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedCount;
            // Clamped at zero because stops for activities that started before init have no
            // matching increment.
            if (startedCount < 0) {
                startedCount = 0;
            }

            // All three conditions are needed. Example: A starts (count 1), B starts (2), A stops
            // (1), so no background. When B pauses and then stops, the count is 0 and paused is
            // true, so the app goes to background once.
            if (startedCount == 0
                    && inForeground
                    && paused
            ) {
                inForeground = false;
                AdLog.d("前后台", "退后台");
                onEnterBackground();
            }
        }
    };

    /**
     * Returns the most recently added ad-SDK activity, or null when none is alive; any Throwable
     * is swallowed and also yields null.
     */
    public Activity getTopAdActivity() {
        Activity activity = null;
        try {
            if (!adActivities.empty()) {
                activity = this.adActivities.lastElement();
            }
        } catch (Throwable ignore) {
        }
        return activity;
    }

    public Activity getTopActivity() {
        Activity activity = null;
        try {
            if (!startedActivities.empty()) {
                activity = this.startedActivities.lastElement();
            }
        } catch (Throwable ignore) {
        }
        return activity;
    }

    /**
     * True when the class name contains any configured blocked-platform string. It returns false
     * when the activity, the config or the list is null, or the list is empty.
     */
    private boolean isFilteredActivity(Activity newActivity) {
        OptAdSdkConfig config = OptAdSdkMgr.getInstance().getConfig();
        if (newActivity == null || config == null) {
            return false;
        }

        List<String> platforms = config.getBlockedPlatforms();
        if (platforms == null || platforms.isEmpty()) {
            return false;
        }

        for (String str : platforms) {
            if (newActivity.getClass().getName().contains(str)) {
                AdLog.d("前后台", "被过滤：" + newActivity.getClass().getName());
                return true;
            }
        }

        return false;
    }
}
