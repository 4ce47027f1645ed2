/*
 * Extracts a zip archive into dstPath with zip4j, one entry at a time, and can stop partway and
 * resume. Before opening the archive it picks the charset for entry names by test-reading the file
 * with ZipInputStream. extract then walks the headers from resumeIndex, rejects entries that
 * resolve outside the destination and reports progress after each one. When an entry's file
 * already exists and prompting is on, extract calls onCover and returns false, and the next call
 * covers or skips that entry according to isOverwrite and carries on. Every failure is reported
 * through listener.onError with code 5.
 */
package com.pelrivik.android.keepfile.uitls.compress

import com.pelrivik.android.keepfile.uitls.ALog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.ZipInputStream
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.FileHeader

class ZipDeCompress(srcPath: String?, dstPath: String?) :
    BaseDeCompress(
        srcPath,
        dstPath
    ) {
    /**
     * Index of the next header to handle; it is kept across extract calls so that a call which
     * stops for a cover prompt starts again at the same entry.
     */
    private var resumeIndex = 0
    /**
     * True from the onCover prompt for an existing file until the next visit to that entry, which
     * then applies isOverwrite instead of prompting again.
     */
    private var onCovering = false

    companion object {
        private val TAG = ZipDeCompress::class.java.simpleName
    }

    init {
        // Defaults are to skip existing files rather than replace them, and to prompt the listener
        // before deciding on each one.
        isOverwrite = false
        isEnabled = true
    }

    /**
     * Returns UTF-8 whenever the test read in isUtf8 succeeds, whatever charset holds; otherwise
     * it returns the charset field by name, or GBK when that field is null. An unknown name throws
     * here, and extract's catch turns that into error 5.
     */
    private fun findCharset(): Charset {
        return if (isUtf8()) {
            if (charset != null) Charset.forName("UTF-8") else Charset.forName("UTF-8")
        } else {
            if (charset != null) Charset.forName(charset) else Charset.forName(
                "GBK"
            )
        }
    }

    // Reads every entry with ZipInputStream, which decodes entry names as UTF-8
    private fun isUtf8(): Boolean {
        val start = System.currentTimeMillis()
        var fileInputStream: FileInputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        var zipInputStream: ZipInputStream? = null
        return try {
            fileInputStream = FileInputStream(File(srcPath!!))
            bufferedInputStream = BufferedInputStream(fileInputStream)
            zipInputStream = ZipInputStream(bufferedInputStream)
            while (zipInputStream.nextEntry != null);
            val end = System.currentTimeMillis()
            ALog.infoWithTag(
                TAG,
                "isUtf8 filepath=$srcPath costTime=${end - start}"
            )
            true
        } catch (e: Exception) {
            val end = System.currentTimeMillis()
            ALog.errorWithTag(
                TAG,
                "is Not Utf8 filepath=$srcPath costTime=${end - start}"
            )
            ALog.logException(e)
            false
        } finally {
            // Closing the ZipInputStream also closes the streams beneath it, so the two later
            // closes find them already closed.
            try {
                zipInputStream?.close()
                bufferedInputStream?.close()
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun extract(): Boolean {
        return try {
            val zipFile = ZipFile(srcPath)
            // Set before isValidZipFile and fileHeaders, which read the central directory and
            // decode entry names with this charset.
            zipFile.charset = findCharset()
            if (!zipFile.isValidZipFile) {
                ALog.errorWithTag(TAG, "Not Valid Zip File $srcPath")
                listener?.onError(5)
                false
            } else {
                if (zipFile.isEncrypted) {
                    // An encrypted archive with no password fails at once with code 5.
                    if (password == null) {
                        ALog.errorWithTag(TAG, "isEncrypted $srcPath")
                        listener?.onError(5)
                        return false
                    } else {
                        zipFile.setPassword(password!!.toCharArray())
                    }
                }
                val headers: List<FileHeader> = zipFile.fileHeaders
                val total = headers.size
                var extractIndex = resumeIndex
                // Reports the starting point first, so a resumed call starts from the percentage
                // where the earlier call stopped.
                onProgress(extractIndex, total)
                while (extractIndex < total) {
                    val header = headers[extractIndex]
                    val fileName = header.fileName
                    ALog.warnWithTag(TAG, "file name=$fileName")
                    // Joined by plain string concatenation: dstPath "/sd/out/" with entry
                    // "a/b.txt" gives /sd/out/a/b.txt.
                    val targetFile = File(dstPath + fileName)
                    // A name such as ../x resolves above dstPath and ends the whole extraction
                    // before anything is written for it.
                    if (!isInsideDst(targetFile)) {
                        ALog.errorWithTag(TAG, "file outside destination name=$fileName")
                        listener?.onError(5)
                        return false
                    }
                    if (targetFile.exists()) {
                        // An entry whose kind differs from what is on disk, a directory entry over
                        // a file or a file entry over a directory, aborts the extraction.
                        if (header.isDirectory && targetFile.isFile
                            || !header.isDirectory && targetFile.isDirectory
                        ) {
                            ALog.errorWithTag(TAG, "file exist name=$fileName")
                            listener?.onError(5)
                            return false
                        }
                        // Existing directories need no work; only file entries go through the
                        // cover-or-skip choice.
                        if (!header.isDirectory) {
                            if (isEnabled) {
                                // Returns without advancing resumeIndex, so the same entry is
                                // revisited on the next call.
                                if (!onCovering) {
                                    // Stops here and asks the listener; the next call resumes at resumeIndex
                                    onCovering = true
                                    ALog.warnWithTag(TAG, "onCover name=$fileName")
                                    listener?.onCover(targetFile.absolutePath)
                                    return false
                                } else {
                                    if (isOverwrite) {
                                        ALog.warnWithTag(
                                            TAG,
                                            "file alert cover name=$fileName"
                                        )
                                        zipFile.extractFile(header, dstPath)
                                    } else {
                                        ALog.warnWithTag(
                                            TAG,
                                            "file alert skip name=$fileName"
                                        )
                                    }
                                    onCovering = false
                                }
                            } else {
                                // With prompting off, isOverwrite alone decides, and the loop goes
                                // on without returning to the caller.
                                if (isOverwrite) {
                                    ALog.warnWithTag(
                                        TAG,
                                        "file no alert cover name=$fileName"
                                    )
                                    zipFile.extractFile(header, dstPath)
                                } else {
                                    ALog.warnWithTag(
                                        TAG,
                                        "file no alert skip name=$fileName"
                                    )
                                }
                            }
                        }
                    } else {
                        // New entries are always written. Parent directories are created first
                        // because a file entry such as a/b.txt may come before its a/ entry, or
                        // have none.
                        if (header.isDirectory) {
                            targetFile.mkdirs()
                        } else {
                            val parentFile = targetFile.parentFile
                            if (parentFile != null && !parentFile.exists()) {
                                parentFile.mkdirs()
                            }
                            zipFile.extractFile(header, dstPath)
                        }
                    }
                    // resumeIndex advances only after an entry is fully handled, so an exception
                    // partway through an entry leaves it pointing at that entry.
                    extractIndex++
                    resumeIndex = extractIndex
                    onProgress(extractIndex, total)
                }
                // After the last header, resumeIndex equals total, so a further call on the same
                // object skips the loop and returns true.
                return true
            }
        } catch (e: Exception) {
            ALog.logException(e)
            listener?.onError(5)
            false
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The separator suffix
     * keeps a sibling from matching: with base /sd/out, /sd/out/a passes, /sd/outdir/a fails, and
     * /sd/out/../x resolves to /sd/x and fails.
     */
    private fun isInsideDst(target: File): Boolean {
        val base = File(dstPath.toString()).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val path = target.canonicalPath
        return path == base || path.startsWith(prefix)
    }

    private fun onProgress(index: Int, total: Int) {
        val percent: Int
        val nextPercent: Int
        // Gives the percent of entries done and the percent that will be done after the next one.
        // For example, index 1 of 4 gives 25 and 50, and an empty archive gives 100 and 100
        // without dividing by zero.
        percent = if (total == 0) 100 else (index.toFloat() / total * 100).toInt()
        nextPercent = if (percent < 100) {
            ((index + 1).toFloat() / total * 100).toInt()
        } else {
            100
        }
        ALog.infoWithTag(
            TAG,
            "onProgress current=$index, total=$total, percent=$percent, nextPercent=$nextPercent"
        )
        listener?.onProgress(percent, nextPercent)
    }
}
