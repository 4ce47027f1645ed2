/*
 * Wraps one private SharedPreferences file used to store ticker bookkeeping, and commits int and
 * long writes synchronously.
 */
package com.jalvator.ads.admanager.ticker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存上次运行任务的配置
 */

public class AbsConfigSharedPreference {

    public SharedPreferences getPreferences(final Context aContext) {
        // Every accessor reopens the same named file, so all callers and subclasses share one key
        // space.
        return (aContext.getSharedPreferences("__toollib_ticker_updatetime", Context.MODE_PRIVATE));
    }

    public boolean putInt(final Context aContext, final String key, final int value) {
        final SharedPreferences setting = getPreferences(aContext);
        final SharedPreferences.Editor editor = setting.edit();
        editor.putInt(key, value);
        // commit() writes on the calling thread and reports whether the write succeeded; that
        // result is returned to the caller.
        return (editor.commit());
    }

    public int getInt(final Context aContext, final String key, final int defaultValue) {
        return getPreferences(aContext).getInt(key, defaultValue);
    }

    public boolean putLong(final Context aContext, final String key, final long value) {
        final SharedPreferences setting = getPreferences(aContext);
        final SharedPreferences.Editor editor = setting.edit();
        editor.putLong(key, value);
        return (editor.commit());
    }
}
