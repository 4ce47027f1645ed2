/*
 * Wraps one private SharedPreferences file, "AD-PREFERENCESNEW", with typed get and put helpers.
 * Every helper first fetches the file through getPreferences. With a null context, the getters
 * return the caller's default (or "" and false for the OrEmpty and OrFalse variants), and the
 * setters do nothing. Writes use apply(), which updates the in-memory copy at once and saves to
 * disk in the background, so a read right after a put in the same process already sees the new
 * value.
 */
package com.jalvator.ads.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ADSharedPref {

    /**
     * Returns null only for a null context, and every helper below checks for that null before
     * touching the file.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) return null;
        return context.getSharedPreferences("AD-PREFERENCESNEW", Context.MODE_PRIVATE);
    }

    public static void putLong(Context mContext, String key, long value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            // apply() does not report whether the disk write succeeded. Use commit() if a caller
            // must know the value was persisted before going on.
            editor.apply();
        }
    }

    public static long getLong(Context mContext, String key, long defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            // SharedPreferences throws ClassCastException when a key was stored with another type,
            // so each key must always be written and read with the same typed pair.
            return preferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static String getString(Context mContext, String key, String def) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getString(key, def);
        }
        return def;
    }

    /**
     * Same as getString with a default of "", so callers get an empty string rather than null when
     * the key is missing or the context is null.
     */
    public static String getStringOrEmpty(Context mContext, String key) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getString(key, "");
        }
        return "";
    }

    public static boolean getBoolean(Context mContext, String key, boolean defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putString(Context mContext, String key, String value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static boolean getBooleanOrFalse(Context mContext, String key) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getBoolean(key, false);
        }
        return false;
    }

    /**
     * Returns a boxed Integer, but both paths yield an int (the stored value or the default), so
     * the result is never null.
     */
    public static Integer getInt(Context mContext, String key, int defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putBoolean(Context mContext, String key, boolean value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * A value saved with putFloat must be read here, since getInt or getLong on the same key would
     * throw.
     */
    public static float getFloat(Context mContext, String key, float defaultValue) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            return preferences.getFloat(key, defaultValue);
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

    public static void putFloat(Context mContext, String key, float value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }
}
