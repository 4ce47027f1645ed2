/*
 * Checks runtime permissions, where hasAllPermissions stops at the first permission that
 * hasPermission reports as not granted. An empty permission list counts as all granted.
 */
package com.syvitia.libs.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PermissionsHelper {
    public static boolean hasAllPermissions(Context context, String... permissions) {
        for(String p: permissions) {
            if(!PermissionsHelper.hasPermission(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null context, or an exception that leaves result at PERMISSION_DENIED, counts as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        if(context == null) {
            return false;
        }
        int result = PackageManager.PERMISSION_DENIED; //默认为没有
        try {
            // From API 26 ContextCompat's check is used; older versions use PermissionChecker,
            // which also takes app-op restrictions into account.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = ContextCompat.checkSelfPermission(context, permission);
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == PackageManager.PERMISSION_GRANTED ;
    }
}
