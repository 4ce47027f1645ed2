/*
 * Extracts a 7z archive into dstPath through Z7Extractor and turns its callbacks into listener
 * progress, completion and error events. If the destination already exists, the first extract()
 * call raises onCover and returns. A later call, guided by isOverwrite, either skips extraction or
 * deletes the destination and extracts again. The outcome of an extraction arrives through the
 * listener, not through the return value.
 */
package com.pelrivik.android.keepfile.uitls.compress

import com.blankj.utilcode.util.FileUtils
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.uitls.ALog
import java.io.File

/**
 * 7Z解压缩类
 */

class SevenZipDeCompress(filePath: String?, targetDirPath: String?):
    BaseDeCompress(filePath, targetDirPath) {

    companion object {
        private val logTag = SevenZipDeCompress::class.java.simpleName
    }

    private var totalFiles = 0
    /**
     * Starts at 1 because each onProgress call counts as one more finished entry: with 4 entries
     * the first call reports 25 and next 50.
     */
    private var currentFileIndex = 1
    private var coverPending = false

    init {
        isSuccess = true
        reserved = false
    }

    override fun extract(): Boolean {
        // The conflict check covers the whole destination directory rather than each entry.
        val dstFile = File(dstPath!!)
        if (dstFile.exists()) {
            // The first call with an existing destination asks via onCover, passing true, and
            // stops. A later call clears the flag and applies isOverwrite.
            if (!coverPending) {
                coverPending = true
                ALog.warnWithTag(logTag, "onCover name=$dstPath")
                listener?.onCover(dstFile.absolutePath,true)
                return false
            }
            coverPending = false
            if (!isOverwrite) {
                ALog.warnWithTag(logTag, "file alert skip name=$dstPath")
                // Declining to overwrite returns true without extracting and without calling
                // onComplete.
                return true
            }
            ALog.warnWithTag(logTag, "file alert cover name=$dstPath")
            // The old destination is deleted and its path passed to MediaStoreModule.scanPaths
            // before extracting again.
            FileUtils.delete(dstPath)
            MediaStoreModule.scanPaths(dstPath)
            extractFiles()
        } else {
            extractFiles()
        }
        // The extraction result comes through onComplete or onError, not this value.
        return false
    }



    private fun extractFiles() {
        Z7Extractor.extractFile(srcPath, dstPath, object: IExtractCallback {

            override fun onGetFileNum(fileNum: Int) {
                totalFiles = fileNum
                // A count of 0 suppresses all progress reports, so reportProgress never divides by
                // a zero total.
                if (totalFiles > 0) {
                    reportProgress(0, totalFiles)
                }
            }

            override fun onProgress(name: String?, size: Long) {
                if (totalFiles > 0) {
                    ALog.warnWithTag(logTag, "file name=$name")
                    reportProgress(currentFileIndex, totalFiles)
                }
                currentFileIndex++
            }

            override fun onSucceed() {
                ALog.infoWithTag(logTag, "onComplete $dstPath")
                listener?.onComplete(dstPath!!)
            }

            override fun onStart() {

            }

            override fun onError(errorCode: Int, message: String?) {
                ALog.errorWithTag(logTag, "onError errorCode=$errorCode message=$message")
                // Library code 4 becomes listener code 3, the code the RAR path uses for
                // unsupported archives; every other code becomes 5.
                listener?.onError(if(errorCode == 4) {
                    3
                } else {
                    5
                })
            }

        })
    }


    /**
     * 通知解压进度
     * @param currentIndex 当前索引
     * @param count 需要解压文件总数
     */

    private fun reportProgress(currentIndex: Int, count: Int) {
        var currentProgress = (currentIndex / count.toFloat() * 100).toInt()
        var nextProgress = 100
        if (currentProgress < 100) {
            nextProgress = ((currentIndex + 1) / count.toFloat() * 100).toInt()
        }
        ALog.infoWithTag(logTag,
            "onProgress current=$currentIndex, total=$count, percent=$currentProgress, nextPercent=$nextProgress")
        listener?.onProgress(currentProgress, nextProgress)
    }
}
