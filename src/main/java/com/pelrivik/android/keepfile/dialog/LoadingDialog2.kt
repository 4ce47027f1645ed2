/*
 * Plain platform dialog with a transparent style. Its content layout is set in the constructor,
 * and it has no behaviour of its own.
 */
package com.pelrivik.android.keepfile.dialog

import android.app.Dialog
import android.content.Context
import com.cylerix.android.keepfile.R

/**
 * @ClassName LoadingDialog2
 */
class LoadingDialog2 : Dialog {

    constructor(context: Context) : super(context, R.style.dialog_transparent) {
        setContentView(R.layout.dialog_loading2)
    }

}
