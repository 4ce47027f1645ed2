/*
 * Reacts to ACTION_CLOSE_SYSTEM_DIALOGS according to its reason extra. The home key and the
 * recent-apps or gesture reasons all dismiss FloatWindow. Recent apps also posts a
 * RecentappsCommand on RxBus for subscribers elsewhere. Other actions and reasons are ignored.
 */
package com.cylerix.android.keepclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepclean.command.RecentappsCommand;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.statistics.event.CrashEvent;
import com.cylerix.android.keepclean.widget.FloatWindow;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

public class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        L.logDebug("intentAction =" + intentAction);
        if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            L.logDebug("reason =" + reason);
            if (TextUtils.equals("homekey", reason)) {
                // Pressing home clears first_main, dismisses the float window and sends a
                // CrashEvent.
                SPHelper.getInstance().putBoolean("first_main", false);
                FloatWindow.INSTANCE.dismiss();
                UpEventUtil.sendEvent(new CrashEvent());
            } else if (TextUtils.equals("recentapps", reason)
                    || TextUtils.equals("fs_gesture", reason)) {
                FloatWindow.INSTANCE.dismiss();
                L.logDebug(" RecentappsCommand  recentapps clicked");

                // On devices matched by DeviceUtils, a repeat within CommonUtil's fast-click
                // window posts no command. On other devices every such broadcast posts one.
                if (CommonUtil.isFastDoubleClick() && DeviceUtils.isXiaomi()) {
                    return;
                }

                //最近任务事件
                RxBus.getInstance().post(new RecentappsCommand());
            }
        }
    }
}
