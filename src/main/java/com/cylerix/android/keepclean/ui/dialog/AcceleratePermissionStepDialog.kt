/*
 * Builds a permission-step dialog from the permissions list that the caller assigns. initViews
 * hides the row for each of the three permissions (usage stats, accessibility and the
 * BACKGROUND_POP key) that the list lacks, then numbers the remaining rows with step icons 1 to 3.
 * Both vgAccelerate and btnContinue run continueClick, and ivClose dismisses the dialog.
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

import kotlinx.android.synthetic.main.dialog_accelerate_permission_step.*

/**
 * 加速提示授权弹窗
 */
class AcceleratePermissionStepDialog : BaseDialog() {
    // Read in initViews, so it must be filled before the views are created. BACKGROUND_POP is a
    // plain string key, not a Manifest constant.
    var permissions = arrayListOf<String>()
    // Defaults to a no-op, so a tap with nothing assigned does nothing.
    var continueClick: () -> Unit = {}

    private var stepImages = arrayListOf<ImageView>()
    private var permissionCount: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_accelerate_permission_step
    }

    override fun initViews(view: View) {
        // Cleared first so a recreated view does not keep images from an earlier pass, which would
        // shift the icon numbering.
        stepImages.clear()
        permissionCount = permissions.size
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
        // Icons follow the order in which rows were added. For example, with only accessibility
        // and BACKGROUND_POP present, ivAccessibility gets step 1 and ivBackground step 2. At most
        // three images are added, so the index stays inside stepIcons.
        stepImages.forEachIndexed { index, imageView ->
            imageView.setImageResource(stepIcons[index])
        }
        tvAssist.text =
            getAccessibilityPermissionText(context!!)
    }

    override fun initEvents() {
        vgAccelerate.setOnClickListener {
            continueClick.invoke()

        }
        ivClose.setOnClickListener {
            dismiss()
        }
        btnContinue.setOnClickListener {
            continueClick.invoke()
        }
    }

    override fun initData() {

    }

    // Returning false leaves every key event unconsumed here.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
