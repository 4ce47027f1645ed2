/*
 * Filters and formats log output. The public entry points add a "KeepFiles" tag prefix and pass
 * the message to private helpers, which call android.util.Log. Every path checks debugEnabled
 * first, so while that flag is false nothing is logged and no stack trace is printed.
 */
package com.pelrivik.android.keepfile.uitls

import android.util.Log

object ALog {

    private val debugEnabled: Boolean = false

    //--------------------------------日志打印帮助函数
    private fun logInfo(tag: String, msg: String, vararg args: Any?) {
        if (debugEnabled)
            Log.i(
                tag,
                if (args.isNotEmpty()) String.format(msg, *args) else msg)
    }

    private fun logWarn(tag: String, msg: String, vararg args: Any?) {
        if (debugEnabled)
            Log.w(
                tag,
                if (args.isNotEmpty()) String.format(msg, *args) else msg
            )
    }

    private fun logError(tag: String, msg: String, vararg args: Any?) {
        if (debugEnabled)
            Log.e(
                tag,
                if (args.isNotEmpty()) String.format(msg, *args) else msg
            )
    }

    //-------------------------------------日志打印指定标签 TAG
    fun logException(e: Exception) {
        if (debugEnabled)
            e.printStackTrace()
    }

    fun error(msg: String, vararg args: Any?) {
        logError("KeepFiles", msg, *args)
    }

    fun infoWithTag(tag: String, msg: String, vararg args: Any?) {
        logInfo("KeepFiles|$tag", msg, *args)
    }

    fun warnWithTag(tag: String, msg: String, vararg args: Any?) {
        logWarn("KeepFiles|$tag", msg, *args)
    }

    fun errorWithTag(tag: String, msg: String, vararg args: Any?) {
        logError("KeepFiles|$tag", msg, *args)
    }
}
