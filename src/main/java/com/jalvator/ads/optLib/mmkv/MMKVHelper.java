/*
 * Wraps the default MMKV store behind static typed put and get methods. Every call reaches the
 * store through getStore, which first retries initialisation if init has not yet succeeded.
 * Exceptions are swallowed: a failed write is lost, and a failed read returns the given default,
 * or null for objects. Objects are stored as Gson JSON strings.
 */
package com.jalvator.ads.optLib.mmkv;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.common.GsonUtil;
import com.jalvator.ads.ad.utils.AppUtil;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public class MMKVHelper {
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Kept from the first init call so that ensureInit can retry with it.
     */
    private static Context appContext;

    public static synchronized void init(Context ctx) {
        // The lock lets only one caller run initialisation. The flag is set only after success so a
        // later call can retry.
        if (!initialized.get()) {
            appContext = AppUtil.getAppContext(ctx);
            try {
                MMKV.initialize(appContext);
                initialized.set(true);
            } catch (Throwable e) {
                initialized.set(false);
            }
        }
    }

    /**
     * Reads the flag without the lock; init checks it again under the lock, so concurrent callers
     * still initialise only once.
     */
    private static void ensureInit() {
        if (!initialized.get()) {
            init(appContext);
        }
    }

    public static void putLong(String key, long value) {
        try {
            // Any exception is ignored, so the caller cannot tell that the write failed.
            getStore().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    public static void putDouble(String key, double value) {
        try {
            getStore().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    @NonNull
    private static MMKV getStore() {
        ensureInit();
        return MMKV.defaultMMKV();
    }

    public static void putString(String key, String value) {
        try {
            getStore().encode(key, value);
        } catch (Exception ignore) {
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return getStore().decodeLong(key, defaultValue);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return getStore().decodeDouble(key, defaultValue);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            return getStore().decodeString(key, defaultValue);
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    public static <T> void putObject(String key, T obj) {
        try {
            // A null object removes the key, so a later getObject finds the empty default string,
            // which Gson parses to null.
            if (obj == null) {
                getStore().remove(key);
            } else {
                putString(key, GsonUtil.getGson().toJson(obj));
            }
        } catch (Exception ignore) {
        }
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        try {
            // A missing key and an unparsable string both give null.
            String jsonStr = getString(key, "");
            return GsonUtil.getGson().fromJson(jsonStr, clazz);
        } catch (Exception ignore) {
            return null;
        }
    }


}
