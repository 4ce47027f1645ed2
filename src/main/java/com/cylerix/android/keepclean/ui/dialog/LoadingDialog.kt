/*
 * Shows a loading layout and binds its progress bar and text view in initViews; it registers no
 * events, loads no data and does not consume key events.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R

class LoadingDialog : BaseDialog() {
    private lateinit var progressBar: ProgressBar
    private lateinit var textView: TextView
    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    /**
     * Both views are found by id in the inflated layout, so initViews has to run before either
     * field is read.
     */
    override fun initViews(view: View) {
        progressBar = view.findViewById(R.id.pb_loading)
        textView = view.findViewById(R.id.tv_text)
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun initEvents() {

    }

    override fun initData() {

    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {

        return false
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
