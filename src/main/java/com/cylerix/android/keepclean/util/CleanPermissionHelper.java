/*
 * Static helpers for the permissions the cleaner relies on: auto-start support, posting
 * notifications and storage access, plus shortcuts into system settings screens.
 * saveAutoStartPermission detects auto-start support once and stores it in preferences, and
 * hasAutoStartPermission reads that stored value back. Notification requests either raise the
 * runtime dialog or go to openNotificationSettings, which tries a vendor screen, then the standard
 * app notification screen, then the app details screen. Storage requests use all-files access
 * through Storage11PermissionCheck on Android 11 and above, and otherwise the read and write
 * runtime permissions through RxPermissions. Either way the result goes to the caller's callback,
 * and a fresh grant starts FileObs watching.
 */
package com.cylerix.android.keepclean.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.PermissionUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.Trace;
import com.pelrivik.android.keepfile.uitls.FileObs;
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper;
import com.pelrivik.android.keepfile.uitls.permission.Storage11PermissionCheck;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ezy.assist.compat.RomUtil;

import io.reactivex.functions.Consumer;

public class CleanPermissionHelper {
    /**
     * Process-wide flag. Only markPermissionRequested sets it and nothing here clears it, so it
     * holds until the process restarts.
     */
    private static boolean permissionRequested = false;

    /**
     * 适配自启动权限管理的手机
     */
    public static void saveAutoStartPermission() {
        boolean has = false;
        // Because && binds tighter than ||, the Vivo OS version check applies only to Vivo
        // devices. MIUI, a Huawei device with the startup manager, or any Oppo device qualify
        // without further checks.
        if (RomUtil.isMiui()
                || isHuaweiAutoStartManagerPresent()
                || DeviceUtils.isVivo() && DeviceUtils.getVivoOsVersion() > 3.1
                || DeviceUtils.isOppo()) {
            has = true;
        }
        // Until this runs, hasAutoStartPermission returns its default of false.
        SPHelper.getInstance().putBoolean("has_auto_start_permission", has);
    }

