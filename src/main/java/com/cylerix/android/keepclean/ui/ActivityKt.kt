/*
 * Dismisses, with state loss allowed, every passed dialog that is currently visible; null and
 * hidden dialogs are skipped.
 */
package com.cylerix.android.keepclean.ui

import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.base.BaseDialog

/**
 * 检查并释放对话框
 * */
fun dismissAllDialogs(vararg dialogs: BaseDialog?) {
    L.logError("检查并释放对话框: $dialogs")
    for (d in dialogs) {
        if (d?.isVisible == true) {
            d.dismissAllowingStateLoss()
        }
    }
}

/**
 * Forwards the dialogs as a spread array.
 */
fun BaseActivity.dismissActivityDialogs(vararg dialogs: BaseDialog?) {
    dismissAllDialogs(*dialogs)
}
