package com.pelrivik.android.base.utils;

import android.os.Environment;
import android.os.StatFs;

import com.pelrivik.android.base.utils.model.StorageSize;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Storage sizes in B/KB/MB/GB (base 1024) and the size of the shared external storage.
 */
public class StorageUtil {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * Total, free and used bytes of a storage volume, with its root directory.
     */
    public static class StorageInfo {
        public File root;
        public long totalSize;
        public long freeSize;
        public long usedSize;
    }

    /**
     * The unit is the largest one the size reaches; the value is not rounded. Sizes of 0 or less
     * give 0 B.
     */
    public static StorageSize convertStorageSize(long size) {
        StorageSize storageSize = new StorageSize();
        if (size >= GB) {
            storageSize.value = (double) size / GB;
            storageSize.unit = "GB";
        } else if (size >= MB) {
            storageSize.value = (double) size / MB;
            storageSize.unit = "MB";
        } else if (size >= KB) {
            storageSize.value = (double) size / KB;
            storageSize.unit = "KB";
        } else {
            storageSize.value = Math.max(size, 0);
            storageSize.unit = "B";
        }
        return storageSize;
    }

    /**
     * Value with up to two decimals followed by the unit: "1.5MB", "512B".
     */
    public static String formatStorageSize(long size) {
        StorageSize storageSize = convertStorageSize(size);
        return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ENGLISH)).format(storageSize.value)
                + storageSize.unit;
    }

    /**
     * The shared external storage (the phone storage on devices without an SD card).
     */
    @SuppressWarnings("deprecation")
    public static StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        info.root = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(info.root.getPath());
        info.totalSize = statFs.getTotalBytes();
        info.freeSize = statFs.getAvailableBytes();
        info.usedSize = info.totalSize - info.freeSize;
        return info;
    }

    public static String getPath(File root) {
        return root.getAbsolutePath();
    }

    /**
     * Stores the size of the last trash scan where the home screen and the clean notification
     * read it.
     */
    public static void updateTrashSize(long size) {
        SPHelper.getInstance().putLong("scan_result_size", size);
    }
}
