/*
 * Stores notification settings and timestamps through SPHelper.getInstance(): feature on/off
 * switches, cooldown stamps, last-push times and a first-activation flag. Most setters write the
 * current time as epoch seconds (currentTimeMillis()/1000). setLastCheckPushTime writes
 * milliseconds instead, so a caller comparing a getter with the clock must use the matching unit.
 * Getters fall back to 0 for timestamps, meaning nothing has been recorded, and to true for
 * switches and the first-activation flag.
 */
package com.cylerix.android.keepclean.notification.utils;

import android.content.Context;

import com.pelrivik.android.base.utils.SPHelper;

public class NotifyPreferences {

    /**
     * Switch keys: each getter passes true as the fallback, so a feature counts as enabled until
     * false is stored under its key.
     */
    private static final String DOWNLOAD_SWITCH = "download_switch";

    private static final String CPU_SWITCH = "cpu_switch";
    /**
     * Cooldown keys hold the epoch second written by the matching set...CdTime method.
     */
    private static final String CPU_CD_TIME = "cpu_cd_time";

    private static final String BOOST_SWITCH = "boost_switch";
    private static final String BOOST_CD_TIME = "boost_cd_time";

    /**
     * A second boost stamp under its own key, so it can be measured apart from BOOST_CD_TIME.
     */
    private static final String BOOST_CD_2_TIME = "boost_cd_2_time";

    private static final String CLEAN_SWITCH = "clean_switch";

    private static final String LUCKY_SWITCH = "lucky_switch";
    private static final String LUCKY_CD_TIME = "lucky_cd_time";

    private static final String CHARGING_IMPROVER_SWITCH = "charging_improver_switch";

    private static final String SECURITY_CD_TIME = "security_cd_time";

    private static final String SP_CD_TIME = "sp_cd_time";

    private static final String CLEAN_CD_TIME_2 = "clean_cd_time_2";

    private static final String LAST_CHARGE_PUSH_TIME = "last_charge_push_time";

    private static final String LAST_CHECK_PUSH_TIME = "last_check_push_time";

    /**
     * These strings are the names already on disk, and several are upper case. Changing a
     * constant's value would leave data saved under the old name unreadable through this class.
     */
    private static final String OPEN_TIME_APP_SPECIAL_CLEAN = "OPEN_TIME_APP_SPECIAL_CLEAN";

    private static final String SECURITY_SWITCH = "security_switch";
    private static final String BATTERY_TIME = "battery_time";

    private static final String LAST_CLEAN_TRASH_CALL_TIME = "LAST_CLEAN_TRASH_CALL_TIME";

    private static final String TIMESTAMP_SECURITY_SCAN_NOTIFICATION = "TIMESTAMP_SECURITY_SCAN_NOTIFICATION";

    private static final String ACTIVE_DAY_TIME = "active_day_time";

    private static final String ACTIVE_FIRST = "active_first";

    private static final String LAST_HOME_NOTIFY_CD_TIME = "last_home_notify_cd_time";

    /**
     * Writes under a literal key that has no constant here, storing time exactly as passed with no
     * unit conversion.
     */
    public static void setUninstallCdTime(Context mContext, long time) {
        SPHelper.getInstance().putLong("uninstall_cd_time", time);
    }

    /**
     * 获取上次充电推送时间
     */
    public static long getLastChargePushTime() {
        // 0 means no charge push has been recorded. setLastChargePushTime stores seconds, so
        // compare this with currentTimeMillis()/1000.
        return SPHelper.getInstance().getLong(LAST_CHARGE_PUSH_TIME, 0L);
    }

    public static Long getBatteryTime(Context mContext) {
        return SPHelper.getInstance().getLong(BATTERY_TIME, 0L);
    }

    public static boolean isActiveFirst() {
        // Returns true on a fresh install until markNotActiveFirst stores false.
        return SPHelper.getInstance().getBoolean(ACTIVE_FIRST, true);
    }

    public static void setActiveDayTime() {
        // Stores the seconds read back by getActiveDayTime, which returns 0 before the first call.
        SPHelper.getInstance().putLong(ACTIVE_DAY_TIME, System.currentTimeMillis() / 1000L);
    }