    private static boolean isHuaweiAutoStartManagerPresent() {
        // All three must hold: a Huawei device, API 26 or higher, and the named startup manager
        // activity reported as available.
        return DeviceUtils.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceUtils.isActivityAvailable(BaseApp.getInstance().getApplication(), "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }

    public static boolean hasAutoStartPermission() {
        return SPHelper.getInstance().getBoolean("has_auto_start_permission", false);
    }

    /**
     * 存储权限
     */
    public static boolean hasStoragePermission() {
        return PermissionHelper.hasStoragePermission();
    }


    public static boolean isPermissionRequested() {
        return permissionRequested;
    }

    public static void markPermissionRequested() {
        permissionRequested = true;
    }

    /**
     * On Android 13 and above, a denied permission whose rationale should not be shown is sent to
     * the settings screen. This includes the case where the permission has never been asked, since
     * the platform returns false for the rationale then. An already granted permission also opens
     * settings. Below Android 13 this always opens settings.
     */
    public static void requestNotificationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                    openNotificationSettings(activity, requestCode);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                }
            } else {
                openNotificationSettings(activity, requestCode);
                return;
            }
        } else openNotificationSettings(activity, requestCode);
    }

    /**
     * 通知授权 如果未授权直接拉起系统权限弹窗
     */
    public static void requestNotificationPermissionSilently(Activity activity, int requestCode) {
        // Acts only on Android 13 and above and only while the permission is denied. There is no
        // settings fallback, and the outcome arrives at the activity's permission result callback
        // under requestCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
            }
        }
    }

    /**
     * 存储权限
     */
    public static void requestStoragePermission(AppCompatActivity mActivity, PermissionUtils.SimpleCallback callback) {
        // When all-files access is already held, this reports a grant at once and does not start
        // FileObs in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    callback.onGranted();
                } else {
                    Storage11PermissionCheck permissionCheck = new Storage11PermissionCheck();
                    // FileObs watching starts only on a grant reported by
                    // Storage11PermissionCheck. The guide callbacks below are deliberately left
                    // empty.
                    permissionCheck.setCallback(new Storage11PermissionCheck.ICallback() {
                        @Override
                        public void onResult(boolean isGranted) {
                            if (isGranted) {
                                FileObs.Companion.startWatching();
                                if (callback != null) {
                                    callback.onGranted();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            }
                        }
                    });
                    permissionCheck.setGuideCallback(new Storage11PermissionCheck.IGuideCallback() {
                        @Override
                        public void onGuideShow() {
                        }

                        @Override
                        public void onGuideDismiss() {
                        }
                    });
                    // Both callbacks are set before the check starts, so no result can arrive
                    // without a receiver.
                    permissionCheck.checkPermission(mActivity);
                }
        } else {
            // Captured before the request so that FileObs starts only when the permission is newly
            // granted, not when it was already held.
            boolean hasPermission = hasStoragePermission();
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            // A leftover fragment with the "RxPermissions" tag is removed first.
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            Fragment rxPermissionsFragment = fragmentManager.findFragmentByTag("RxPermissions");
            if (rxPermissionsFragment != null) {
                fragmentManager.beginTransaction().remove(rxPermissionsFragment).commitAllowingStateLoss();
            }
            if (rxPermissionsFragment != null) {
                // After a removal, the new request waits 300 ms and is dropped if the activity is
                // finishing or destroyed by then.
                BaseApp.postDelayed(() -> {
                    if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                        // requestEachCombined emits one Permission covering both permissions. It
                        // counts as granted only when both are granted, and it carries the
                        // rationale flag when a denied one should show a rationale.
                        new RxPermissions(mActivity).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe((Consumer<Permission>) permission -> {
                                    if (permission.granted) {
                                        if (!hasPermission) {
                                            FileObs.Companion.startWatching();
                                        }
                                        if (callback != null) {
                                            callback.onGranted();
                                        };
                                    } else if (permission.shouldShowRequestPermissionRationale) {
                                        if (callback != null) {
                                            callback.onDenied();
                                        }
                                    } else {
                                        // A denial with no rationale to show opens the app details
                                        // screen and still reports the denial to the caller.
                                        PermissionUtils.launchAppDetailsSettings();
                                        if (callback != null) {
                                            callback.onDenied();
                                        }
                                    }
                                }, (Consumer<Throwable>) throwable -> {
                                    if (callback != null) {
                                        callback.onDenied();
                                    }
                                    throwable.printStackTrace();
                                });
                    }
                }, 300L);
            } else {
                // Same handling as the delayed branch above, run immediately because no old
                // fragment existed.
                new RxPermissions(mActivity).requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe((Consumer<Permission>) permission -> {
                            if (permission.granted) {
                                if (!hasPermission) {
                                    FileObs.Companion.startWatching();
                                }
                                if (callback != null) {
                                    callback.onGranted();
                                };
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            } else {
                                PermissionUtils.launchAppDetailsSettings();
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            }
                        }, (Consumer<Throwable>) throwable -> {
                            if (callback != null) {
                                callback.onDenied();
                            }
                            throwable.printStackTrace();
                        });
            }
        }
    }


    /**
     * 应用设置
     */
    public static void openAppDetailsSettings(Activity activity, int requestCode) throws Exception {
        // Opens this package's details page and delivers the result under requestCode. Unlike
        // openSettings, failures propagate to the caller.
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(localIntent, requestCode);
    }

    /**
     * 跳转系统设置
     */
    public static void openSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Intent resolveExportedActivity(Context context, Intent intent) {
        // Returns the intent only when a default-category activity resolves and is exported.
        // Otherwise it logs which of the two checks failed and returns null.
        ActivityInfo res = intent.resolveActivityInfo(context.getPackageManager(),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (res == null || !res.exported) {
            if (res == null) {
                Log.d("prems", "no activity matched");
            } else {
                Log.d("prems", "has activity but not exported");
            }
            return null;
        }
        return intent;
    }
    /**
     * Tries three screens in order, a Xiaomi notification filter screen on API 21 to 25, then the
     * standard notification settings, then the app details screen. Any Throwable on the way moves
     * to the next fallback.
     */
    private static void openNotificationSettings(Activity activity, int requestCode) {
        try {
            Trace.log("通知权限: openNotificationSetting()");

            Intent localIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (DeviceUtils.isXiaomi()) {
                    ComponentName componentName =
                            new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationFilterActivity");
                    localIntent = new Intent();
                    localIntent.setComponent(componentName);
                    localIntent.putExtra("packageName", activity.getPackageName());//包名
                    localIntent.putExtra("appName", activity.getApplicationInfo().loadLabel(activity.getPackageManager()));//显示名称
                    // The Xiaomi screen is launched only if it resolves and is exported. Otherwise
                    // control falls through to the standard intent below.
                    Intent result = resolveExportedActivity(activity, localIntent);
                    if (result != null) {
                        activity.startActivityForResult(localIntent, requestCode);
                        return;
                    }
                }

            }

            // The package and uid are set under the standard extra key and also under the
            // "app_package" and "app_uid" keys.
            localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            localIntent.putExtra("android.intent.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
            localIntent.putExtra("app_package", activity.getPackageName());
            localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
            activity.startActivityForResult(localIntent, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();

            try {
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(localIntent, requestCode);
            } catch (Throwable tr) {
                tr.printStackTrace();

            }
        }
    }
}
