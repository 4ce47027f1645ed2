/*
 * Passes the tag and message unchanged to android.util.Log at the error, info, warn and debug
 * levels.
 */
package com.cylerix.android.keepclean.util

import android.util.Log

class LogUtil {
    companion object {

        fun logError(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun logInfo(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        fun logWarn(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        fun logDebug(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }
}
