/*
 * Extracts a single archive file, with subclasses doing the actual extraction in extract().
 * start() blocks overlapping runs and passes doDecompress to ThreadUtil.execute, so listener
 * callbacks come from inside that task. doDecompress checks the source path, the file, the
 * extension and the free space. It then turns dstPath into a folder named after the archive, calls
 * extract() and reports to OnDeCompressListener.
 */
package com.pelrivik.android.keepfile.uitls.compress

import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.ThreadUtil
import java.io.File

abstract class BaseDeCompress(protected val srcPath: String?, dstPath: String?) {
    protected var dstPath: String? = dstPath
        private set
    var password: String? = null
    /**
     * Charset name for zip entry names; null lets ZipDeCompress pick UTF-8 or GBK.
     */
    var charset: String? = null
    var extractDir: String? = null
        private set
    var isSuccess = false
    /**
     * While true, doDecompress runs the checks, the dstPath rewrite and onStart. It is cleared
     * only after a run reaches extract(), so later start() calls go straight to extraction.
     */
    private var needsValidation = true
    var listener: OnDeCompressListener? = null
        set
    var isOverwrite = false
    var isEnabled = true
    private var running = false

    // Extraction needs at least twice the archive size in free space
    private fun isSpaceAvailable(): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val fsPath = Environment.getExternalStorageDirectory().path
            val avail =
                StatFs(fsPath).availableBytes
            val srcSize = File(srcPath!!).length()
            ALog.warnWithTag(
                logTag,
                "isSpaceAvailable availableBytes=" + avail + " , srcSize*2=" + srcSize * 2
            )
            // The comparison is strict: a 100 MB archive passes only with more than 200 MB free,
            // and exactly 200 MB fails. An unmounted card also returns false, which is reported as
            // error 4.
            return avail > srcSize * 2
        }
        return false
    }

    fun start() {
        // A second call during a run is ignored; the finally below clears the flag even if
        // doDecompress throws.
        if (running) {
            ALog.warnWithTag(logTag, "isRunning")
            return
        }
        running = true
        ThreadUtil.execute {
            try {
                doDecompress()
            } finally {
                running = false
            }
        }
    }

    private fun doDecompress() {
        ALog.infoWithTag(logTag, "compressing")
        // The first failing check stops the run and reports its code: 1 for an empty path, 2 for a
        // missing or non-regular file, 3 for an unsupported extension, 4 for too little space.
        if (TextUtils.isEmpty(srcPath)) {
            ALog.errorWithTag(logTag, "srcPath null")
            if (listener != null) {
                listener!!.onError(1)
            }
            return
        }
        val srcFile = File(srcPath!!)
        if (!srcFile.exists() || !srcFile.isFile) {
            ALog.errorWithTag(logTag, "srcFile Error")
            if (listener != null) {
                listener!!.onError(2)
            }
            return
        }
        if (needsValidation) {
            if (!CompressManager.isSupportedArchive(srcPath)) {
                ALog.errorWithTag(logTag, "srcFile Ext Not Support")
                if (listener != null) {
                    listener!!.onError(3)
                }
                return
            }
            if (!isSpaceAvailable()) {
                ALog.errorWithTag(logTag, "Space Not Available")
                if (listener != null) {
                    listener!!.onError(4)
                }
                return
            }
            // An empty destination falls back to the archive's folder, then gets a separator and a
            // folder named after the archive without its extension, e.g. /sdcard/a/b.zip becomes
            // /sdcard/a/b/.
            if (TextUtils.isEmpty(dstPath)) {
                dstPath = srcFile.parentFile?.path
                ALog.infoWithTag(logTag, "dstPath empty to $dstPath")
            }
            if (!TextUtils.isEmpty(dstPath)) {
                val last = dstPath!![dstPath!!.length - 1]
                if (last != '/' && last != '\\') {
                    dstPath += File.separator
                }
                val name = srcFile.name
                // The extension check above guarantees a dot in the name here.
                val fileName = name.substring(0, name.lastIndexOf("."))
                dstPath += fileName + File.separator
                ALog.infoWithTag(logTag, "dstPath change to $dstPath")
            }
            ALog.infoWithTag(logTag, "onStart")
            if (listener != null) {
                listener!!.onStart()
            }
        }
        // A false result gets no callback from this class; any error report for a failed
        // extraction has to come from the subclass.
        if (extract()) {
            ThreadUtil.sleep(100)
            ALog.infoWithTag(logTag, "onComplete $dstPath")
            if (listener != null) {
                listener!!.onComplete(dstPath!!)
            }
        }
        running = false
        needsValidation = false
    }

    var reserved = false
    abstract fun extract(): Boolean
    interface OnDeCompressListener {
        fun onStart()
        fun onError(code: Int)
        fun onComplete(dstPath: String)
        fun onProgress(current: Int, total: Int)
        fun onCover(path: String, cover: Boolean = false)
    }

    companion object {
        private val logTag = BaseDeCompress::class.java.simpleName
    }
}
