package com.syvitia.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class AppUtil {

	/**
	 * The application context when there is one, else the given context (null stays null).
	 */
	public static Context getAppContext(Context context) {
		if (context != null && context.getApplicationContext() != null) {
			return context.getApplicationContext();
		}
		return context;
	}

	/**
	 * Name of the calling process, e.g. "com.example.app" or "com.example.app:push"; null when it
	 * cannot be found.
	 */
	public static String getProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * versionCode from the package info; 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The version code as text, the form the app's servers take for "app_version" (e.g. "10003305").
	 */
	public static String getAppVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}
}
