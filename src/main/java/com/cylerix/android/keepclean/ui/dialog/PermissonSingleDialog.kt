/*
 * Shows a single-message permission dialog. The caller sets a string resource and a permission
 * name before the view is built, and initViews puts the name in place of %s and colours exactly
 * that inserted text. Go only runs confirmClick, while cancel and a tap anywhere on the outer
 * container dismiss without any callback.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import androidx.annotation.StringRes
import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import kotlinx.android.synthetic.main.dialog_accelerate_single.*

class PermissonSingleDialog : BaseDialog() {
    // An empty name leaves a zero-length span, so nothing is coloured.
    private var permission = ""

    @StringRes
    private var messageResId = R.string.PhoneBoost_AccessibilityPermission_Dialoge1
    var confirmClick: () -> Unit = {}

    // Both setters only store values that initViews reads, so changes made after the view exists
    // are not shown.
    fun setMessageResId(@StringRes resId: Int) {
        this.messageResId = resId
    }

    fun setPermission(permission: String) {
        this.permission = permission
    }

    override fun initViews(view: View?) {
        val txt = getString(messageResId)
        // The message must contain %s. For example, "Enable %s now" with "Accessibility" gives
        // start 7 and a span of 7..20, which covers just the inserted name.
        val start = txt.indexOf("%s")
        val txtDesc = txt.replace("%s", permission)
        val span = SpannableString(txtDesc)
        span.setSpan(
            ForegroundColorSpan(context!!.resources.getColor(R.color.permission_dialog_txt2)),
            start,
            start + permission.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvDesc.text = span
    }

    override fun initEvents() {
        btnGo.setOnClickListener { confirmClick.invoke() }
        btnCancel.setOnClickListener { dismiss() }
        vgWhole.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_accelerate_single

    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
