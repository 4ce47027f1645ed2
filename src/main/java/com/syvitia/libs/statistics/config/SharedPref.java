/*
 * Wraps AppPref so that preference reads and writes never throw into the statistics code. Each
 * getter returns its default when AppPref throws. Each writer refuses an empty key and reports
 * false on failure. init forwards the context to AppPref.
 */
package com.syvitia.libs.statistics.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.common.pref.AppPref;

public class SharedPref {

	/**
	 * Any error thrown by AppPref becomes defValue.
	 */
	public static int getInt(Context mContext, String key, int defValue) {
		try {
			return AppPref.getInt(mContext, key, defValue);
		} catch (Throwable e) {
			return defValue;
		}
	}

	/**
	 * A null or empty key is refused before AppPref is touched, and a thrown error also gives
	 * false.
	 */
	public static boolean putInt(Context mContext, String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				return AppPref.putInt(mContext, key, value);
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/**
	 * Same fallback as getInt; the event classes here pass 0, so a missing or unreadable time
	 * reads as 0.
	 */
	public static long getLong(Context mContext, String key, long defValue) {
		try {
			return AppPref.getLong(mContext, key, defValue);
		} catch (Throwable e) {
		}
		return defValue;
	}

	public static boolean putLong(Context mContext, String key, long value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				return AppPref.putLong(mContext, key, value);
			} catch (Throwable e) {
			}
		}
		return false;
	}

	public static boolean getBoolean(Context mContext, String key, boolean defValue) {
		try {
			return AppPref.getBoolean(mContext, key, defValue);
		} catch (Throwable e) {
		}
		return defValue;
	}

	public static boolean putBoolean(Context mContext, String key, boolean value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				return AppPref.putBoolean(mContext, key, value);
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/**
	 * Does nothing for an empty key, and ignores any failure.
	 */
	public static void remove(Context mContext, String key) {
		if (!TextUtils.isEmpty(key)) {
			try {
				AppPref.remove(mContext, key);
			} catch (Throwable e) {
			}
		}
	}

	public static String getString(Context mContext, String key, String defValue) {
		try {
			return AppPref.getString(mContext, key, defValue);
		} catch (Throwable e) {
		}
		return defValue;
	}

	/**
	 * Passes an empty string as the default and also returns it when AppPref throws.
	 */
	public static String getString(Context mContext, String key) {
		try {
			return AppPref.getString(mContext, key, "");
		} catch (Throwable e) {
		}
		return "";
	}

	public static boolean putString(Context mContext, String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			try {
				return AppPref.putString(mContext, key, value);
			} catch (Throwable e) {
			}
		}
		return false;
	}

	public static void init(Context context) {
		AppPref.init(context);
	}

}
