package com.pelrivik.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelrivik.android.base.BaseApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's SharedPreferences (the default preferences file of the package).
 * put* apply in the background; commit* write synchronously.
 * Objects are stored as JSON strings.
 */
public class SPHelper {

    // Kotlin callers read SPHelper.instance directly, Java callers use getInstance().
    public static final SPHelper instance = new SPHelper();

    private static final Gson GSON = new Gson();

    private SharedPreferences sp;

    private SPHelper() {
    }

    public static SPHelper getInstance() {
        return instance;
    }

    /**
     * Opens the preferences with the given context. Without this call they are opened with
     * BaseApp's Application on first use.
     */
    public void init(Context context) {
        sp = open(context.getApplicationContext());
    }

    private SharedPreferences getSp() {
        if (sp == null) {
            sp = open(BaseApp.getInstance().getApplication());
        }
        return sp;
    }

    private static SharedPreferences open(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    /**
     * Returns an empty set when the key is not stored. The returned set must not be modified.
     */
    public Set<String> getStringSet(String key) {
        return getSp().getStringSet(key, new HashSet<>());
    }

    /**
     * Reads an object stored with putObject; null when the key is not stored.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }

    public void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public void commitBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public void commitInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        getSp().edit().putStringSet(key, values).apply();
    }

    /**
     * Stores the value with the editor method of its type (Boolean, Integer, Long, Float or
     * String).
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + value);
        }
        editor.apply();
    }

    /**
     * Stores the object as JSON.
     */
    public void putObject(String key, Object value) {
        putString(key, GSON.toJson(value));
    }

    public void remove(String key) {
        getSp().edit().remove(key).apply();
    }
}
