/*
 * Holds the same kind of typed helpers as ADSharedPref, but over a separate file,
 * "AD-PREFERENCESNEW-V2". Keys stored here never clash with those in the first file, even when the
 * names are equal. A null context makes the getters return the given default and the setters do
 * nothing, and writes go through apply().
 */
package com.jalvator.ads.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ADSharedPrefV2 {

    public static SharedPreferences getPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("AD-PREFERENCESNEW-V2", Context.MODE_PRIVATE);
    }

    public static void putLong(Context mContext, String key, long value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static long getLong(Context mContext, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static Integer getInt(Context mContext, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putInt(Context mContext, String key, int value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Removes the entry, so later getLong or getInt calls on that key return the default they are
     * given. A null context makes this call do nothing.
     */
    public static void removeKey(Context mContext, String key) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
