/*
 * Holds process-wide lists of image files found for cleaning: all images, screenshots, blurry
 * files and duplicates, plus similar-image groups keyed by string. Callers fill these mutable
 * collections directly. Each size getter sums File.length() over the current contents at call time
 * and formats the byte total through ConvertUtils, so every call reads the disk again.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.utils.ConvertUtils

import java.io.File

object ImageCleanFileCache {
    var similarGroups = HashMap<String, ArrayList<String>>()

    var blurFiles = ArrayList<File>()
    var duplicateFiles = ArrayList<File>()
    var imageFiles = ArrayList<File>()
    var screenshotFiles = ArrayList<File>()

    fun getScreenshotFilesSize(): String {
        var longSize = 0L
        screenshotFiles.forEach {
            // File.length() returns 0 for a file that no longer exists, so deleted entries add
            // nothing to the total.
            longSize += it.length()
        }
        return ConvertUtils.byte2FitMemorySize(longSize, 1)
    }

    fun getBlurFilesSize(): String {
        var longSize = 0L
        blurFiles.forEach {
            longSize += it.length()
        }
        return ConvertUtils.byte2FitMemorySize(longSize, 1)
    }

    fun getImageFilesSize(): String {
        var longSize = 0L
        imageFiles.forEach {
            longSize += it.length()
        }
        return ConvertUtils.byte2FitMemorySize(longSize, 1)
    }

    fun getDuplicateFilesSize(): String {
        var longSize = 0L
        duplicateFiles.forEach {
            longSize += it.length()
        }
        return ConvertUtils.byte2FitMemorySize(longSize, 1)
    }

    /**
     * Returns true only when all five collections are empty. similarGroups counts as non-empty as
     * soon as it has any key, even if that key's list is empty.
     */
    fun isEmpty(): Boolean {
        return imageFiles.isEmpty() && screenshotFiles.isEmpty() && similarGroups.isEmpty()
                && blurFiles.isEmpty() && duplicateFiles.isEmpty()
    }
}
