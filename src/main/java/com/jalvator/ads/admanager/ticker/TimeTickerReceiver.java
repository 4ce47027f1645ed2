/*
 * A broadcast receiver that starts the ticker's scheduling pass on each broadcast, but only while
 * the app is in the foreground.
 */
package com.jalvator.ads.admanager.ticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;

/**
 * 定时任务广播
 */
public class TimeTickerReceiver extends BroadcastReceiver {
    /**
     * Package-private constructor, so only code in this package can create it.
     */
    TimeTickerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AdsActivityLifecycleMonitor.getInstance().isInForeground()) {
            TimeTickerManager.getInstance().notifyRunnables();
        }
    }
}
