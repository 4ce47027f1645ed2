package com.pelrivik.android.keepfile.constant

import android.content.Context
import com.cylerix.android.keepclean.util.LogUtil

/**
 * A process-wide object. The sort value lives only in memory and is shared by all callers.
 */
object PageFromHolder {
    var sort = Sort.UNKNOWN
    /**
     * Only logs the value and keeps no state.
     */
    fun logFrom(from: OpPageFrom) {
        LogUtil.d("PageFromHolder", "from值为$from")
    }

    // These hooks do nothing.
    fun reset() {}

    fun setup(context: Context) {}

    fun clear() {}

    fun attach(context: Context) {}

    fun refresh() {}

    fun detach(context: Context) {}

    fun release() {}

    fun open(context: Context) {}

    fun restore() {}

    fun close(context: Context) {}

    fun show(context: Context) {}

    fun hide(context: Context) {}

    fun update(context: Context) {}

    fun report(context: Context) {}
}