    public static Long getOpenTimeAppSpecialClean(Context mContext) {
        return SPHelper.getInstance().getLong(OPEN_TIME_APP_SPECIAL_CLEAN, 0L);
    }

    public static void setLastHomeNotifyCdTime() {
        // Seconds, read back by getLastHomeNotifyCdTime with 0 meaning never set.
        SPHelper.getInstance().putLong(LAST_HOME_NOTIFY_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static void setLastChargePushTime() {
        SPHelper.getInstance().putLong(LAST_CHARGE_PUSH_TIME, System.currentTimeMillis() / 1000L);
    }

    public static boolean isBoostSwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(BOOST_SWITCH, true);
    }

    public static boolean isChargingImproverSwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(CHARGING_IMPROVER_SWITCH, true);
    }

    public static boolean isCleanSwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(CLEAN_SWITCH, true);
    }

    public static boolean isCpuSwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(CPU_SWITCH, true);
    }

    public static boolean isDownloadSwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(DOWNLOAD_SWITCH, true);
    }

    public static boolean isLuckySwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(LUCKY_SWITCH, true);
    }

    public static boolean isSecuritySwitch(Context mContext) {
        return SPHelper.getInstance().getBoolean(SECURITY_SWITCH, true);
    }

    public static void setBoostCd2Time(Context mContext) {
        SPHelper.getInstance().putLong(BOOST_CD_2_TIME, System.currentTimeMillis() / 1000L);
    }

    public static void setBoostCdTime(Context mContext) {
        SPHelper.getInstance().putLong(BOOST_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static void setCleanCdTime2(Context mContext) {
        SPHelper.getInstance().putLong(CLEAN_CD_TIME_2, System.currentTimeMillis() / 1000L);
    }

    public static void setCpuCdTime(Context mContext) {
        SPHelper.getInstance().putLong(CPU_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static void setSecurityCdTime(Context mContext) {
        SPHelper.getInstance().putLong(SECURITY_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static void setSpCdTime(Context mContext) {
        SPHelper.getInstance().putLong(SP_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static long getActiveDayTime(Context mContext) {
        return SPHelper.getInstance().getLong(ACTIVE_DAY_TIME, 0L);
    }

    /**
     * Returns a boxed Long holding epoch seconds from setCleanCdTime2, or 0 if it was never set.
     */
    public static Long getCleanCdTime2(Context mContext) {
        return SPHelper.getInstance().getLong(CLEAN_CD_TIME_2, 0L);
    }

    public static long getLastCheckPushTime() {
        return SPHelper.getInstance().getLong(LAST_CHECK_PUSH_TIME, 0L);
    }

    public static Long getLastCleanTrashCallTime(Context mContext) {
        return SPHelper.getInstance().getLong(LAST_CLEAN_TRASH_CALL_TIME, 0L);
    }

    public static Long getSecurityScanNotificationTime(Context mContext) {
        return SPHelper.getInstance().getLong(TIMESTAMP_SECURITY_SCAN_NOTIFICATION, 0L);
    }


    public static void markNotActiveFirst() {
        // Once stored, isActiveFirst returns false, and no method in this class sets the flag back
        // to true.
        SPHelper.getInstance().putBoolean(ACTIVE_FIRST, false);
    }

    public static Long getSecurityCdTime(Context mContext) {
        return SPHelper.getInstance().getLong(SECURITY_CD_TIME, 0L);
    }

    public static Long getSpCdTime(Context mContext) {
        return SPHelper.getInstance().getLong(SP_CD_TIME, 0L);
    }

    public static void setLastCheckPushTime() {
        // Stores milliseconds, unlike the other timestamp setters here. getLastCheckPushTime
        // therefore returns milliseconds and must be compared with System.currentTimeMillis()
        // directly.
        SPHelper.getInstance().putLong(LAST_CHECK_PUSH_TIME, System.currentTimeMillis());
    }

    public static void setLuckyCdTime() {
        SPHelper.getInstance().putLong(LUCKY_CD_TIME, System.currentTimeMillis() / 1000L);
    }

    public static long getLastHomeNotifyCdTime() {
        return SPHelper.getInstance().getLong(LAST_HOME_NOTIFY_CD_TIME, 0L);
    }
}
