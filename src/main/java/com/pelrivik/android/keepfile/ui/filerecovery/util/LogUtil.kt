/*
 * Forwards a tag and message to android.util.Log at info level.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

import android.util.Log

class LogUtil () {
    companion object {
        fun log(tag:String, msg: String)
        {
            Log.i(tag,msg)
        }
    }
}
