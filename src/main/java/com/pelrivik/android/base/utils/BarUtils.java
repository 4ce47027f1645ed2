package com.pelrivik.android.base.utils;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status and system bar helpers; the status bar ones go through blankj's BarUtils.
 */
public class BarUtils {

    public static int getStatusBarHeight() {
        return com.blankj.utilcode.util.BarUtils.getStatusBarHeight();
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        com.blankj.utilcode.util.BarUtils.setStatusBarVisibility(activity, visible);
    }

    /**
     * lightMode true gives dark status bar icons (for a light background).
     */
    public static void setStatusBarLightMode(Window window, boolean lightMode) {
        com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(window, lightMode);
    }

    /**
     * Shows or hides the status and navigation bars together; while hidden, a swipe shows them
     * for a moment.
     */
    public static void setSystemBarsVisible(Window window, boolean visible) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (visible) {
            controller.show(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
    }
}
