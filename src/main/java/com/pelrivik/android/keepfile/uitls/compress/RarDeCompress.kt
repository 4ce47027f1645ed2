/*
 * Extracts a RAR archive into dstPath one entry at a time and reports progress, overwrite prompts
 * and errors through the listener. fileIndex and coverPending keep their values between extract()
 * calls. When an entry hits an existing file and prompting is enabled, the method returns false
 * mid-archive. The next call resumes at that same entry and applies isOverwrite. Entries that
 * would land outside the target are skipped, and the stream and archive are closed on every exit
 * path.
 */
package com.pelrivik.android.keepfile.uitls.compress

import com.pelrivik.android.keepfile.uitls.ALog
import de.innosystec.unrar.Archive
import de.innosystec.unrar.NativeStorage
import java.io.File
import java.io.FileOutputStream

class RarDeCompress(filePath: String?, targetDirPath: String?):
    BaseDeCompress(filePath, targetDirPath) {

    companion object {
        private val logTag = RarDeCompress::class.java.simpleName
    }
    /**
     * Stays where it is across extract() calls, so a run paused for an overwrite prompt resumes at
     * the same entry instead of restarting.
     */
    private var fileIndex = 0
    /**
     * Set once onCover has been raised for the entry at fileIndex; the next call consumes it for
     * that entry.
     */
    private var coverPending = false

    init {
        isSuccess = false
        reserved = false
    }

    override fun extract(): Boolean {
        var rarFile: Archive? = null
        var os: FileOutputStream? = null
        try {
            rarFile = Archive(NativeStorage(File(srcPath!!)))
            val headers = rarFile.fileHeaders
            // An archive with no headers is treated as unsupported (the log names RAR5) and
            // reported as code 3 before any progress.
            if (headers.size == 0){
                ALog.errorWithTag(logTag, "RAR5 Not Support $srcPath")
                listener?.onError(3)
                return false
            }

            // Reports the starting point: with 4 entries and index 0 this sends 0 and 25. A
            // resumed call repeats its current index.
            reportProgress(fileIndex, headers.size)
            while (fileIndex < headers.size) {
                val localHeader = headers[fileIndex]
                // Backslashes become "/", so "docs\a.txt" turns into "docs/a.txt" before it is
                // appended to dstPath.
                val fileName = if (localHeader.isUnicode) {
                    localHeader.fileNameW.trim()
                } else {
                    localHeader.fileNameString.trim()
                }.replace("\\\\".toRegex(), "/")
                ALog.warnWithTag(logTag, "file name=$fileName")
                val file = File(dstPath + fileName)
                // An entry whose canonical path escapes the target, such as "../x", is skipped but
                // still counted, so progress still reaches 100.
                if (!isInsideTarget(file)) {
                    ALog.warnWithTag(logTag, "file outside target skip name=$fileName")
                    fileIndex++
                    reportProgress(fileIndex, headers.size)
                    continue
                }
                if (file.exists()) {
                    // A directory entry over an existing file, or a file entry over an existing
                    // directory, can't be settled by overwriting, so extraction fails with code 5.
                    if (localHeader.isDirectory && file.isFile || !localHeader.isDirectory && file.isDirectory) {
                        ALog.errorWithTag(logTag, "file exist name=$fileName")
                        listener?.onError(5)
                        return false
                    }
                    // Existing directories need no work for directory entries; only file entries
                    // reach the overwrite choice.
                    if (!localHeader.isDirectory) {
                        if (isEnabled) {
                            // First visit: ask the listener and stop without advancing fileIndex.
                            // A later call reaches the else branch for this same entry.
                            if (!coverPending) {
                                coverPending = true
                                ALog.warnWithTag(logTag, "onCover name=$fileName")
                                listener?.onCover(file.absolutePath)
                                return false
                            } else {
                                if (isOverwrite) {
                                    ALog.warnWithTag(logTag, "file alert cover name=$fileName")
                                    os = FileOutputStream(file)
                                    rarFile.extractFile(localHeader, os)
                                    os.flush()
                                    os.close()
                                } else {
                                    ALog.warnWithTag(logTag, "file alert skip name=$fileName")
                                }
                                // Clearing the flag makes the next existing file prompt again, so
                                // each conflict is asked about separately.
                                coverPending = false
                            }
                        } else {
                            if (isOverwrite) {
                                ALog.warnWithTag(logTag, "file no alert cover name=$fileName")
                                os = FileOutputStream(file)
                                rarFile.extractFile(localHeader, os)
                                os.flush()
                                os.close()
                            } else {
                                ALog.warnWithTag(logTag, "file no alert skip name=$fileName")
                            }
                        }
                    }
                } else {
                    if (localHeader.isDirectory) {
                        file.mkdirs()
                    } else {
                        // Missing parent folders are created here in case no directory entry has
                        // already made them.
                        val parentFile = file.parentFile
                        if (parentFile != null && !parentFile.exists()) {
                            parentFile.mkdirs()
                        }
                        os = FileOutputStream(file)
                        rarFile.extractFile(localHeader, os)
                        os.flush()
                        os.close()
                    }
                }
                fileIndex++
                reportProgress(fileIndex, headers.size)
            }
            return true
        } catch (e: Exception) {
            ALog.logException(e)
            listener?.onError(5)
        } finally {
            // Also closes a stream left open when an exception hit between opening and closing it.
            try {
                os?.flush()
                os?.close()
            } catch (e: Exception) {
                ALog.logException(e)
            }
            try {
                rarFile?.close()
            } catch (e: Exception) {
                ALog.logException(e)
            }
        }

        return false
    }

    private fun isInsideTarget(file: File): Boolean {
        // Both paths are canonicalized so "." and ".." are resolved first. The trailing separator
        // stops "/out/data2/x" from matching base "/out/data".
        val base = File(dstPath ?: "").canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val target = file.canonicalPath
        return target == base || target.startsWith(prefix)
    }

    /**
     * 通知解压进度
     * @param currentIndex 当前索引
     * @param count 需要解压文件总数
     */

    private fun reportProgress(currentIndex: Int, count: Int) {
        // The percentage is truncated: index 1 of 3 gives 33 with next 66. At 3 of 3 the current
        // value is 100 and next stays 100. count is never 0 here, because empty archives return
        // earlier.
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
