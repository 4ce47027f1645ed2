/*
 * Handles intents fired from notification actions or dismissals. A positive "notifyId" extra is
 * cancelled in NotificationManagerCompat and passed to MRKT.setNotifyId. Separately, the action
 * "DailyReport" calls UseReportHelper.reset and "cleanOver" calls NotifyCleanOverActivity dismiss.
 */
package com.cylerix.android.keepclean.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.cylerix.android.keepclean.notification.newui.NotifyCleanOverActivity;
import com.cylerix.android.keepclean.notification.utils.UseReportHelper;
import com.ralrobex.tools.MRKT;
import com.pelrivik.android.base.utils.LogUtils2;

/**
 * 通知取消及操作处理
 */
public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils2.logInfo("NotifyDispUtils, NotideleteReceiver", new Object[0]);
        // A null intent leaves id at 0 and a missing extra gives -1. Both fail the id > 0 test, so
        // nothing is cancelled.
        int id = 0;
        String action = null;
        if (intent != null) {
            id = intent.getIntExtra("notifyId", -1);
            action = intent.getAction();
        }
        if (id > 0) {
            NotificationManagerCompat.from(context).cancel(id);
            MRKT.setNotifyId(id);
        }
        // The action is handled whether or not an id was present, and unknown actions are ignored.
        if (action != null) {
            if (action.equals("DailyReport")) {
                //日报更新时间
                UseReportHelper.reset();
            } else if (action.equals("cleanOver")) {
                NotifyCleanOverActivity.Companion.dismiss();
            }
        }
    }
}
