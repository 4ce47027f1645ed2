/*
 * On each ACTION_TIME_TICK, checks whether the previous tick fell on an earlier day. If it did,
 * notifications 1101 and 1108 are cancelled and passed to MRKT.setNotifyId. TimeTickerService also
 * reads and writes lastTickTime.
 */
package com.cylerix.android.keepclean.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import androidx.core.app.NotificationManagerCompat;

import com.ralrobex.tools.MRKT;
import com.pelrivik.android.base.utils.LogUtils2;

/**
 * 每分钟时间广播，跨天时取消通知
 */
public class TimeTickerReceiver extends BroadcastReceiver {
    /**
     * 29 * 60 * 1000 + 59000 = 1,799,000 ms, that is 29 minutes 59 seconds. It is not read in this
     * file.
     */
    public static long reminderIntervalMs = 29 * 60 * 1000 + 59000;//提醒间隔
    /**
     * Set when the class loads, so the first tick after loading on the same day does not cancel
     * anything.
     */
    public static long lastTickTime = System.currentTimeMillis();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            LogUtils2.logInfo("onPush:TimeTick", new Object[0]);
            long nowTickTime = System.currentTimeMillis();
            // The previous tick's time is tested before being overwritten. A tick just after
            // midnight therefore sees yesterday's value and triggers the cancel once.
            if (!DateUtils.isToday(lastTickTime)) {
                NotificationManagerCompat.from(context).cancel(1101);
                NotificationManagerCompat.from(context).cancel(1108);
                MRKT.setNotifyId(1101);
                MRKT.setNotifyId(1108);
            }
            lastTickTime = nowTickTime;
        }
    }
}
