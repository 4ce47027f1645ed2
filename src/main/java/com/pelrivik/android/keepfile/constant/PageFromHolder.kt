/*
 * Keeps one process-wide Sort value, starting at UNKNOWN, and logs a given OpPageFrom through
 * LogUtil when logFrom is called.
 */
package com.pelrivik.android.keepfile.constant

import android.content.Context
import com.cylerix.android.keepclean.util.LogUtil

object PageFromHolder {
    /**
     * Any caller can read or overwrite this single shared value.
     */
    var sort = Sort.UNKNOWN
    fun logFrom(from: OpPageFrom) {
        LogUtil.logInfo("PageFromHolder", "from值为$from")
    }

    // These hooks do nothing.
    fun start() {}

    fun init(context: Context) {}

    fun stop() {}

    fun attach(context: Context) {}

    fun pause() {}

    fun detach(context: Context) {}

    fun release() {}

    fun prepare(context: Context) {}

    fun resume() {}

    fun save(context: Context) {}

    fun load(context: Context) {}

    fun sync(context: Context) {}

    fun update(context: Context) {}

    fun refresh(context: Context) {}
}
