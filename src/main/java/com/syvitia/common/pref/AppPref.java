/*
 * Keeps simple app-wide settings in one MMKV instance with ID app_common, opened lazily by
 * getStore and shared by every put, get and remove. MMKV must be initialized with a context, via
 * init, before that first open. Each getter returns the supplied default when the key is absent.
 */
package com.syvitia.common.pref;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class AppPref {

    private static MMKV store;
    private static volatile boolean initialized = false;
    
    /**
     * Creates the instance once under the class lock; later calls return the cached reference.
     */
    static MMKV getStore() {
        if (store == null) {
            synchronized (AppPref.class) {
                if (store == null) {
                    store = MMKV.mmkvWithID("app_common");
                }
            }
        }
        return store;
    }
    
    public static boolean putLong(Context context, String key, long value) {
        return getStore().encode(key, value);
    }

    public static boolean putString(Context context, String key, String value) {
        return getStore().encode(key, value);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getStore().encode(key, value);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getStore().encode(key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getStore().decodeLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getStore().decodeString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getStore().decodeBool(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getStore().decodeInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        getStore().removeValueForKey(key);
    }
    
    public static void init(Context context) {
        // The flag is set before initialize runs and cleared if it throws, so a failed attempt can
        // be retried by calling init again.
        if(!initialized) {
            initialized = true;
            try {
                com.tencent.mmkv.MMKV.initialize(context);
            } catch (Throwable e) {
                initialized = false;
            }
        }
    }
}
