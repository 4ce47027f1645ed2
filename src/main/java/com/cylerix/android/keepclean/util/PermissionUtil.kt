/*
 * Answers permission questions for the cleaner screens: which manufacturer-specific instruction
 * text to show, whether usage-stats access is still missing, whether background pop-up windows may
 * be shown, and which string resource describes a runtime permission. Every function that takes a
 * nullable Context falls back to the application from BaseApp, and manufacturer detection comes
 * from DeviceUtils. The background pop-up check combines getBackgroundPermission on Xiaomi devices
 * with a flag stored under open_background_pop_permission.
 */
package com.cylerix.android.keepclean.util

import android.Manifest
import android.content.Context
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper

/**
 * 权限设置文案
 */
fun getAccessibilityPermissionText(context: Context?): String {
    // Manufacturers are tested in a fixed order and the first match wins; a device matching none
    // of them also gets the Samsung text.
    val mContext = context ?: BaseApp.getInstance().application
    return when {
        DeviceUtils.isOppo() -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_OPPO)
        DeviceUtils.isVivo() -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_VIVO)
        DeviceUtils.isHuawei() -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_Huawei)
        DeviceUtils.isXiaomi() -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_MI)
        DeviceUtils.isSamsung() -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_Samsung)
        else -> mContext.getString(R.string.PhoneBoost_AccessibilityPermission_Samsung)
    }
}

/**
 * Returns an empty list below API 21, and also when usage access is already granted or cannot be
 * requested; otherwise the list holds only PACKAGE_USAGE_STATS.
 */
fun getMissingUsagePermissions(context: Context?): ArrayList<String> {
    val mContext = context ?: BaseApp.getInstance().application
    val missingPermissions = ArrayList<String>()
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        if (!PermissionsHelper.hasUsageStatsPermission(mContext) && PermissionsHelper.canRequestUsageStats(mContext)) {
            missingPermissions.add(Manifest.permission.PACKAGE_USAGE_STATS)
        }
    }
    return missingPermissions
}

/**
 * Same manufacturer order and Samsung fallback as getAccessibilityPermissionText, but for the
 * usage-access instructions.
 */
fun getAppUsePermissionText(context: Context?): String {
    val mContext = context ?: BaseApp.getInstance().application
    return when {
        DeviceUtils.isOppo() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_OPPO)
        DeviceUtils.isVivo() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_VIVO)
        DeviceUtils.isHuawei() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Huawei)
        DeviceUtils.isXiaomi() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_MI)
        DeviceUtils.isSamsung() -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
        else -> mContext.getString(R.string.PhoneBoost_AppUsePermission_Samsung)
    }
}


/**
 * 权限判断，返回缺失的权限列表
 */
fun getMissingUsagePermissionsAlt(context: Context?): java.util.ArrayList<String> {
    // Performs the same usage-stats check as getMissingUsagePermissions and returns a list with
    // the same contents.
    val mContext = context ?: BaseApp.getInstance().application
    val missingPermissions = ArrayList<String>()
    // 使用统计权限判断
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        if (!PermissionsHelper.hasUsageStatsPermission(mContext)&& PermissionsHelper.canRequestUsageStats(mContext)) {
            missingPermissions.add(Manifest.permission.PACKAGE_USAGE_STATS)
        }
    }
    return missingPermissions
}

//后台弹窗权限
/**
 * 是否开启了后台弹出权限
 * @return true：是，false：否
 */

fun isBackgroundPopPermissionGranted(context: Context?): Boolean {
    // Brands other than Xiaomi and Vivo always report true. On Xiaomi, YES and NO from
    // getBackgroundPermission decide directly and CANNOT_JUDGE falls back to the stored flag; on
    // Vivo only the stored flag counts, and it defaults to false when never written.
    val mContext = context ?: BaseApp.getInstance().application
    val hasBackgroundPopPermission =
        SPHelper.getInstance().getBoolean("open_background_pop_permission", false)
    var flag = true
    // If anything inside throws, flag is still true, because each assignment is the last step of
    // its branch and never completes, so the result is true.
    try {
        if (DeviceUtils.isXiaomi()) {
            flag = when (getBackgroundPermission(mContext)) {
                BackgroundPermission.YES -> {
                    true
                }
                BackgroundPermission.NO -> {
                    false
                }
                else -> {
                    hasBackgroundPopPermission
                }
            }
        } else if (DeviceUtils.isVivo()) {
            flag = hasBackgroundPopPermission
        }
    } catch (e: Exception) {

    }
    return flag
}

/**
 * 后台弹出权限
 */
