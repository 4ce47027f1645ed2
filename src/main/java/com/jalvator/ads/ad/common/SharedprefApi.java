/*
 * Gives fixed key names to values kept in ADSharedPref. These are the show-frequency values
 * (global, per type, per instance, per adn, and per adn and type) and the "uac_helper" install
 * time, user value, inter show time and reported flags. Each value is stored exactly as passed in
 * and is not checked here. Missing entries read as 0, except the install timestamp, which reads as
 * -1, and the reported flags, which read as false. The setters here only ever set the reported
 * flags to true; nothing in this class clears them.
 */
package com.jalvator.ads.ad.common;

import android.content.Context;

public class SharedprefApi {

    /**
     * Returns 0 when no value has been stored yet or when the context is null.
     */
    public static long getShowFrequencyGlobal(Context context) {
        return ADSharedPref.getLong(context, "show_frequency_global", 0);
    }

    public static void setShowFrequencyGlobal(Context context, long t) {
        ADSharedPref.putLong(context, "show_frequency_global", t);
    }

    public static void setUacInstallTimestamp(Context context, long t) {
        ADSharedPref.putLong(context, "uac_helper_install_timestamp", t);
    }

    /**
     * Stored with putFloat, so this key must not be read through the long or int helpers.
     */
    public static float getUacUserValue(Context context) {
        return ADSharedPref.getFloat(context, "uac_helper_user_value", 0f);
    }

    /**
     * Each threshold flag has its own key, so marking one as reported leaves the other three
     * unchanged.
     */
    public static boolean isUacValue015Reported(Context context) {
        return ADSharedPref.getBoolean(context, "uac_helper_value015_reported", false);
    }

    public static boolean isUacValue020Reported(Context context) {
        return ADSharedPref.getBoolean(context, "uac_helper_value020_reported", false);
    }

    public static boolean isUacValue100Reported(Context context) {
        return ADSharedPref.getBoolean(context, "uac_helper_value100_reported", false);
    }

    public static boolean isUacValue200Reported(Context context) {
        return ADSharedPref.getBoolean(context, "uac_helper_value200_reported", false);
    }

    /**
     * Only writes true. To reset a flag, the key in ADSharedPref must be overwritten or removed.
     */
    public static void setUacValue015Reported(Context context) {
        ADSharedPref.putBoolean(context, "uac_helper_value015_reported", true);
    }

    public static void setUacValue020Reported(Context context) {
        ADSharedPref.putBoolean(context, "uac_helper_value020_reported", true);
    }

    public static void setUacValue100Reported(Context context) {
        ADSharedPref.putBoolean(context, "uac_helper_value100_reported", true);
    }

    public static void setUacValue200Reported(Context context) {
        ADSharedPref.putBoolean(context, "uac_helper_value200_reported", true);
    }


    /**
     * Keys for each instance, type or adn append the ids after a comma. For example, instanceId
     * 42 gives "show_frequency_instance,42", and adnId 3 with adType 2 gives
     * "show_frequency_adn_type,3,2".
     */
    public static long getShowFrequencyInstance(Context context, long instanceId) {
        return ADSharedPref.getLong(context,
                "show_frequency_instance," + instanceId, 0);
    }

    /**
     * The "show_frequency_global_type," prefix keeps these per-type keys apart from the plain
     * "show_frequency_global" entry. For example, adType 2 uses "show_frequency_global_type,2".
     */
    public static long getShowFrequencyGlobalType(Context context, int adType) {
        return ADSharedPref.getLong(context, "show_frequency_global_type," + adType, 0);
    }

    public static int getUacInterShowtime(Context context) {
        return ADSharedPref.getInt(context, "uac_helper_inter_showtime", 0);
    }

    public static void setShowFrequencyInstance(Context context, long instanceId, long t) {
        ADSharedPref.putLong(context, "show_frequency_instance," + instanceId, t);
    }

    public static void setShowFrequencyGlobalType(Context context, int adType, long t) {
        ADSharedPref.putLong(context, "show_frequency_global_type," + adType, t);
    }

    public static void setUacInterShowtime(Context context, int inter_showtime) {
        ADSharedPref.putInt(context, "uac_helper_inter_showtime", inter_showtime);
    }

    /**
     * Adn 3 uses "show_frequency_adn,3", which is a different key from any
     * "show_frequency_adn_type,3,..." entry, so the per-adn value and the per-adn-and-type values
     * are tracked separately.
     */
    public static long getShowFrequencyAdn(Context context, int adnId) {
        return ADSharedPref.getLong(context, "show_frequency_adn," + adnId, 0);
    }

    /**
     * Defaults to -1 rather than 0, so a caller can tell that an install time was never stored
     * apart from a stored value of 0.
     */
    public static long getUacInstallTimestamp(Context context) {
        return ADSharedPref.getLong(context, "uac_helper_install_timestamp", -1);
    }

    public static void setShowFrequencyAdn(Context context, int adnId, long t) {
        ADSharedPref.putLong(context, "show_frequency_adn," + adnId, t);
    }

    public static long getShowFrequencyAdnType(Context context, int adnId, int adType) {
        return ADSharedPref.getLong(context, "show_frequency_adn_type," + adnId + "," + adType, 0);
    }

    public static void setShowFrequencyAdnType(Context context, int adnId, int adType, long t) {
        ADSharedPref.putLong(context, "show_frequency_adn_type," + adnId + "," + adType, t);
    }

    public static void setUacUserValue(Context context, float mUserValue) {
        ADSharedPref.putFloat(context, "uac_helper_user_value", mUserValue);
    }
}
