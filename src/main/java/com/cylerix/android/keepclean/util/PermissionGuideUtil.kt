/*
 * Decides whether to show a notification permission guide and reports the decision through a
 * CheckPermissionGuideCallback; it also launches the notification permission request, falling back
 * to settings pages when that request throws. checkPermissionGuide finishes at once when
 * notifications are already enabled. Otherwise guidePermission reads per-scene SPHelper entries so
 * that each recognised scene yields at most one guide step per date. postPermissionGuide records,
 * after a delay, whether the guide was a rationale.
 */
package com.cylerix.android.keepclean.util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil

/**
 * 权限引导
 */
fun checkPermissionGuide(
    scene: Int?,
    context: Context?,
    callback: CheckPermissionGuideCallback?
) {

    if (PermissionsHelper.isNotificationEnabled(context)) {
        L.logDebug("checkPermissionGuide:checkPermissionGuide0")
        callback?.onGuideFinished()
        return
    }


    L.logDebug("checkPermissionGuide:checkPermissionGuide1")
    guidePermission(
        scene,
        2,
        callback
    )

}


//保存通知引导类型
private fun saveNotificationGuideType(flag: Boolean) {
    SPHelper.getInstance().putInt(
        "notification_setting_permission_guide_type",
        if (flag) 1 else 0
    )
}

/**
 * 权限引导
 */
private fun guidePermission(
    scene: Int?,
    code: Int,
    callback: CheckPermissionGuideCallback?
) {
    L.logDebug("checkPermissionGuide:guidePermission")
    // Scenes other than 1, 2 and 6, including null, map to empty strings and always take the early
    // step return below.
    val key = when (scene) {
        1 -> "day_show_permission_remind_key_main_func"
        2 -> "day_show_permission_remind_key_func_recommend"
        6 -> "day_show_permission_remind_key_exit"
        else -> ""
    }

    val value = when (scene) {
        1 -> "day_show_permission_remind_main_func"
        2 -> "day_show_permission_remind_func_recommend"
        6 -> "day_show_permission_remind_exit"
        else -> ""
    }

    if (key.isEmpty() || value.isEmpty()) {
        L.logDebug("checkPermissionGuide:guidePermission1")
        callback?.onGuideStep(code)
        return
    }

    // key holds the last day string written for this scene, and that string is itself the key of a
    // Boolean entry marking the guide as shown on that day.
    val remindKey =
        SPHelper.getInstance().getString(key, "")

    val remindDay = value + TimeUtil.getTodayDate()

    if (ObjectUtils.isNotEmpty(remindKey)) {
        // Example for scene 2: the first call on a date finds no stored day or an older one,
        // stores today's string with its flag set to true and reports step 2. A second call on the
        // same date finds the flag true and reports onGuideFinished instead.
        if (remindDay == remindKey) {
            if (SPHelper.getInstance().getBoolean(remindDay, false)) {
                L.logDebug("checkPermissionGuide:guidePermission2")
                callback?.onGuideFinished()
            } else {
                L.logDebug("checkPermissionGuide:guidePermission3")
                SPHelper.getInstance().putBoolean(remindDay, true)
                callback?.onGuideStep(code)
            }
        } else {
            L.logDebug("checkPermissionGuide:guidePermission4")
            SPHelper.getInstance().remove(remindKey)
            SPHelper.getInstance().putString(key, remindDay)
            SPHelper.getInstance().putBoolean(remindDay, true)
            callback?.onGuideStep(code)
        }
    } else {
        L.logDebug("checkPermissionGuide:guidePermission5")
        SPHelper.getInstance().putString(key, remindDay)
        SPHelper.getInstance().putBoolean(remindDay, true)
        callback?.onGuideStep(code)
    }


}


/**
 * 引导通知
 */
fun postPermissionGuide(isRationale: Boolean, activity: FragmentActivity?) {
    // The request is tried first; if it throws, isPermissionPageUnavailable is consulted, and only
    // when it reports true does the function return without saving the guide type.
    if (activity != null) {
        try {
            CleanPermissionHelper.requestNotificationPermission(activity, 0)
        } catch (e: Exception) {
            L.logDebug(e.message)
            if (isPermissionPageUnavailable(activity)) {
                return
            }
        }
    }

    BaseApp.postDelayed(Runnable {
        saveNotificationGuideType(isRationale)
    }, 88)


}


/**
 * Tries the app details page, then the general settings page if that throws; returns true only
 * when both attempts threw, and a null activity opens nothing and returns false.
 */
private fun isPermissionPageUnavailable(activity: FragmentActivity?): Boolean {
    var isUnavailable = false
    try {
        if (activity != null) {
            CleanPermissionHelper.openAppDetailsSettings(activity, 0)
        }
    } catch (e1: Exception) {
        L.logDebug(e1.message)
        try {
            if (activity != null) {
                CleanPermissionHelper.openSettings(activity)
            }
        } catch (e2: Exception) {
            L.logDebug(e2.message)
            isUnavailable = true
        }
    }
    return isUnavailable
}
