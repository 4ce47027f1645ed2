/*
 * Picks a decompressor by file extension, ignoring case (.zip, .rar, .7z), and uses ZipDoCompress
 * for compression. It also holds the extension checks that BaseDeCompress uses.
 */
package com.pelrivik.android.keepfile.uitls.compress

import android.text.TextUtils

object CompressManager {
    private val supportedExtensions = setOf(".zip", ".rar", ".7z")

    fun createDeCompress(srcFile: String?, dstDir: String?): BaseDeCompress? {
        // A null or empty path, or any other extension, yields null, so callers have to handle a
        // missing decompressor.
        if (!TextUtils.isEmpty(srcFile)) {
            if (srcFile!!.endsWith(".zip", true)) {
                return ZipDeCompress(srcFile, dstDir)
            }
            if (srcFile.endsWith(".rar", true)) {
                return RarDeCompress(srcFile, dstDir)
            }
            if (srcFile.endsWith(".7z", true)) {
                return SevenZipDeCompress(srcFile, dstDir)
            }
        }
        return null
    }

    fun isZip(srcPath: String?): Boolean {
        return srcPath != null && srcPath.endsWith(".zip", true)
    }

    fun isSupportedArchive(srcPath: String?): Boolean {
        return supportedExtensions.any { srcPath != null && srcPath.endsWith(it, true) }
    }

    fun createDoCompress(srcFiles: ArrayList<String>, dstFile: String): BaseDoCompress {
        return ZipDoCompress(srcFiles, dstFile)
    }

    /**
     * @param fileName test.mp3
     * @return mp3
     */
    fun getExtension(fileName: String): String {
        // With no dot, lastIndexOf gives -1, so the whole name is returned: "README" yields
        // "README".
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length)
    }
}
