/*
 * Holds the current FileOperationView weakly, so the holder never keeps it alive; once it is
 * collected, getView returns null and isShowing returns false.
 */
package com.pelrivik.android.keepfile.uitls

import com.pelrivik.android.keepfile.widget.FileOperationView

import java.lang.ref.WeakReference

object FileOperationViewHolder {
    private var viewRef: WeakReference<FileOperationView?>? = null

    fun setView(view: FileOperationView?) {
        viewRef = if (view == null) null else WeakReference(view)
    }

    fun getView(): FileOperationView? {
        return viewRef?.get()
    }

    fun isShowing(): Boolean {
        return getView()?.isShowing() ?: false
    }
}
