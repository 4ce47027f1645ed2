/*
 * Builds a zip archive at dstPath with zip4j, adding each given file or folder with DEFLATE at
 * normal level. Folders go through addFolder and plain files through addFile. The first exception
 * stops the loop and is reported to the listener with code 4, and the method then returns false.
 */
package com.pelrivik.android.keepfile.uitls.compress

import com.pelrivik.android.keepfile.uitls.ALog
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod

class ZipDoCompress(srcPaths: ArrayList<String>, dstPath: String) :
    BaseDoCompress(
        srcPaths,
        dstPath
    ) {
    companion object {
        private val TAG = ZipDoCompress::class.java.simpleName
    }

    override fun compress(zipFiles: ArrayList<File>): Boolean {
        try {
            val zipParameters = ZipParameters()
            zipParameters.compressionMethod = CompressionMethod.DEFLATE
            zipParameters.compressionLevel = CompressionLevel.NORMAL
            // The path need not exist yet; zip4j creates the archive on the first add.
            val archive = ZipFile(dstPath)
            for (zipFile in zipFiles) {
                ALog.infoWithTag(TAG, "zipFile = ${zipFile.name}")
                if (zipFile.isDirectory) {
                    archive.addFolder(zipFile, zipParameters)
                } else {
                    archive.addFile(zipFile, zipParameters)
                }
            }
            return true
        } catch (e: Exception) {
            ALog.logException(e)
            listener?.onError(4)
        }
        return false
    }
}
