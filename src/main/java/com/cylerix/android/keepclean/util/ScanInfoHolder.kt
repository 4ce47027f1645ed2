/*
 * Caches image, install-package and large-file scan totals in SPHelper, each save writing a size,
 * a count and the current time under its own keys. Image totals can be reduced after deletions.
 */
package com.cylerix.android.keepclean.util

import com.pelrivik.android.base.utils.SPHelper

/**
 * 缓存扫描结果
 */
object ScanInfoHolder {

    //缓存图片扫描结果
    fun saveImageScanResult(size: Long, count: Int) {
        SPHelper.getInstance().putLong("img_total_size", size)
        SPHelper.getInstance().putInt("img_count", count)
        SPHelper.getInstance().putLong("img_scan_time", System.currentTimeMillis())
    }

    //移除图片扫描结果
    fun removeImageScanResult(size: Long, count: Int) {
        // Subtracts only when neither total would go negative: a count of 10 with size 500, minus
        // 3 and 200, stores 7 and 300 with a fresh time. With no saved count, the default of -1
        // blocks any change.
        if (getImageCount() - count >= 0 && getImageTotalSize() - size >= 0L) {
            saveImageScanResult(getImageTotalSize() - size, getImageCount() - count)
        }

    }

    //获取图片扫描到的总数
    fun getImageCount(): Int {
        return SPHelper.getInstance().getInt("img_count", -1)
    }

    //获取图片扫描到的总大小
    fun getImageTotalSize(): Long {
        return SPHelper.getInstance().getLong("img_total_size", 0)
    }

    //缓存安装包扫描结果
    fun saveInstallAppScanResult(size: Long, count: Int) {
        SPHelper.getInstance().putLong("install_app_total_size", size)
        SPHelper.getInstance().putInt("install_app_count", count)
        SPHelper.getInstance()
            .putLong("install_app_scan_time", System.currentTimeMillis())
    }

    //安装包扫描结果是否过期
    fun isInstallAppScanExpired(): Boolean {
        val time =
            SPHelper.getInstance()
                .getLong("install_app_scan_time", 0)
        // Results older than 259200000 ms, that is 72 hours, are expired; a never-written time of
        // 0 is always expired.
        return System.currentTimeMillis() - time > 259200000L
    }

    //缓存大文件扫描结果
    fun saveLargeFilesScanResult(size: Long, count: Int) {
        SPHelper.getInstance().putLong("large_files_total_size", size)
        SPHelper.getInstance().putInt("large_files_count", count)
        SPHelper.getInstance()
            .putLong("large_files_scan_time", System.currentTimeMillis())
    }

    //获取大文件扫描到的总大小
    fun getLargeFilesTotalSize(): Long {
        return SPHelper.getInstance()
            .getLong("large_files_total_size", 0)
    }

}
