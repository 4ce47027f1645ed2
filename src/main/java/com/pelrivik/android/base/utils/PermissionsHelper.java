package com.pelrivik.android.base.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.pelrivik.android.base.BaseApp;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.RationaleListener;

import java.lang.reflect.Method;

/**
 * Permission checks, runtime permission requests (AndPermission 1.x) and the settings screens
 * where the user grants the special permissions.
 */
public class PermissionsHelper {
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    // MIUI's app-op "start activities in the background" (AppOpsManager has no constant for it).
    private static final int OP_MIUI_BACKGROUND_START_ACTIVITY = 10021;

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return com.syvitia.libs.base.utils.PermissionsHelper.hasAllPermissions(context, permissions);
    }

    /**
     * Usage access (PACKAGE_USAGE_STATS), granted by the user in the usage access settings.
     */
    @SuppressWarnings("deprecation")
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Whether the device has a usage access settings screen to send the user to.
     */
    public static boolean canRequestUsageStats(Context context) {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * MIUI's "display pop-up windows while running in the background" permission. False when the
     * op cannot be read (other ROMs).
     */
    public static boolean hasBackgroundStartPermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOpNoThrow = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            int mode = (int) checkOpNoThrow.invoke(appOps, OP_MIUI_BACKGROUND_START_ACTIVITY,
                    Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requests runtime permissions with AndPermission. A RationaleListener listener is asked to
     * explain before a repeated request; the results go to listener if it is a PermissionListener,
     * else to the activity if it is one (RxBaseActivity).
     */
    public static void requestPermissions(Activity activity, Object listener, String... permissions) {
        Object callback = listener instanceof PermissionListener ? listener : activity;
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE_PERMISSIONS)
                .permission(permissions)
                .rationale(listener instanceof RationaleListener ? (RationaleListener) listener : null)
                .callback(callback)
                .start();
    }

    /**
     * Opens this app's details page in the system settings, from the Application context.
     */
    public static void openPermissionSettings() {
        Context context = BaseApp.getInstance().getApplication();
        Intent intent = appDetailsIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's details page in the system settings. Nothing here throws the declared
     * exceptions; they are declared because SettingPermissonDialog catches them, and Java rejects
     * a catch of a checked exception the call cannot throw.
     */
    public static void openPermissionSettings(Activity activity) throws NoSuchFieldException, IllegalAccessException {
        activity.startActivity(appDetailsIntent(activity));
    }

    /**
     * Opens the usage access settings; the result comes back to the activity under requestCode.
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
    }

    public static void openAccessibilitySettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }

    private static Intent appDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
