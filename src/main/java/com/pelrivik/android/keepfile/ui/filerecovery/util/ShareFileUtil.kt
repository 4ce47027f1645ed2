/*
 * Collects files under a directory tree and makes cached thumbnail files for videos in the trash
 * thumbnail directory. saveVideoThumbnail gets its target from buildFilePath using only the
 * video's file name. The same name therefore always maps to the same thumbnail path, and an
 * existing file there is reused.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Log

import com.blankj.utilcode.util.FileUtils
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.ArrayList

class ShareFileUtil {
    companion object {
        /**
         * Depth-first walk that adds files in listing order, placing each subdirectory's contents
         * where the directory appeared. A leading "." excludes only plain files, so dot-named
         * directories are still walked. A missing, non-directory or unreadable path makes
         * listFiles return null, which yields an empty list.
         */
        fun listFilesRecursive(path: String): ArrayList<File> {
            val children = File(path).listFiles()
            val files: ArrayList<File> = arrayListOf()
            if (children != null) {
                for (file in ArrayList(children.asList())) {
                    if (file.isDirectory) {
                        files.addAll(listFilesRecursive(file.absolutePath))
                    } else {
                        val name = file.name
                        if (!name.startsWith(".")) {
                            files.add(file)
                        }
                    }
                }
            }
            return files
        }

        @Throws(FileNotFoundException::class)
        fun saveVideoThumbnail(strFilePath: String): String {
            val fileName = FileUtils.getFileName(strFilePath)
            Log.i("savaVideoThumb", " fileName $fileName")
            val saveThumb = buildFilePath(
                fileName,
                "_videoThumb.jpg"
            )
            Log.i("savaVideoThumb", " saveThumb $saveThumb")
            // Generation is skipped when the target exists, so two videos with the same name in
            // different folders share one thumbnail.
            if (!FileUtils.isFileExists(saveThumb)) {
                val bitmap = ThumbnailUtils.createVideoThumbnail(
                    strFilePath,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND
                )
                // When no frame can be extracted the bitmap is null, nothing is written, and the
                // path is still returned, so callers can't assume the file exists.
                if (bitmap != null) {
                    // use closes the stream even if compress throws; FileOutputStream throws
                    // FileNotFoundException when the target can't be opened, for example if its
                    // directory doesn't exist.
                    FileOutputStream(File(saveThumb)).use { fos ->
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    }
                }
            }
            return saveThumb
        }

        fun buildFilePath(fileName: String, fileExtension: String): String {
            var tempFileName = fileName
            // Names longer than 200 bytes are cut at a character boundary to at most 200 bytes. With the 15-byte
            // "_videoThumb.jpg" suffix, the result is at most 215 bytes.
            if (tempFileName.toByteArray().size > 200) {
                // linux 下文件名称限制在不能超过255,把文件名改短一点
                while (tempFileName.toByteArray().size > 200) {
                    // Drops one whole code point per pass, so a surrogate pair is never split; a
                    // 210-byte name of 3-byte characters loses four of them to reach 198 bytes.
                    tempFileName = tempFileName.substring(0, tempFileName.offsetByCodePoints(tempFileName.length, -1))
                }
            }
            // The directory constant is prefixed as is, so it must already end with a separator.
            return PathConstants.trashThumbDir + tempFileName + fileExtension
        }
    }
}
