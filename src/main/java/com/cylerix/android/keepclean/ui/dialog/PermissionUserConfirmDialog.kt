/*
 * Shows a permission confirmation dialog whose description puts one permission name into a
 * template and colours it, and whose three controls hand off to caller-supplied callbacks. Callers
 * assign the callbacks before the dialog's views are wired. Only the close icon dismisses the
 * dialog itself.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import kotlinx.android.synthetic.main.dialog_permission_confirm.*

class PermissionUserConfirmDialog : BaseDialog() {

    // These default to no-op lambdas, so an unassigned control does nothing when tapped. The
    // not-sure and confirm taps leave dismissal to the caller.
    var notSureClick: () -> Unit = {}
    var confirmClick: () -> Unit = {}
    var closeClick: () -> Unit = {}

    override fun initViews(view: View) {
        val template = context?.getString(R.string.Houtai_PermissionCheckDialoge_Content1)
        val permissionName = context?.getString(R.string.PhoneBoost_HouTaiPermission)
        // The template must contain %s, and not as its first or last characters, or the span
        // bounds fall outside the text. For example, "Allow [%s] now" with "Run" gives start 7 and
        // colours 6..11, which is "[Run]". Every %s is replaced, but only the first one is
        // coloured.
        val start = template?.indexOf("%s")
        val txtDesc = template!!.replace("%s", permissionName!!)
        val span = SpannableString(txtDesc)
        // the highlight also covers the character on each side of the inserted text
        span.setSpan(
            ForegroundColorSpan(context!!.resources.getColor(R.color.bg_deep_permission_user_confirm)),
            start!! - 1,
            start + permissionName.length + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvConfirmDesc.text = span
    }

    override fun initEvents() {
        btnNotSure.setOnClickListener { notSureClick.invoke() }
        btnConfirm.setOnClickListener { confirmClick.invoke() }
        ivClose.setOnClickListener {
            dismissAllowingStateLoss()
            closeClick.invoke()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_permission_confirm

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
