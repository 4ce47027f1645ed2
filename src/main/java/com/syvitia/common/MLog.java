/*
 * Wraps android.util.Log: debug and info messages are written only when BuildCfg.DEBUG is true,
 * while error messages are always written. Every method drops null or empty messages, and the
 * one-argument overloads log under the tag MLog.
 */
package com.syvitia.common;

import android.text.TextUtils;
import android.util.Log;

public class MLog {

	public static void debug(String TAG, String message) {
		if (BuildCfg.DEBUG && !TextUtils.isEmpty(message)) {
			Log.d(TAG, message);
		}
	}

	public static void debug(String message) {
		if (BuildCfg.DEBUG && !TextUtils.isEmpty(message)) {
			Log.d("MLog", message);
		}
	}

	public static void info(String TAG, String message) {
		if (BuildCfg.DEBUG && !TextUtils.isEmpty(message)) {
			Log.i(TAG, message);
		}
	}

	public static void info(String message) {
		if (BuildCfg.DEBUG && !TextUtils.isEmpty(message)) {
			Log.i("MLog", message);
		}
	}

	public static void error(String TAG, String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		Log.e(TAG, message);
	}

	public static void error(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		Log.e("MLog", message);
	}
}
