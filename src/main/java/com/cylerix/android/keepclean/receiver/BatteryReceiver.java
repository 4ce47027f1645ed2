/*
 * Tracks battery and charging state through one shared receiver. A battery-change broadcast reads
 * level and voltage on the main thread and computes the temperature in a background task. All
 * three are then handed to PhoneStatusManager on the UI thread. Plug and unplug broadcasts record
 * charge start and end times in SPHelper under the keys below and may preload an opening ad,
 * subject to time and remote-config limits. The first battery-change broadcast also reconciles a
 * stored charge start with the current plug state.
 */
package com.cylerix.android.keepclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import bolts.Continuation;
import bolts.Task;

import com.cylerix.android.keepclean.data.PhoneStatusManager;
import com.cylerix.android.keepclean.notification.utils.CleanToolUtils;
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils;

import java.util.concurrent.Callable;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * The single registered instance. Once it is set, register does nothing, so repeated calls do
     * not duplicate events.
     */
    private static BatteryReceiver instance = null;
    public static String chargeStartKey = "KEY_CHARGE_START";
    public static String chargeEndKey = "KEY_CHARGE_END";
    public static String lastChargeEndKey = "KEY_LAST_CHARGE_END";
    /**
     * Static, so the reconciliation below runs once while the class stays loaded, not on every
     * broadcast.
     */
    private static boolean pluggedChecked = false;
    /**
     * The last values seen start at 0, so the first nonzero reading counts as a change.
     */
    private static int lastTemperature;
    private static int lastLevel;

    public static void register(Context context) {
        if (instance == null) {
            instance = new BatteryReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            context.registerReceiver(instance, intentFilter);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_BATTERY_CHANGED:
                try {
                    // Level is scaled to a percentage: level 45 on scale 50 gives 45 * 100 / 50 =
                    // 90, with integer division truncating. A missing scale uses the -1 default
                    // and gives a negative result. A scale of 0 throws, which the catch below
                    // absorbs, skipping the temperature update for that broadcast.
                    final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    // level and voltage are final locals so that both the background task and the
                    // continuation can capture them.
                    Task.callInBackground(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            // The extra is in tenths of a degree Celsius, so 312 becomes 31. A CPU
                            // reading that CleanToolUtils judges comfortable replaces it,
                            // truncated to an int.
                            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
                            float cpuTemperature = CleanToolUtils.getCpuTemperature();
                            if(CleanToolUtils.isTemperatureComfortable(cpuTemperature)) {
                                temperature = (int)cpuTemperature;
                            }
                            L.logError("BatteryReceiver CPU温度为:" + temperature);
                            return temperature;
                        }
                    }).continueWith(new Continuation<Integer, Object>() {
                        @Override
                        public Object then(Task<Integer> task) throws Exception {
                            int temperature = task.getResult();
                            PhoneStatusManager.INSTANCE.setCachedTemperature(temperature);
                            PhoneStatusManager.INSTANCE.onTemperatureUpdate(level);
                            PhoneStatusManager.INSTANCE.onTemperatureTick(voltage);
                            // Only a changed temperature triggers the follow-up call, so repeated
                            // broadcasts at the same temperature do nothing further here.
                            if (lastTemperature != temperature) {
                                lastTemperature = temperature;
                                //温度更新
                                if (!DeviceUtils.isAndroid7()) {
                                    NotificationShowManager.INSTANCE.markShown();
                                } else {
                                    UpEventUtil.init();
                                }
                            }
                            if (lastLevel != level) {
                                lastLevel = level;
                                //电量更新
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }

                // If the device is plugged in and no start is stored, the start is set to now. If
                // it is unplugged and a start is stored, both keys are cleared, so a charge is not
                // measured across a span the receiver did not observe.
                if (!pluggedChecked) {
                    pluggedChecked = true;
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    if (plugged > 0 && SPHelper.getInstance().getLong(BatteryReceiver.chargeStartKey, 0) == 0) {
                        SPHelper.getInstance().putLong(chargeStartKey, System.currentTimeMillis());
                        SPHelper.getInstance().remove(chargeEndKey);
                    } else if (plugged == 0 && SPHelper.getInstance().getLong(chargeStartKey, 0) != 0) {
                        SPHelper.getInstance().remove(chargeStartKey);
                        SPHelper.getInstance().remove(chargeEndKey);
                    }
                }

                break;
            case Intent.ACTION_POWER_CONNECTED: {
                // Connecting always restarts the charge timer and clears any stored end time.
                SPHelper.getInstance().putLong(chargeStartKey, System.currentTimeMillis());
                SPHelper.getInstance().remove(chargeEndKey);
                L.logInfo("BatteryListener chargeStart" + System.currentTimeMillis(), new Object[0]);
                // The comparisons below are in seconds: now is milliseconds divided by 1000, and
                // the stored battery time is divided the same way.
                long currentTimeMills = System.currentTimeMillis()/1000;
                // Minimum gap in seconds between preloads triggered by connecting: 300 by default,
                // or 1200 when the brand contains the matched text.
                int interval = 300;
                // LGE 插拔間隔20分鐘
                String brand = Build.BRAND;
                boolean isLge = brand.toLowerCase().contains("lge");
                if (isLge) {
                    interval = 1200;
                }
                // A preload needs mode 1, the charging switch on, the interval passed since the
                // last charge push, more than 300 s since the stored battery time, and the remote
                // flag. Example: with the last push at 10 000 s and an interval of 300, now must
                // exceed 10 300.
                if (FileApplication.keepAliveMode == 1
                    && NotifyPreferences.isChargingImproverSwitch(context)
                    // 推送間隔時長
                    && currentTimeMills > NotifyPreferences.getLastChargePushTime() + interval
                    && currentTimeMills > NotifyPreferences.getBatteryTime(context) / 1000 + 300
                    && RemoteConfigUtils.isChargeAdReload()) {
                    AdHelper.INSTANCE.preloadOpen();
                    NotifyPreferences.setLastChargePushTime();
                }
            }
            break;
            case Intent.ACTION_POWER_DISCONNECTED:
                // When restricted or outside mode 1, unplugging only clears the charge keys, so no
                // charge end is recorded.
                if (FileApplication.isRestricted || FileApplication.keepAliveMode != 1) {
                    SPHelper.getInstance().remove(chargeStartKey);
                    SPHelper.getInstance().remove(chargeEndKey);
                    break;
                }
                L.logInfo("BatteryListener chargeEnd" + System.currentTimeMillis(), new Object[0]);
                long startTime = SPHelper.getInstance().getLong(chargeStartKey, 0L);
                long lastEndTime = SPHelper.getInstance().getLong(lastChargeEndKey, 0);
                // lastChargeEndKey is written only below, when an ad is preloaded. The five-minute
                // window (300 000 ms) therefore counts from the last preload, and an unplug inside
                // it discards the charge.
                if (System.currentTimeMillis() - lastEndTime < 5 * 60 * 1000) { // 如果最近5分钟内有拔除广播，清除缓存，返回
                    SPHelper.getInstance().remove(chargeStartKey);
                    SPHelper.getInstance().remove(chargeEndKey);
                    L.logInfo("BatteryListener chargeEnd interval", new Object[0]);
                } else if ((startTime > 0) && (System.currentTimeMillis() - startTime > 5000)) {
                    SPHelper.getInstance().putLong(chargeEndKey, System.currentTimeMillis());
                    // 预加载广告
                    if (RemoteConfigUtils.isChargeAdReload()) {
                        AdHelper.INSTANCE.preloadOpen();
                        SPHelper.getInstance().putLong(lastChargeEndKey, System.currentTimeMillis());
                    }
                }
                break;
        }
    }


}
