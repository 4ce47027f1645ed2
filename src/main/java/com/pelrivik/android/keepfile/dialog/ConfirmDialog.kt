/*
 * A confirmation dialog built on BaseDialog that fills a message and two buttons from either
 * string resources or plain text, and reports button presses to an OnBtnClickListener. The text
 * and listener must be set before the view is built, because initView reads the fields once.
 * initListeners then wires the confirm, cancel and background views. Every view lookup goes
 * through findViewCached, whose id-keyed cache is emptied in onDestroyView, so a recreated layout
 * is never served references from the old one.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.R.id
import com.pelrivik.android.keepfile.ui.base.BaseDialog

class ConfirmDialog : BaseDialog() {

    /**
     * Plain-text values; each one is used only when its matching resource id below is 0.
     */
    private var content = ""
    private var cancelText = ""
    private var confirmText = ""
    /**
     * Resource ids default to 0, meaning unset; a non-zero id overrides the plain text in
     * setTextOrRes.
     */
    @StringRes
    private var contentRes = 0
    @StringRes
    private var cancelTextRes = 0
    @StringRes
    private var confirmTextRes = 0

    /**
     * When true, initView hides the cancel button with GONE, so the button also takes up no space.
     */
    private var hideCancel = false

    private var listener: OnBtnClickListener? = null

    fun getListener() = listener

    fun setContent(text: String) {
        content = text
    }

    fun setContentRes(text: Int) {
        contentRes = text
    }

    override fun initListeners() {
        val dialog = this
        findViewCached<Button>(R.id.btn_confirm)!!.setOnClickListener {
            onConfirmClicked(dialog, it)
        }
        findViewCached<Button>(R.id.btn_cancel)!!.setOnClickListener {
            onCancelClicked(dialog, it)
        }
        findViewCached<FrameLayout>(R.id.fl_bg)!!.setOnClickListener {
            onBackgroundClicked(dialog, it)
        }
    }

    private fun onCancelClicked(dialog: ConfirmDialog, view: View) {
        dialog.dismiss()
        dialog.listener?.onConfirm(dialog)
    }

    /**
     * Background taps dismiss only if the dialog is cancelable, and no listener callback is made.
     */
    private fun onBackgroundClicked(dialog: ConfirmDialog, view: View) {
        if (dialog.isCancelable) {
            dialog.dismiss()
        }
    }

    private fun onConfirmClicked(dialog: ConfirmDialog, view: View) {
        dialog.listener?.onCancel(dialog)
    }

    fun setListener(listener: OnBtnClickListener?) {
        this.listener = listener
    }

    override fun initView(view: View?) {
        findViewCached<TextView>(R.id.tv_content)!!.let {
            setTextOrRes(it, content, contentRes)
        }
        findViewCached<Button>(R.id.btn_cancel)!!.let {
            setTextOrRes(it, cancelText, cancelTextRes)
        }
        findViewCached<Button>(R.id.btn_confirm)!!.let {
            setTextOrRes(it, confirmText, confirmTextRes)
        }
        if (hideCancel) {
            findViewCached<Button>(R.id.btn_cancel)!!.visibility = View.GONE
        }
    }

    // A string resource takes precedence over plain text; empty text leaves the view unchanged.
    private fun setTextOrRes(view: TextView, text: String, @StringRes textRes: Int) {
        if (textRes != 0) {
            view.setText(textRes)
        } else if (!TextUtils.isEmpty(text)) {
            view.text = text
        }
    }

    interface OnBtnClickListener {
        fun onConfirm(dialog: ConfirmDialog)

        fun onCancel(dialog: ConfirmDialog)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    override fun initData() {
    }

    /**
     * Cache of views by id; its entries belong to one view hierarchy and are cleared in
     * onDestroyView.
     */
    val views = mutableMapOf<Int, View>()

    fun clearViews() {
        views.clear()
    }

    // Looks up a view in the fragment's layout and caches it by id.
    fun <T : View> findViewCached(id: Int): T? {
        var view = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        // Unchecked cast: the caller's T must match the view type for that id, or a
        // ClassCastException surfaces at the call site.
        return view as T?
    }

    /**
     * Clearing after super drops references to the destroyed layout, so the next findViewCached
     * looks each view up again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returning false leaves every key event, including back, to default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
