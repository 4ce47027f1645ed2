/*
 * Runs on the IntentService worker thread, one queued intent at a time. The action "watch" repeats
 * TimeTickerReceiver's cross-day cancel of notifications 1101 and 1108, and updates the shared
 * static lastTickTime. Any other action, or a null intent or action, runs checkNotifications. That
 * method first requires a warm, active app with the screen on for over three seconds, then shows
 * at most one notice.
 */
package com.cylerix.android.keepclean.notification.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepclean.notification.newui.NotifyCleanerActivity;
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity;
import com.cylerix.android.keepclean.notification.receiver.TimeTickerReceiver;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.cylerix.android.keepclean.notification.utils.UseReportHelper;
import com.cylerix.android.keepclean.notification.WeatherPushManager;
import com.cylerix.android.keepclean.special.helper.SocialAppListHelper;
import com.ralrobex.tools.MRKT;
import com.pelrivik.android.base.utils.LogUtils2;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver;
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils;

import kotlin.Unit;

/**
 * 定时推送检查
 */
public class TimeTickerService extends IntentService {
    /**
     * 86,400 seconds, so the two-day thresholds below are 172,800 seconds. The field is static and
     * not final.
     */
    public static  int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Set to the service itself in onCreate, which runs before any onHandleIntent call.
     */
    private Context context;

    public TimeTickerService() {
        super("TimeTickService");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocalManageUtil.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    private boolean isSuppressed(Context context) {
        // Always returns false, so this guard never blocks a notice.
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("watch")) {
                long nowTickTime = System.currentTimeMillis();
                // The same check and cancels as TimeTickerReceiver.onReceive, applied to the same
                // shared field.
                if (!DateUtils.isToday(TimeTickerReceiver.lastTickTime)) {
                    NotificationManagerCompat.from(this).cancel(1101);
                    NotificationManagerCompat.from(this).cancel(1108);
                    MRKT.setNotifyId(1101);
                    MRKT.setNotifyId(1108);
                }
                TimeTickerReceiver.lastTickTime = nowTickTime;
                LogUtils2.logInfo("onPush:oppo watch", new Object[0]);
            } else {
                checkNotifications();
            }
        } else {
            checkNotifications();
        }

    }

    /**
     * At most one notice is shown per call. The order sets the priority: clean, then security,
     * then special, then the daily report, then the weather.
     */
    private void checkNotifications() {
        // Whole seconds. Multiplying back by 1000 drops the sub-second part: for example, 10,500
        // ms becomes 10 s, then 10,000 ms, before it is compared with screenOnTime.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Requires isColdStart false, appState 1 and the screen on, with more than 3000 ms since
        // screenOnTime. Otherwise no notice is shown.
        if (!isSuppressed(context) && !FileApplication.isColdStart && FileApplication.appState == 1 && ScreenOnReceiver.isScreenOn && (nowSeconds * 1000 - ScreenOnReceiver.screenOnTime) > 3000) {
            // Compared with seconds since getLastHomeNotifyCdTime, so it is treated as a count of
            // seconds.
            long notifyGate = RemoteConfigUtils.getHomePushTime();
            // Units differ between inputs: the last clean time is divided by 1000 (ms to s), the
            // cooldown day is multiplied by 1000 (s to ms), and the home cooldown is used as
            // seconds. For example, a last clean three days ago gives 259,200 ≥ 172,800, which
            // passes.
            if (NotifyPreferences.isCleanSwitch(context) && (nowSeconds - NotifyPreferences.getLastCleanTrashCallTime(context) / 1000) >= 2 * SECONDS_PER_DAY && !android.text.format.DateUtils.isToday(NotifyPreferences.getCleanCdTime2(context) * 1000L) && ((nowSeconds - NotifyPreferences.getLastHomeNotifyCdTime()) > notifyGate)) {
                LogUtils2.logInfo("onPush:Push clean", new Object[0]);
                NotifyCleanerActivity.show(this.context);
            } else if (NotifyPreferences.isSecuritySwitch(context) && (nowSeconds - NotifyPreferences.getSecurityScanNotificationTime(context) / 1000) >= 2 * SECONDS_PER_DAY && !android.text.format.DateUtils.isToday(NotifyPreferences.getSecurityCdTime(context) * 1000L) && ((nowSeconds - NotifyPreferences.getLastHomeNotifyCdTime()) > notifyGate)) {
                LogUtils2.logInfo("onPush:Push security", new Object[0]);
                NotifyUninstallActivity.show(this.context, "Virus_Home", null);
            } else if (NotifyPreferences.isCleanSwitch(context) && nowSeconds - NotifyPreferences.getOpenTimeAppSpecialClean(context) / 1000 >= 2 * SECONDS_PER_DAY && !DateUtils.isToday(NotifyPreferences.getSpCdTime(context) * 1000L) && (nowSeconds - NotifyPreferences.getLastHomeNotifyCdTime()) > notifyGate) {
                LogUtils2.logInfo("onPush:Push Special", new Object[0]);
                SocialAppListHelper.INSTANCE.showNotifyUninstall(context);
            } else if (!UseReportHelper.INSTANCE.tryStartReport()) {
                // Passes a callback that does nothing and returns Unit.INSTANCE.
                WeatherPushManager.INSTANCE.weatherPush(false, () -> Unit.INSTANCE, null);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegating keeps IntentService's queueing of each start intent onto the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
