/*
 * Shows a storage-permission prompt and reports the user's choice back to the caller. Tapping the
 * allow button or the card area starts the request through CleanPermissionHelper, and an analytics
 * event is logged at each step. A grant notifies the callback and then closes the dialog, while a
 * denial notifies it and leaves the dialog open. Tapping the backdrop or the close icon closes the
 * dialog without asking. Set the callback with setCallBack before the dialog is shown.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepclean.util.CleanPermissionHelper
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.PermissionUtils
import com.pelrivik.android.base.utils.CommonUtil
import kotlinx.android.synthetic.main.dialog_main_permission.*

/**
 * 首页授权弹窗
 */
class MainPermissionDialog : BaseDialog() {

    // Receives the request outcome: onGranted runs just before the dialog closes, and onDenied
    // runs while it is still visible.
    interface OnMainPermissionDialogCallBack {
        fun onGranted()
        fun onDenied()
    }

    // May stay null, in which case the outcome is only recorded as events.
    private var callBack: OnMainPermissionDialogCallBack? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_main_permission
    }

    override fun initViews(view: View?) {
        reportEvent("KF_Permission_Storage_Page")
        tv_desc?.text = getString(R.string.permission_storage_content2)
    }

    override fun initEvents() {
        btn_allow?.setOnClickListener {
            // 防止快速重复点击
            if (CommonUtil.isFastClick()) return@setOnClickListener
            requestStoragePermission()
        }
        // Tapping the card area acts the same as the allow button.
        cl_all?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            requestStoragePermission()
        }
        // Tapping the backdrop closes the dialog and sends no callback.
        cl_main_permission_dialog?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            dismiss()
        }
        iv_close.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            dismiss()
        }
    }

    // Requires the dialog to be attached to an AppCompatActivity, because the cast below throws
    // otherwise.
    private fun requestStoragePermission() {
        reportEvent("KF_Permission_Storage_Allow")
        // 存储权限
        CleanPermissionHelper.requestStoragePermission(
            activity as AppCompatActivity,
            object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    reportEvent("KF_Permission_Storage_Allow_Success")
                    callBack?.onGranted()
                    // The result can arrive after the host has saved its state, and a plain
                    // dismiss would throw at that point.
                    dismissAllowingStateLoss()
                }

                override fun onDenied() {
                    reportEvent("KF_Permission_Storage_Allow_Fail")
                    // The dialog is not dismissed, so the user can tap allow again.
                    callBack?.onDenied()
                }

            })
    }

    override fun onResume() {
        super.onResume()
    }


    override fun initData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // Returning false leaves key events such as Back to their default handling.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    // Returns this so calls can be chained with show().
    fun setCallBack(callBack: OnMainPermissionDialogCallBack?): MainPermissionDialog {
        this.callBack = callBack
        return this
    }
}