fun getBackgroundPermission(context: Context?): BackgroundPermission {
    val mContext = context ?: BaseApp.getInstance().application
    // 按 MIUI 版本时间判断
    val miuiV5 = DeviceUtils.getMiuiVersionCode()
    if (miuiV5.toLong() < 1471449600L) {
        return BackgroundPermission.YES
    }
    // Below API 21 the result is CANNOT_JUDGE, which sends isBackgroundPopPermissionGranted back
    // to its stored flag.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
        return BackgroundPermission.CANNOT_JUDGE
    }
    // On API 23 alone, version codes up to the second threshold also count as YES; every other
    // case asks PermissionsHelper.hasBackgroundStartPermission.
    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.M) {
        val miuiV6 = DeviceUtils.getMiuiVersionCode()
        if (miuiV6.toLong() <= 1516204800L) {
            return BackgroundPermission.YES
        }
    }
    return if (PermissionsHelper.hasBackgroundStartPermission(mContext)) {
        BackgroundPermission.YES
    } else {
        BackgroundPermission.NO
    }
}


/**
 * 获取权限描述
 *
 * @param name 权限的名字
 * @param isShort 是否使用短权限描述
 */
fun getPermissionDescriptionRes(
        name: String,
        isShort: Boolean
): Int {

    // Each known permission maps to a pair of resources: the plain name when isShort is true and
    // the name with suffix 1 otherwise, so CAMERA with isShort false gives R.string.CAMERA1.
    when (name) {
        Manifest.permission.READ_CALENDAR -> return if (isShort) R.string.READ_CALENDAR else R.string.READ_CALENDAR1
        Manifest.permission.WRITE_CALENDAR -> return if (isShort) R.string.WRITE_CALENDAR else R.string.WRITE_CALENDAR1
        Manifest.permission.CAMERA -> return if (isShort) R.string.CAMERA else R.string.CAMERA1
        Manifest.permission.READ_CONTACTS -> return if (isShort) R.string.READ_CONTACTS else R.string.READ_CONTACTS1
        Manifest.permission.WRITE_CONTACTS -> return if (isShort) R.string.WRITE_CONTACTS else R.string.WRITE_CONTACTS1
        Manifest.permission.GET_ACCOUNTS -> return if (isShort) R.string.GET_ACCOUNTS else R.string.GET_ACCOUNTS1
        Manifest.permission.ACCESS_FINE_LOCATION -> return if (isShort) R.string.ACCESS_FINE_LOCATION else R.string.ACCESS_FINE_LOCATION1
        Manifest.permission.ACCESS_COARSE_LOCATION -> return if (isShort) R.string.ACCESS_COARSE_LOCATION else R.string.ACCESS_COARSE_LOCATION1
        Manifest.permission.RECORD_AUDIO -> return if (isShort) R.string.RECORD_AUDIO else R.string.RECORD_AUDIO1
        Manifest.permission.READ_PHONE_STATE -> return if (isShort) R.string.READ_PHONE_STATE else R.string.READ_PHONE_STATE1
        Manifest.permission.CALL_PHONE -> return if (isShort) R.string.CALL_PHONE else R.string.CALL_PHONE1
        Manifest.permission.READ_CALL_LOG -> return if (isShort) R.string.READ_CALL_LOG else R.string.READ_CALL_LOG1
        Manifest.permission.WRITE_CALL_LOG -> return if (isShort) R.string.WRITE_CALL_LOG else R.string.WRITE_CALL_LOG1
        Manifest.permission.ADD_VOICEMAIL -> return if (isShort) R.string.ADD_VOICEMAIL else R.string.ADD_VOICEMAIL1
        Manifest.permission.USE_SIP -> return if (isShort) R.string.USE_SIP else R.string.USE_SIP1
        Manifest.permission.PROCESS_OUTGOING_CALLS -> return if (isShort) R.string.PROCESS_OUTGOING_CALLS else R.string.PROCESS_OUTGOING_CALLS1
        Manifest.permission.BODY_SENSORS -> return if (isShort) R.string.BODY_SENSORS else R.string.BODY_SENSORS1
        Manifest.permission.SEND_SMS -> return if (isShort) R.string.SEND_SMS else R.string.SEND_SMS1
        Manifest.permission.RECEIVE_SMS -> return if (isShort) R.string.RECEIVE_SMS else R.string.RECEIVE_SMS1
        Manifest.permission.READ_SMS -> return if (isShort) R.string.READ_SMS else R.string.READ_SMS1
        Manifest.permission.RECEIVE_WAP_PUSH -> return if (isShort) R.string.RECEIVE_WAP_PUSH else R.string.RECEIVE_WAP_PUSH1
        Manifest.permission.RECEIVE_MMS -> return if (isShort) R.string.RECEIVE_MMS else R.string.RECEIVE_MMS1
        Manifest.permission.READ_EXTERNAL_STORAGE -> return if (isShort) R.string.READ_EXTERNAL_STORAGE else R.string.READ_EXTERNAL_STORAGE1
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> return if (isShort) R.string.WRITE_EXTERNAL_STORAGE else R.string.WRITE_EXTERNAL_STORAGE1
        else -> {
        }
    }
        // Any permission not listed, including an empty name, falls back to the calendar-read
        // description in the requested length.
        return if (isShort) R.string.READ_CALENDAR else R.string.READ_CALENDAR1
}
