package com.syvitia.common;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The device's locale, as the system settings give it (not the language chosen in the app).
 */
class LocaleUtils {

	static Locale getLocale() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Resources.getSystem().getConfiguration().getLocales().get(0);
		}
		return Resources.getSystem().getConfiguration().locale;
	}

	/** The region of the device's locale, e.g. "TW" for zh_TW. */
	static String getLocaleString() {
		return getLocale().getCountry();
	}
}
