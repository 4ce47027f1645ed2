/*
 * Caches the app's version code and name in static fields. Both are loaded from the package
 * manager the first time either is requested, and the load is retried on later calls while a value
 * is still missing.
 */
package com.jalvator.ads.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * Android 应用管理
 */
public class AppUtil {
    /**
     * 0 and the empty string mean "not loaded", so an app whose real version code is 0 queries the
     * package manager on every call.
     */
    private static int versionCode = 0;
    private static String versionName = "";

    /**
     * Prefers the application context and falls back to the given context, which may be null.
     */
    public static Context getAppContext(Context context) {
        Context appContext = null;
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        if (appContext != null) {
            context = appContext;
        }
        return context;
    }

    public static int getVersionCode(Context context) {
        if (versionCode == 0) {
            loadPackageInfo(context);
        }
        return versionCode;
    }

    private static void loadPackageInfo(Context context) {
        if (context == null) {
            return;
        }
        // Lookup failures leave the cached defaults in place, so callers get 0 or an empty string.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (versionCode == 0 && packageInfo.versionCode != 0) {
                versionCode = packageInfo.versionCode;
            }
            if (TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(packageInfo.versionName)) {
                versionName = packageInfo.versionName;
            }
        } catch (Throwable e) {
        }
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            loadPackageInfo(context);
        }
        return versionName;
    }

}
