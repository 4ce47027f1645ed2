/*
 * Computes device storage paths and size constants once, in the static initializer, when the class
 * loads.
 */
package com.pelrivik.android.base.common;

import android.os.Environment;

import com.pelrivik.android.base.utils.DeviceUtils;

public class Constants {
    public static final String userRootPath;
    public static final String externalStoragePath;
    public static final String externalDataPath;
    public static final String dataDirectory;
    public static final int iconSize;
    public static final Integer expireMillis;

    static {
        externalStoragePath = getExternalStoragePath();
        dataDirectory = Environment.getDataDirectory().getPath();
        // For example, a data directory of "/data" gives "/data/user/0/".
        userRootPath = dataDirectory + "/user/0/";
        externalDataPath = externalStoragePath + "/Android/data/";
        String thumbnailDir = externalStoragePath + "/DCIM/.thumbnails";
        iconSize = DeviceUtils.dpToPx(46.0F);
        int mTitleSize = DeviceUtils.dpToPx(24.0F);
        // 3,600,000 milliseconds, which is one hour.
        expireMillis = 3600000;
    }

    /**
     * Any failure yields an empty path, so externalDataPath then becomes "/Android/data/".
     */
    private static String getExternalStoragePath() {
        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
        }
        return "";
    }
}
