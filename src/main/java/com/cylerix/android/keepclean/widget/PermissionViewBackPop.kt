/*
 * A variant of the permission guide for the back-pop case, with its own layout and height. Closing
 * follows the same path as PermissionView, but it builds a full-screen PermissionViewBackPop and
 * ends by asking FloatWindow to dismiss the back-pop view.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.cylerix.android.keepclean.util.isRestrictedDevice
import com.cylerix.android.keepfile.R

class PermissionViewBackPop(context: Context?, mode: Int) : PermissionViewBase(context, mode) {

    override fun addToWindowDelayed() {
        super.addToWindowDelayed()
        findViewById<AppCompatImageView>(com.cylerix.android.keepfile.R.id.ivClosePermission)
            .setOnClickListener(this::onCloseClicked)
    }

    private fun onCloseClicked(view: View?) {
        showPermissionWindow()
    }

    /**
     * initLayoutParams reads this only in MODE_NORMAL. It is a getter so that it works during base
     * construction.
     */
    override val layoutHeight: Int
        get() = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission_back)

    override fun getLayoutResourceId(): Int = R.layout.view_permission_guide_backpop

    fun showPermissionWindow() {
        val view = PermissionViewBackPop(context, PermissionViewBase.MODE_FULL_SCREEN)
        if (isRestrictedDevice()) {
            FloatWindow.setBasePermissionView(view)
            view.playDismissAnimation()
        } else {
            view.removeFromWindow()
        }
        FloatWindow.dismissBackPopView(true)
    }
}
