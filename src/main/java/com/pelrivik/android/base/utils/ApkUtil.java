/*
 * Static helpers that ask the package manager and activity manager about this app and others: the
 * channel name from manifest meta-data, the version code, the package name, whether the app is in
 * the foreground, and whether a package or intent has activities that resolve. The class holds no
 * state, and each call stands alone. Failures are caught and turned into a fallback value (the
 * default channel, 0, null or false) instead of being thrown.
 */
package com.pelrivik.android.base.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.pelrivik.android.base.BaseApp;

import java.util.List;

public class ApkUtil {
    /**
     * 获取渠道号
     */
    public static String getChannel() {
        // This value is returned whenever the meta-data lookup fails or gives an empty value.
        String channel = "ggps";
        try {
            // Reads this app's own manifest meta-data; if the manifest declares none, metaData is
            // null and the next line throws, and the catch keeps the default.
            ApplicationInfo appInfo = BaseApp.getInstance().getApplication().getPackageManager().getApplicationInfo(BaseApp.getInstance().getApplication().getPackageName(), PackageManager.GET_META_DATA);
            Object msg = appInfo.metaData.get("CHANNEL_KEY");
            if (!ObjectUtils.isEmpty(msg) && !TextUtils.isEmpty(msg.toString())){
                channel = msg.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.logDebug("当前渠道号：" + channel);
        return channel;
    }

    public static int getVersionCode(Context context) {
        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable e) {
            try {
                e.printStackTrace();
            } catch (Throwable e1) {
            }
            // Any failure, including a missing package entry, reports version code 0, so callers
            // must treat 0 as unknown.
            versionCode = 0;
        }
        return versionCode;
    }

    public static boolean isAppInForeground(Context context) {
        /*
        参数context，上下文对象
        */
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;
            List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
            if (processInfo != null) {
                for (ActivityManager.RunningAppProcessInfo app : processInfo) {
                    // Only a process whose name equals the package name counts, so the app's
                    // secondary processes never make this true; importance must be exactly
                    // IMPORTANCE_FOREGROUND.
                    if (app != null && app.processName.equals(context.getPackageName())) {
                        if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static String getAppPackageName(Context context) {
        String result;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = packageInfo.packageName;
        } catch (Throwable e) {
            result = null;
        }
        return result;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent().setPackage(packageName);
            // True as soon as one activity resolves for an intent limited to the given package;
            // any exception falls through to false.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (infos != null && infos.size() >= 1) {
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.FALSE;
    }

    @SuppressLint("WrongConstant")
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            // A null list or a failing query throws inside the try and yields false rather than an
            // exception.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
