/*
 * Single entry point that forwards device, app, display, language, hashing and IO helpers to the
 * utility classes in this package and to the SDK managers, so callers need only this class. The
 * ad-interface lookups return an empty string instead of failing when no ad interface is
 * registered with the config manager.
 */
package com.jalvator.ads.ad.utils;

import android.content.Context;

import com.jalvator.ads.admanager.AdInterface;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;
import com.syvitia.common.IOUtil;

import java.io.Closeable;
import java.util.Random;

public class ADLibUtils {
	/**
	 * Each character is drawn uniformly from the 62 letters and digits; a length of 0 or less
	 * yields an empty string.
	 */
	public static String randomString(int length){
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		String sumStr = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		for (int i = 0; i < length; i++) {
			int r = random.nextInt(sumStr.length());
			sb.append(sumStr.charAt(r));
		}
		return sb.toString();
	}

	public static String getAdInfoPrimary(Context context) {
		AdInterface adInterface = AdConfigManager.getInstance().getAdInterface();
		if(adInterface != null){
			return adInterface.getAdSourceName(context);
		}
		return "";
	}

	public static String getAdInfoSecondary(Context context) {
		AdInterface adInterface = AdConfigManager.getInstance().getAdInterface();
		if(adInterface != null){
			return adInterface.getAdVersion(context);
		}
		return "";
	}


	public static int getAppVersionCode(Context context) {
		// AppUtil caches the version values after the first successful lookup.
		return AppUtil.getVersionCode(context);
	}
	public static String getAppVersionName(Context context) {
		return AppUtil.getVersionName(context);
	}

	public static String getDeviceLanguage() {
		return DeviceUtil.getLanguage();
	}

	public static String getDeviceModel() {
		return DeviceUtil.getDeviceName();
	}

	public static int getScreenHeight() {
		return DisplayUtil.getScreenHeight();
	}

	public static int getScreenWidth() {
		return DisplayUtil.getScreenWidth();
	}

	public static boolean isSdkEnabled() {
		return OptAdSdkMgr.getInstance().isSdkEnabled();
	}

	/**
	 * Debug mode of the SDK config; bid requests are then marked as test requests.
	 */
	public static boolean isTestMode() {
		// Returns false rather than throwing when the SDK config has not been set.
		return OptAdSdkMgr.getInstance().getConfig() != null && OptAdSdkMgr.getInstance().getConfig().getDebugMode();
	}

	public static String getLangCode() {
		return LangUtil.getLangCode();
	}

	public static String md5String(String value) {
		return Utils.md5String(value);
	}

	public static String md5Bytes(byte[] bytes) {
		return Utils.md5Bytes(bytes);
	}

	public static int dpToPx(float dpValue) {
		return DisplayUtil.dpToPx(dpValue);
	}

	public static final void closeQuietly(Closeable closeable) {
		IOUtil.closeQuietly(closeable);
	}
}
