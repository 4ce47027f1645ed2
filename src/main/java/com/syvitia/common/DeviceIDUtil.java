/*
 * Produces a stable device id. It first returns the in-memory cache, then a stored id from
 * AppPref. Failing both, it derives an id from hardware identifiers (MAC, Android ID, Wi-Fi MAC)
 * hashed with MD5, and if none is found it uses a random UUID without dashes. A newly derived id
 * is cached and saved under one preference key, so later calls and later launches return the same
 * value.
 */
package com.syvitia.common;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.common.pref.AppPref;

import java.util.UUID;

class DeviceIDUtil {
	private volatile static String cachedId;
	
	static String getDeviceId(Context context) {
		String resultId = null;
		// Only a 32-character cache hit is returned; an MD5 hex string and a dashless UUID are
		// both 32 characters.
		if (cachedId != null && cachedId.length() == 32) {
			return cachedId;
		}
		String storedId = getStoredDud(context);
		// A stored id counts only if it is non-empty, has no dash, and holds some character other
		// than 0 or 1.
		if (isValidId(storedId)) {
			cachedId = storedId;
			return cachedId;
		}
		resultId = getHardwareId(context);
		if (!TextUtils.isEmpty(resultId)) {
			resultId = Utils.md5(resultId);
		} else {
			resultId = generateUuid().replace("-", "");
		}
		
		if (!TextUtils.isEmpty(resultId)) {
			cachedId = resultId;
			saveStoredId(context, cachedId);
		}
		return resultId;
	}

	private static String getHardwareId(Context context) {
		String hwid = null;
		try {
			hwid = formatMacAddress(DeviceUtil.getMacAddress());
			if (TextUtils.isEmpty(hwid)) {
				hwid = DeviceUtil.getAndroidId(context);
			}
			// The id picked so far, from the MAC or the Android ID, is replaced by the formatted
			// Wi-Fi MAC when it is empty, equals that constant, or fails isValidId; a throw keeps
			// whatever was set before it.
			if (TextUtils.isEmpty(hwid)
					|| "9774d56d682e549c".equalsIgnoreCase(hwid)
					|| !isValidId(hwid)) {
				hwid = formatMacAddress(DeviceUtil.getWifiMac(context));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return hwid;
	}

	private static String getStoredDud(Context context) {
		return readPref(context, "key_app_dud");
	}

	private static void saveStoredId(Context context, String storedId) {
		if (!TextUtils.isEmpty(storedId)) {
			writePref(context, "key_app_dud", storedId);
		}
	}

	// Placeholder MAC addresses are ignored
	private static String formatMacAddress(String mac) {
		// Each colon becomes the letter a, so 12:34:56:78:9A:BC turns into 12a34a56a78a9AaBC.
		if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac) && !"00:00:00:00:00:00".equals(mac)){
			return mac.replace(':', 'a');
		}
		return null;
	}

	static String generateUuid() {
		return UUID.randomUUID().toString();
	}
	
	static boolean isValidId(String id) {
		return isMeaningful(id, false);
	}
	
	static boolean isMeaningful(String text, boolean allowSeparator) {
		return DeviceUtil.isMeaningful(text, allowSeparator);
	}
	
	static String readPref(Context context, String key) {
		// Falls back to the empty default on a null context or a failed read; isValidId rejects
		// that value, so getDeviceId moves on to deriving an id.
		String value = "";
		if (context != null) {
			try {
				value = AppPref.getString(context, key, "");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}
	
	static void writePref(Context context, String key, String value) {
		if (context != null && !TextUtils.isEmpty(key)) {
			try {
				AppPref.putString(context, key, value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
}
