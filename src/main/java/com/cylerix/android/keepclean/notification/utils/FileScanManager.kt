/*
 * Estimates how much storage installed apps, DCIM images, and media-store videos and audio take
 * up. scanStorage runs four private scans in a fixed order. Each scan writes its total into one
 * object-wide size field, and scanStorage then copies those fields into a new UseSDcardInfo.
 * Because the fields persist between calls, a scan that fails before its final assignment leaves
 * the value from the previous call in place.
 */
package com.cylerix.android.keepclean.notification.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.text.TextUtils
import com.cylerix.android.keepclean.constants.FileConstants
import com.cylerix.android.keepclean.util.getMissingUsagePermissionsAlt
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareFileUtil
import java.io.File

object FileScanManager {

    private val TAG = javaClass.name


    private var apkSize: Long = 0
    private var videoSize: Long = 0
    private var audioSize: Long = 0
    private var imageSize: Long = 0

    /**
     * Result holder that scanStorage fills from the object's size fields; all values are byte
     * counts.
     */
    class UseSDcardInfo {
        var apkSize: Long = 0
        var videoSize: Long = 0
        var imageSize: Long = 0

        // 音频大小不保存
        fun setAudioSize(audioSize: Long) {
        }
    }

    /**
     * How app size is measured depends on whether getMissingUsagePermissionsAlt reports anything
     * missing. With nothing missing, system apps are skipped and each remaining app adds cache +
     * data + app size, for example 10 + 20 + 30 = 60. Otherwise every package adds the length of
     * its sourceDir file, and the external data directory is added on top.
     */
    private fun scanInstalledApks(context: Context) {
        L.logError(TAG, "scanAPKsInstalled开始")
        val missingPermissions = getMissingUsagePermissionsAlt(context)
        val noUsagePermissionMissing = missingPermissions.isEmpty()
        var apkSizeSum: Long = 0
        // Any throwable ends the package loop, but the sum collected so far is still stored below.
        try {
            val infos = context.packageManager?.getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES
            )
            if (null != infos) {
                for (pInfo in infos) {
                    val flags = pInfo.applicationInfo.flags
                    val srcPath = pInfo.applicationInfo.sourceDir
                    // Packages without a source path contribute nothing in either mode.
                    if (TextUtils.isEmpty(srcPath)) {
                        continue
                    }

                    var currentCacheSize = 0L
                    if (noUsagePermissionMissing) {
                        if (flags and ApplicationInfo.FLAG_SYSTEM > 0) {
                            // 系统应用
                            // 不加缓存 文件夹等文件大小
                            continue
                        }
                        val storageInfo = DeviceUtils.getAppStorageInfo(context, pInfo.packageName)
                        currentCacheSize = storageInfo.cacheSize + storageInfo.dataSize
                        currentCacheSize += storageInfo.appSize
                    } else {
                        val srcFile = File(srcPath)
                        currentCacheSize = srcFile.length()
                    }
                    apkSizeSum += currentCacheSize
                }
            }
        } catch (e: Throwable) {
            // InstalledCacheSize失败目前不做处理
        }
        // Runs outside the try, so the external data size is added even if listing packages
        // failed.
        if (missingPermissions.isNotEmpty()) {
            val externalDdata = File(Constants.externalDataPath)
            val allSize = calcDirSize(externalDdata)
            apkSizeSum += allSize
        }
        L.logError(TAG, "scanAPKsInstalled结束,值为:$apkSizeSum")
        apkSize = apkSizeSum
    }

    private fun scanAudios(context: Context) {
        L.logError(TAG, "scanVideoes开始")
        try {
            // sum starts at zero on every call, so each scan replaces the previous total rather
            // than adding to it.
            var sum: Long = 0
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // Each row's DATA column is read as a file path and measured on disk, not through a
            // size column.
            val cursor = context.contentResolver?.query(uri, null, null, null, MediaStore.Video.Media.DATE_MODIFIED)
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    if (TextUtils.isEmpty(path)) {
                        continue
                    }
                    val file = File(path)
                    // File.length() is 0 for missing files, so rows pointing to deleted files are
                    // skipped here.
                    if (file.length() == 0L) continue
                    sum += file.length()
                }
                } finally {
                    cursor.close()
                }
            }
            audioSize = sum
            L.logError(TAG, "scanAudioes结束,值为:$audioSize")
        } catch (e: Throwable) {
            // 不做处理
        }
    }

    /**
     * Not wrapped in a try, so an exception from listing or measuring propagates out of
     * scanStorage.
     */
    private fun scanImages(context: Context) {
        L.logError(TAG, "scanImages开始")
        var sum: Long = 0

        val iterable = ShareFileUtil.listFilesRecursive(FileConstants.dcimPath)
        val imageList = ArrayList<String>()
        for (file in iterable) {

            // The suffix match is case-sensitive, so "a.JPG" is not counted.
            if (file.name.endsWith(".jpg") || file.name.endsWith(".png")) {
                imageList.add(file.absolutePath)
            }
        }

        for (item in imageList) {
            val file = File(item)
            sum += file.length()
        }
        imageSize = sum
        L.logError(TAG, "scanImages结束,值为:$imageSize")
    }

    private fun scanVideos(context: Context) {
        L.logError(TAG, "scanVideoes开始")
        try {
            // Same approach as the audio scan, using the video content URI.
            var sum: Long = 0
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val cursor = context.contentResolver?.query(uri, null, null, null, MediaStore.Video.Media.DATE_MODIFIED)
            if (cursor != null) {
                try {
                while (cursor.moveToNext()) {//循环得到视频文件
                    val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                    if (TextUtils.isEmpty(path)) {
                        continue
                    }
                    val file = File(path)
                    if (file.length() == 0L) continue
                    sum += file.length()
                }
                } finally {
                    cursor.close()
                }
            }
            // Assigned only after the whole cursor has been read, so a failure keeps the previous
            // videoSize.
            videoSize = sum
            L.logError(TAG, "scanVideoes结束,值为:$videoSize")
        } catch (e: Throwable) {
            // 不做处理
        }
    }


    /**
     * @return 返回手机内应用、图片、视频的大小
     */
    fun scanStorage(context: Context): UseSDcardInfo {
        // Elapsed time covers all four scans; it is logged only and not returned.
        val startTime = System.currentTimeMillis()

        // The scans run synchronously on the caller's thread, one after another.
        scanInstalledApks(context)
        scanImages(context)
        scanVideos(context)
        scanAudios(context)

        val endTime = System.currentTimeMillis()
        L.logError(TAG, "扫描一共耗时" + (endTime - startTime) + "毫秒")

        val result = UseSDcardInfo()
        result.apkSize = apkSize
        result.videoSize = videoSize
        result.imageSize = imageSize
        result.setAudioSize(audioSize)
        return result
    }

    /**
     * Recursive byte total of every file below f. listFiles() returns null for non-directories and
     * unreadable directories, which count as 0. A throwable is printed, and the partial sum is
     * returned.
     */
    private fun calcDirSize(f: File): Long {
        var dirSize: Long = 0
        try {
            val files = f.listFiles()
            if (files != null) {
                for (i in files.indices) {
                    // 判断是否为文件夹
                    if (files[i].isDirectory) {
                        dirSize += calcDirSize(files[i])
                    } else {
                        // 如果是文件则直接累加文件大小
                        dirSize += files[i].length()
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return dirSize
    }
}
