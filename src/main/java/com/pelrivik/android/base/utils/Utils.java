/*
 * Reads the app's launcher label and checks the running API level against Lollipop, Nougat and
 * Oreo; each check is also true on every later release.
 */
package com.pelrivik.android.base.utils;

import android.content.Context;
import android.os.Build;

public class Utils {

    /**
     * The app's label, as shown in the launcher.
     */
    public static String getAppName(Context context) {
        // loadLabel returns the package name when the app declares no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
