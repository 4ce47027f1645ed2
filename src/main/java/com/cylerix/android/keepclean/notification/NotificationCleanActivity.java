/*
 * A screen-less activity opened from a notification: it cancels the notification named by the
 * notifyId extra, records a click event chosen by the type extra, and finishes at once.
 */
package com.cylerix.android.keepclean.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.cylerix.android.keepclean.notification.newui.NotifyCleanOverActivity;
import com.cylerix.android.keepclean.notification.utils.TrackEvent;
import com.ralrobex.tools.MRKT;

/**
 * 清理通知栏通知并统计点击
 */
public class NotificationCleanActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // notifyId stays 0 without an intent and defaults to -1 when the extra is missing; in both
        // cases the cancel below is skipped.
        int notifyId = 0;
        int type = 0;
        Intent intent = getIntent();
        if (null != intent) {
            notifyId = getIntent().getIntExtra("notifyId", -1);
            type = getIntent().getIntExtra("type", 0);
        }

        if (notifyId > 0) {
            NotificationManagerCompat.from(this).cancel(notifyId);
            MRKT.setNotifyId(notifyId);
        }
        // Only types 10, 11 and 14 are tracked, and type 10 also notifies NotifyCleanOverActivity;
        // other types just close.
        switch (type) {
            case 11:
            case 14:
                TrackEvent.trackPushClick(getTrackEventName(type));// 埋点
                break;
            case 10:
                TrackEvent.trackPushClick(getTrackEventName(type));// 埋点
                NotifyCleanOverActivity.Companion.onPushClick();
                break;
        }

        finish();
    }

    private String getTrackEventName(int type) {
        switch (type) {
            case 10:
                return "JunkFile_Scaned";
            case 11: //包含威胁
                return "Safe_Scaned_Danger";
            case 14://安全
                return "Safe_Scaned_Excellent";
            // onCreate calls this only for the three named types, so this branch is not taken from
            // there.
            default:
                return null;
        }
    }
}
