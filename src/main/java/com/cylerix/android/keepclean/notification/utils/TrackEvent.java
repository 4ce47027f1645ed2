/*
 * Thin wrappers for reporting push notification events. Shows and clicks go both to AdHelper, as
 * KF_Push_Show or KF_Push_Click with a Scenes parameter, and to CoreEvents. Generic events and
 * push failures go to UpEventUtil as a behavior plus sub-behavior.
 */
package com.cylerix.android.keepclean.notification.utils;

import com.syvitia.libs.statistics.CoreEvents;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.statistics.UpEventUtil;

public class TrackEvent {

    public static void trackEvent(String behavior, String subBehavior) {
        UpEventUtil.uploadEventWithSubBehavior(behavior, subBehavior);
    }

    public static void trackPushShow(String scenes) {
        AdHelper.reportEvent("KF_Push_Show", new Object[]{"Scenes", scenes});
        CoreEvents.reportPushShow(scenes);
    }

    public static void trackPushClick(String scenes) {
        AdHelper.reportEvent("KF_Push_Click", new Object[]{"Scenes", scenes});
        CoreEvents.reportPushClick(scenes);
    }

    public static void trackPushFailNoPermission() {
        // Both failure methods share the KF_Push_Fail behavior and differ only in sub-behavior:
        // no_permission or time_limit.
        UpEventUtil.uploadEventWithSubBehavior("KF_Push_Fail", "no_permission");
    }

    public static void trackPushFailTimeLimit() {
        UpEventUtil.uploadEventWithSubBehavior("KF_Push_Fail", "time_limit");
    }
}
