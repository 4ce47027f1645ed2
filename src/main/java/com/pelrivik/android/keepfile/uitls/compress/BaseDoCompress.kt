/*
 * Packs a list of files and folders into one archive at dstPath, with subclasses writing it in
 * compress(). start() queues doCompress through ThreadUtil.execute and starts a timed 0 to 98
 * animation on the calling thread, whose values go to onProgress while compression runs.
 * doCompress checks the sources, the destination and the free space before calling compress().
 * running and reportProgress are volatile because both the task and the animator read them.
 */
package com.pelrivik.android.keepfile.uitls.compress

import android.animation.ValueAnimator
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.ThreadUtil
import java.io.File

abstract class BaseDoCompress(private val srcPaths: ArrayList<String>, var dstPath: String) {
    var listener: OnDoCompressListener? = null
    @Volatile
    private var running = false
    @Volatile
    private var reportProgress = false
    private fun startProgressAnimation() {
        // The animation is linear over 5000 ms, so the percent rises about 20 per second. It then
        // holds at 98 until completion sends 100.
        val progressAnimator = ValueAnimator.ofInt(0, 98)
        progressAnimator.addUpdateListener { animation: ValueAnimator -> onAnimationUpdate(animation) }
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.duration = 5000
        progressAnimator.start()
    }

    fun start() {
        if (running) {
            ALog.warnWithTag(logTag, "isRunning")
            return
        }
        running = true
        // The animator starts right after the task is queued, before validation. Its ticks are
        // dropped until reportProgress is set, and it cancels itself once running goes false.
        ThreadUtil.execute { doCompress() }
        startProgressAnimation()
    }

    private fun doCompress() {
        ALog.infoWithTag(logTag, "compressing")
        // Error codes: 1 when a source path is missing, checked in list order; 2 when dstPath is
        // empty or already exists; 3 when space is short, passing the shortfall.
        val files = arrayListOf<File>()
        for (path in srcPaths) {
            val file = File(path)
            if (!file.exists()) {
                ALog.errorWithTag(logTag, "srcFile Not Exist $path")
                if (listener != null) {
                    listener!!.onError(1)
                }
                running = false
                return
            }
            files.add(file)
        }
        if (TextUtils.isEmpty(dstPath) || File(dstPath).exists()) {
            ALog.errorWithTag(logTag, "dstFile Exist $dstPath")
            if (listener != null) {
                listener!!.onError(2)
            }
            running = false
            return
        }
        val dstFile = File(dstPath)
        // This creates only the parent folders; the archive file itself is left to compress().
        val dstDir = dstFile.parentFile
        dstDir?.mkdirs()
        val needSpace = getNeedSpace(files)
        // A positive value is the shortfall in bytes: 300 bytes of sources with 200 free gives 100
        // and error 3. Zero or a negative value means there is room.
        if (needSpace > 0) {
            ALog.errorWithTag(logTag, "Space Not Available needSpace=$needSpace")
            if (listener != null) {
                listener!!.onError(3, needSpace)
            }
            running = false
            return
        }
        ALog.infoWithTag(logTag, "onStart")
        if (listener != null) {
            listener!!.onStart()
        }
        reportProgress = true
        if (compress(files)) {
            // Clearing this first stops a late animator tick from sending a value below 100 after
            // the final onProgress(100).
            reportProgress = false
            ALog.warnWithTag(logTag, "onComplete percent=100")
            if (listener != null) {
                listener!!.onProgress(100)
            }
            ThreadUtil.sleep(100)
            ALog.infoWithTag(logTag, "onComplete $dstPath")
            if (listener != null) {
                listener!!.onComplete(dstPath)
            }
        }
        // If compress() fails, reportProgress stays true, but clearing running makes the next
        // animator tick cancel the animation.
        running = false
    }

    /**
     * Adds up regular file lengths recursively. A missing path, or a directory whose listFiles
     * returns null, counts as 0.
     */
    private fun computeSize(file: File): Long {
        var size: Long = 0
        if (file.exists()) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if (files != null) {
                    for (childFile in files) {
                        size += if (childFile.isFile) {
                            childFile.length()
                        } else {
                            computeSize(childFile)
                        }
                    }
                }
            } else if (file.isFile) {
                size = file.length()
            }
        }
        return size
    }

    private fun getNeedSpace(files: ArrayList<File>): Long {
        // When external storage is not mounted this returns 0, which doCompress treats as enough
        // space.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val fsPath = Environment.getExternalStorageDirectory().path
            val avail = StatFs(fsPath).availableBytes
            val srcSize = computeTotalSize(files)
            ALog.warnWithTag(
                logTag,
                "getNeedSpace availableBytes=$avail , srcSize=$srcSize"
            )
            return srcSize - avail
        }
        return 0
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        if (!running) {
            ALog.warnWithTag(logTag, "onProgress cancel")
            animation.cancel()
            return
        }
        if (reportProgress) {
            val percent = animation.animatedValue as Int
            ALog.warnWithTag(logTag, "onProgress percent=$percent")
            if (listener != null) {
                listener!!.onProgress(percent)
            }
        }
    }

    private fun computeTotalSize(files: ArrayList<File>): Long {
        var total: Long = 0
        for (srcFile in files) {
            total += computeSize(srcFile)
        }
        return total
    }

    /**
     * Return true on success; a false result ends the run with neither onComplete nor onError from
     * this class.
     */
    abstract fun compress(file: ArrayList<File>): Boolean
    interface OnDoCompressListener {
        /**
         * shortfall is the missing space in bytes for code 3 and 0 otherwise.
         */
        fun onError(code: Int, shortfall: Long = 0)
        fun onProgress(percent: Int)
        fun onComplete(dstPath: String)
        fun onStart()
    }

    companion object {
        private val logTag = BaseDoCompress::class.java.simpleName
    }
}
