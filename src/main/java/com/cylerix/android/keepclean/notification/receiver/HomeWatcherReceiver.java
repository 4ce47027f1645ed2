/*
 * Turns Home, Recents and full-screen-gesture presses into a throttled attempt to start
 * TimeTickerService. onReceive reads the "reason" extra of the close-system-dialogs broadcast. For
 * a matching reason it clears the FIRST_HOME preference and calls finishActivitiesMatching for
 * BasePushActivity instances. It then schedules homeKeyTask on the main handler: at once for Home,
 * and after five seconds for Recents or the gesture. The task calls pushIfDue, which checks the
 * daily limit, this instance's 60-second window and a 10-second window since the last check push.
 * registerReceiver keeps a single static instance, so lastPushTime is counted per registered
 * receiver.
 */
package com.cylerix.android.keepclean.notification.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.cylerix.android.keepclean.notification.newui.BasePushActivity;
import com.cylerix.android.keepclean.notification.service.TimeTickerService;
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.jalvator.ads.ad.common.UIUtil;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.LogUtils2;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.service.KeepAliveService;

import kotlin.jvm.functions.Function1;

public class HomeWatcherReceiver extends BroadcastReceiver {
    /**
     * Wall-clock time of the last push attempt that passed the gates, set only in pushIfDue. It
     * starts at 0, so the first attempt always clears the 60-second check.
     */
    private long lastPushTime;
    /**
     * Once this is non-null, registerReceiver returns early, so repeated calls do not register a
     * second receiver.
     */
    private static HomeWatcherReceiver registeredInstance;

    /**
     * A single Runnable instance is kept so removeCallbacks can cancel a pending post of the same
     * object. It uses the application context from BaseApp, not the context passed to onReceive.
     */
    private Runnable homeKeyTask = new Runnable() {
        @Override
        public void run() {
            pushIfDue(BaseApp.getInstance().getApplication());
        }
    };

    /**
     * Does nothing when context is null or a receiver is already registered. Any exception is
     * printed and swallowed.
     */
    public static void registerReceiver(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (registeredInstance != null) {
                return;
            }
            registeredInstance = new HomeWatcherReceiver();

            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(registeredInstance, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            //系统Home键值事件监听
            final String SYSTEM_HOME_KEY = "homekey";
            final String SYSTEM_RECENT_APPS = "recentapps";
            final String SYSTEM_FS_GESTURE = "fs_gesture";
            // Reasons other than the three constants, including a missing extra, fall through both
            // branches and are ignored.
            String reason = intent.getStringExtra("reason");
            LogUtils2.logDebug("reason =" + reason);
            if (TextUtils.equals(SYSTEM_HOME_KEY, reason)) {
                SPHelper.getInstance().putBoolean("FIRST_HOME", false);
                // The predicate returns true only for BasePushActivity instances.
                BasePushActivity.Companion.finishActivitiesMatching(new Function1<Activity, Boolean>() {
                    @Override
                    public Boolean invoke(Activity activity) {
                        if (activity instanceof BasePushActivity) {
                            return true;
                        }
                        return false;
                    }
                });
                // Removing before posting collapses repeated presses into one pending run. It also
                // replaces a delayed run queued by Recents with an immediate one.
                BaseApp.getMainHandler().removeCallbacks(homeKeyTask);
                BaseApp.getMainHandler().post(homeKeyTask);
            } else if (TextUtils.equals(SYSTEM_RECENT_APPS, reason) || TextUtils.equals(SYSTEM_FS_GESTURE, reason)) {
                SPHelper.getInstance().putBoolean("FIRST_HOME", false);
                LogUtils2.logDebug(" RecentappsCommand  recentapps clicked");
                BasePushActivity.Companion.finishActivitiesMatching(new Function1<Activity, Boolean>() {
                    @Override
                    public Boolean invoke(Activity activity) {
                        if (activity instanceof BasePushActivity) {
                            return true;
                        }
                        return false;
                    }
                });
                BaseApp.getMainHandler().removeCallbacks(homeKeyTask);
                // The 5000 ms delay restarts on each Recents or gesture press, because the earlier
                // pending run is removed first.
                BaseApp.getMainHandler().postDelayed(homeKeyTask, 5000);
            }
        }
    }

    private void pushIfDue(final Context context) {
        // All three conditions must hold. For example, with lastPushTime 0 the first call passes
        // the 60 s check, but a call 30 s later fails it. A call within 10 s of
        // getLastCheckPushTime also fails.
        if (NotificationShowManager.INSTANCE.isUnderDailyLimit()
                && (System.currentTimeMillis() - lastPushTime > (1000 * 60)) // 60 seconds
                && (System.currentTimeMillis() - NotifyPreferences.getLastCheckPushTime() > 1000 * 10)) { // 10 seconds
            // The timestamp is set before the network check, so an attempt made while offline
            // still starts a new 60-second window.
            lastPushTime = System.currentTimeMillis();
            if (UIUtil.isNetworkAvailable()) {
                LogUtils2.logInfo("onPush:enter checkPush", new Object[0]);
                KeepAliveService.Companion.startGuarded(context, new Intent(context, TimeTickerService.class));
            }
        } else {
            LogUtils2.logInfo("onPush:in timeval", new Object[0]);
        }
    }
}
