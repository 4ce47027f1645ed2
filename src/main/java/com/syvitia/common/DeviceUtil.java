/*
 * Static helpers that read device facts: hardware and Wi-Fi MAC addresses, the Android ID, network
 * and Wi-Fi connectivity, the external storage path, the model name, the screen size class, the
 * locale and platform version checks. isMeaningful is the shared test that DeviceIDUtil uses to
 * reject blank or trivial ids. Several lookups catch Throwable and return null, empty or false
 * instead of throwing.
 */
package com.syvitia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class DeviceUtil {

	public static String getMacAddress() {
		try {
			// Prefers the interface named by the wifi.interface system property, defaulting to
			// wlan0; any value not starting with wlan is replaced by wlan0.
			String prefer = SystemProperties.get("wifi.interface", "wlan0");
			if (!prefer.startsWith("wlan")) prefer = "wlan0";
			boolean isFound;
			for (NetworkInterface en : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = en.getName();
				// An interface with a null name also matches, and the first match is returned even
				// if its address formats to null.
				isFound = name == null || name.equalsIgnoreCase(prefer);
				if (isFound) {
					return formatHardwareAddress(en);
				}
			}
		} catch (Throwable e) {
		}

		return null;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context){
		// Reads android_id from Settings.System and returns whatever the resolver holds, which may
		// be null.
		return Settings.System.getString(context.getContentResolver(), "android_id");
	}

	public static String getWifiMac(Context context) {
		String wifimac = "";
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// If any step throws, the initial empty string is returned.
			wifimac = wifiInfo.getMacAddress();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return wifimac;
	}
	
	public static String getExternalStorageDir(Context context) {
		String extDir = null;
		if (isExternalStorageMounted()) {
			// From KitKat on, the app-specific external files directory is used when it exists,
			// else the shared external root; the result is null when storage isn't mounted.
			if (isKitKatOrLater() && context != null) {
				File extFileDir = context.getExternalFilesDir(null);
				if (extFileDir != null && extFileDir.exists()) {
					extDir = extFileDir.toString();
				} else {
					extDir = Environment.getExternalStorageDirectory().toString();
				}
			} else {
				extDir = Environment.getExternalStorageDirectory().toString();
			}
		}
		return extDir;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean isNetworkConnected = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connMgr.getActiveNetworkInfo();
			if (nInfo != null && nInfo.isConnected()) {
				isNetworkConnected = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return isNetworkConnected;
	}
	
	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi-Fi network type is checked, and a null context yields false.
			NetworkInfo nInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (nInfo != null && nInfo.isConnected()) {
				isWifiConnected = true;
			}
		}
		return isWifiConnected;
	}
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String getDeviceModel() {
		String deviceModel = "";
		String modelName = Build.MODEL;
		if (!TextUtils.isEmpty(modelName)) {
			String manufacturer = Build.BRAND;
			// Prefixes the brand unless the model already contains it, ignoring case: brand Foo
			// with model X1 gives Foo X1, while model Foo X1 stays as it is.
			if (modelName.toLowerCase().contains(manufacturer.toLowerCase())) {
				deviceModel = modelName;
			} else {
				deviceModel = manufacturer + " " + modelName;
			}
		}
		return deviceModel;
	}
	
	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	public static String getLocaleTag() {
		return LocaleUtils.getLocaleString();
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	// A large or xlarge screen layout counts as a tablet.
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static String formatHardwareAddress(NetworkInterface en) throws SocketException {
		byte ma[] = en.getHardwareAddress();
		if (ma == null) return null;

		// A byte sum of 0 returns null, which covers an all-zero address.
		int sum = 0;
		StringBuilder sb = new StringBuilder();
		for (byte ea : ma) {
			sum += ea;
			// Each byte prints as two uppercase hex digits and a colon, and the trailing colon is
			// dropped afterwards, giving for example 0A:1B:2C:3D:4E:5F.
			sb.append(String.format(Locale.US, "%02X:", ea));
		}
		if (sum == 0) return null;
		if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public static Locale getLocale() {
		return LocaleUtils.getLocale();
	}

	public static boolean isMeaningful(String text, boolean allowSeparator) {
		/*
		 * The text is not meaningful for analyze if it is blank or only contains separators or 0s or 1s.
		 */
		if (!TextUtils.isEmpty(text)) {
			int count = text.length();
			char c;
			for (int i = 0; i < count; i++) {
				c = text.charAt(i);
				// A dash makes the text not meaningful unless separators are allowed, and the
				// first character other than dash, 0 or 1 makes it meaningful. For example, 0101
				// gives false, 01a gives true, and 0-a gives false without separators.
				if (c == '-') {
					if (!allowSeparator) {
						return false;
					}
				} else if (c != '0' && c != '1') {
					return true;
				}
			}
		}
		return false;
	}

	public static String getActiveNetworkTypeName(Context context) {
		if (context == null) {
			return null;
		}
		String typename = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					// Each connected network overwrites the result, so the last connected entry in
					// the array wins; the result is null when none is connected.
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						typename = infos[i].getTypeName();
					}
				}
			}
		}
		return typename;
	}
}
