/*
 * Floating BaseFloatView that shows the auto-start guide layout. The confirm button's click
 * handler is attached after super.addToWindowDelayed. The back key only removes the view from the
 * window.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.view.View
import android.widget.Button
import com.cylerix.android.keepclean.util.isRestrictedDevice
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.BaseFloatView

/**
 * Floating view that guides the user to grant the auto-start permission.
 */
class OtherAutoStartPermissionView(context: Context? = BaseApp.getInstance().getApplication()) :
        BaseFloatView(context) {

    override fun addToWindowDelayed() {
        super.addToWindowDelayed()
        findViewById<Button>(R.id.btn_got).setOnClickListener(::onGotItClick)
    }

    override fun getLayoutResourceId() = R.layout.activity_other_auto_start_guide

    override fun onBackKeyPressed() {
        removeFromWindow()
    }
}

/**
 * On restricted devices, a follow-up guide view is shown first. The auto-start view is dismissed
 * in every case.
 */
private fun onGotItClick(view: View) {
    if (isRestrictedDevice()) {
        FloatWindow.showGuideView(BaseApp.getInstance().getApplication(), 2)
    }
    FloatWindow.dismissAutoStartView(true)
}
