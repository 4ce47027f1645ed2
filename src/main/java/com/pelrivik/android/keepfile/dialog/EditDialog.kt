/*
 * A text-input dialog that shows a message, an edit field and confirm/cancel buttons, and passes
 * button presses to an OnBtnClickListener. initView reads its values through open getters, so a
 * subclass can supply them. It then sets the confirm button's starting enabled state, optionally
 * selects the base file name and raises the keyboard. initListeners adds a watcher that keeps
 * confirm enabled only while the trimmed input is non-empty. getInputText reads the live field, so
 * it reflects what the user typed while the view exists, and view lookups go through an id-keyed
 * cache that is cleared in onDestroyView.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.KeyboardUtils
import com.pelrivik.android.keepfile.R.id
import com.pelrivik.android.keepfile.ui.base.BaseDialog

open class EditDialog : BaseDialog() {

    private var content = ""
    private var cancelText = ""
    private var confirmText = ""
    /**
     * Initial text that initView places in the field when editHintRes is 0.
     */
    private var editText = ""
    @StringRes
    private var contentRes = 0
    @StringRes
    private var cancelTextRes = 0
    @StringRes
    private var confirmTextRes = 0
    /**
     * Passed to setTextOrRes as the field's resource, so a non-zero value replaces editText in the
     * field and also makes confirm start enabled.
     */
    @StringRes
    private var editHintRes = 0

    private var listener: OnBtnClickListener? = null

    open fun getCancelTextRes(): Int {
        return cancelTextRes
    }

    open fun getCancelText(): String {
        return cancelText
    }

    open fun getConfirmTextRes(): Int {
        return confirmTextRes
    }

    open fun getConfirmText(): String {
        return confirmText
    }

    open fun getContentRes(): Int {
        return contentRes
    }

    open fun getContent(): String {
        return content
    }

    /**
     * Leading and trailing whitespace is trimmed; for example, "  a.txt " gives "a.txt".
     */
    fun getInputText(): String {
        return findViewCached<EditText>(R.id.et_edit)?.text.toString().trim()
    }

    open fun getEditHintRes() = editHintRes

    open fun getEditText(): String = editText

    open fun getListener() = listener

    /**
     * When true, initView selects the part of the field before the first dot once the field is
     * filled.
     */
    private var selectBaseName = false

    open fun isSelectBaseName() = selectBaseName

    /**
     * When true, initView forces the soft keyboard up for the edit field.
     */
    private var showKeyboard = false

    open fun isShowKeyboard() = showKeyboard

    open fun setContent(text: String) {
        content = text
    }

    open fun setEditText(text: String) {
        editText = text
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
        findViewCached<EditText>(R.id.et_edit)!!.addTextChangedListener(object : TextWatcher {
            // Runs after every edit, so whitespace-only input such as "   " disables confirm,
            // matching the trim in getInputText.
            override fun afterTextChanged(s: Editable?) {
                findViewCached<Button>(R.id.btn_confirm)?.let {
                    val text = findViewCached<EditText>(R.id.et_edit)!!.text
                    it.isEnabled = !TextUtils.isEmpty(text.trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Cancel dismisses first and then notifies the listener.
     */
    private fun onCancelClicked(dialog: EditDialog, view: View) {
        dialog.dismiss()
        dialog.getListener()?.onCancel(dialog)
    }

    private fun onBackgroundClicked(dialog: EditDialog, view: View) {
        if (dialog.isCancelable) {
            dialog.dismiss()
        }
    }

    /**
     * Confirm does not dismiss here; the dialog stays open unless the listener closes it.
     */
    private fun onConfirmClicked(dialog: EditDialog, view: View) {
        dialog.getListener()?.onConfirm(dialog)
    }

    open fun setListener(listener: OnBtnClickListener?) {
        this.listener = listener
    }

    override fun initView(view: View?) {
        findViewCached<TextView>(R.id.tv_content)!!.let {
            setTextOrRes(it, getContent(), getContentRes())
        }
        findViewCached<Button>(R.id.btn_cancel)!!.let {
            setTextOrRes(it, getCancelText(), getCancelTextRes())
        }
        findViewCached<Button>(R.id.btn_confirm)!!.let {
            setTextOrRes(it, getConfirmText(), getConfirmTextRes())
        }
        findViewCached<EditText>(R.id.et_edit)!!.let {
            setTextOrRes(it, getEditText(), getEditHintRes())
        }
        // Starting state: enabled if the initial text is non-empty or a resource id was set; after
        // that, the text watcher controls it.
        findViewCached<Button>(R.id.btn_confirm)!!.isEnabled =
            !TextUtils.isEmpty(getEditText()) || getEditHintRes() != 0
        // Runs after the field is filled, because the selection is computed from the field's
        // contents.
        if (isSelectBaseName()) {
            selectBaseName()
        }
        if (isShowKeyboard()) {
            // The window's soft-input mode is set before showSoftInput so that the keyboard is
            // shown when the dialog window takes focus.
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            KeyboardUtils.showSoftInput(findViewCached<EditText>(R.id.et_edit)!!)
        }
    }

    // Selects the input text up to the first dot, i.e. the name without its extension.
    private fun selectBaseName() {
        // indexOf returns -1 when the text has no dot; for "report.pdf" it returns 6.
        val length = findViewCached<EditText>(R.id.et_edit)?.text?.indexOf(".", 0, false)
        // Elvis binds tighter than >=, so a missing view counts as 0 and a -1 result skips the
        // selection; for "report.pdf" the range 0..6 selects "report".
        if (length ?: 0 >= 0) {
            findViewCached<EditText>(R.id.et_edit)?.setSelection(0, length ?: 0)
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
        fun onConfirm(dialog: EditDialog)

        fun onCancel(dialog: EditDialog)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_edit
    }

    override fun initData() {
    }

    /**
     * Cache of views by id; its entries belong to one view hierarchy and are cleared in
     * onDestroyView.
     */
    val views = mutableMapOf<Int, View>()

    open fun clearViews() {
        views.clear()
    }

    // Looks up a view in the fragment's layout and caches it by id.
    open fun <T : View> findViewCached(id: Int): T? {
        var view = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returns false so every key event gets default handling.
     */
    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
