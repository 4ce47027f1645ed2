/*
 * Reports whether the app may use shared storage. On Android 11 (API 30) and later this requires
 * all-files access; on earlier versions it requires both legacy read and write storage
 * permissions.
 */
package com.pelrivik.android.keepfile.uitls.permission;

import android.os.Build;
import android.os.Environment;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.PermissionsHelper;

public class PermissionHelper {
    public static boolean hasStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }

            return PermissionsHelper.hasPermissions(BaseApp.getInstance().getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE");
        } catch (Exception e) {
        }
        // This line is reached only when a check threw, and that failure counts as not granted.
        return false;
    }

}
