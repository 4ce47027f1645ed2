/*
 * Non-cancelable progress dialog showing a loading text. Back and every other key are swallowed,
 * so only a tap on its container or a dismiss call from code closes it.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ui.base.BaseDialog

/**
 * @ClassName LoadingDialog
 */
class LoadingDialog : BaseDialog() {
    @StringRes
    private var textRes: Int = R.string.common_txt_loading

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView(rootView: View?) {
        isCancelable = false
        requireView().findViewById<TextView>(R.id.tv_text).setText(textRes)
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.vgLoading)
            .setOnClickListener { onContainerClick(this, it) }
    }

    private fun onContainerClick(baseDialog: LoadingDialog, view: View) {
        // State loss is allowed so that the tap can still close the dialog after the host has
        // saved its state.
        baseDialog.dismissAllowingStateLoss()
    }

    override fun initData() {
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // 不希望dismiss
        return true
    }
}
