/*
 * Shows a permission tip dialog with the same three rows as the step dialog, driven by its own
 * private permissions list. initViews hides the rows for absent permissions and gives the rest
 * step icons in row order. Tapping vgAccelerate or btnConfirm runs confirmClick only once it has
 * been assigned, and ivClose dismisses the dialog.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.Manifest
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepclean.util.getAccessibilityPermissionText
import com.cylerix.android.keepfile.R

import kotlinx.android.synthetic.main.dialog_accelerate_permission_tip.*

/**
 * 加速提示授权弹窗
 */
class AcceleratePermissionTipDialog : BaseDialog() {
    // Checked for PACKAGE_USAGE_STATS, BIND_ACCESSIBILITY_SERVICE and the BACKGROUND_POP string
    // key to decide which rows stay visible.
    private var permissions = arrayListOf<String>()
    // Has no default value. Each click handler checks isInitialized, so a tap before assignment
    // does nothing instead of throwing UninitializedPropertyAccessException.
    lateinit var confirmClick: () -> Unit

    // Filled in the order the visible rows are checked, and each image's position in this list
    // picks its step icon.
    private var stepImages = arrayListOf<ImageView>()


    override fun getLayoutId(): Int = R.layout.dialog_accelerate_permission_tip

    override fun initViews(view: View) {
        if (!permissions.contains(Manifest.permission.PACKAGE_USAGE_STATS)) {
            vgStatus.visibility = View.GONE
        } else {
            stepImages.add(ivUsage)
        }
        if (!permissions.contains(Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            vgAccessibility.visibility = View.GONE
        } else {
            stepImages.add(ivAccessibility)
        }
        if (!permissions.contains("BACKGROUND_POP")) {
            vgBackground.visibility = View.GONE
        } else {
            stepImages.add(ivBackground)
        }

        val stepIcons = intArrayOf(
            R.drawable.ic_permission_step1,
            R.drawable.ic_permission_step2,
            R.drawable.ic_permission_step3
        )
        // For example, if only the usage stats and BACKGROUND_POP rows stay, ivUsage shows step 1
        // and ivBackground step 2.
        stepImages.forEachIndexed { index, imageView ->
            imageView.setImageResource(stepIcons[index])
        }
        tvAssist.text =
            getAccessibilityPermissionText(context!!)
    }

    override fun initEvents() {
        vgAccelerate.setOnClickListener {
            if (::confirmClick.isInitialized) confirmClick.invoke()
        }
        ivClose.setOnClickListener {
            dismiss()
        }
        btnConfirm.setOnClickListener {
            if (::confirmClick.isInitialized) confirmClick.invoke()
        }
    }

    override fun initData() {

    }

    // Returns false, so key events are not consumed here.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
