/*
 * Holds the external storage root and converts paths under it into tree URIs of the primary
 * external storage documents provider. It also checks whether a read grant on the Android/data
 * tree has been persisted.
 */
package com.cylerix.android.keepclean.util.saf;

import android.content.Context;
import android.content.UriPermission;
import android.os.Environment;

import java.util.List;

public class SafUtils {
    public static String storageRoot = Environment.getExternalStorageDirectory().getPath() + "/";
    // 需要检查权限的目录
    public static String dataTreeUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";
    // 是否有读权限
    public static boolean hasPersistedPermission(Context context){
        List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
        // Only an exact string match on dataTreeUri counts; a grant on a parent or child tree does
        // not.
        for(UriPermission perm : permissions){
            if(perm.isReadPermission() && perm.getUri().toString().equals(dataTreeUri)){
                return true;
            }
        }

        return false;
    }

    // 把路径转换为树 uri
    public static String toTreeUri(String path) {
        String uri = "content://com.android.externalstorage.documents/tree/primary%3A";
        // For example, storageRoot + "Android/data" becomes "Android%2Fdata", so the result equals
        // dataTreeUri.
        path = path.replace(storageRoot, "");
        path = path.replace("/", "%2F");
        uri = uri + path;
        return uri;
    }

}
