package com.pelrivik.android.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.List;

public class CommonUtil {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static final long CLICK_INTERVAL = 1000;
    private static final long PERMISSION_PROMPT_INTERVAL = 1000;

    // Each guard keeps its own time, so one kind of tap does not block the other.
    private static long lastDoubleClickTime;
    private static long lastClickTime;
    private static long lastPermissionPromptTime;

    /**
     * True when called again within 500 ms of the last accepted call; only accepted calls reset
     * the time.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastDoubleClickTime != 0 && now - lastDoubleClickTime < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastDoubleClickTime = now;
        return false;
    }

    /**
     * Same as isFastDoubleClick with a 1 s window.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Debounces the permission-denied prompts of RxBaseFragment (the activities use isFastClick
     * for the same purpose): true when another prompt was allowed within the last second.
     */
    public static synchronized boolean shouldSkipPermissionPrompt() {
        long now = SystemClock.elapsedRealtime();
        if (lastPermissionPromptTime != 0 && now - lastPermissionPromptTime < PERMISSION_PROMPT_INTERVAL) {
            return true;
        }
        lastPermissionPromptTime = now;
        return false;
    }

    public static Drawable getDrawable(Context context, @DrawableRes int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Opens the store page of packageName in a market app, or in the browser when no market app
     * is installed.
     */
    public static void goToMarket(Activity activity, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            activity.startActivity(intent);
        }
    }

    /**
     * Whether a service of this app with the given class name is running. Since Android O
     * getRunningServices only reports the caller's own services, which is what is asked here.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
