/*
 * A small non-focusable floating button, pinned to the end edge, that toggles one overlay managed
 * by FloatWindow. mode picks the overlay: 0 is the permission view, 1 the back-pop view and 2 the
 * auto-start view. Layout parameters are set in init, and the click listener is attached only in
 * addToWindowDelayed. Closing an overlay passes fromFloat true, so FloatWindow keeps this guide on
 * screen.
 */
package com.cylerix.android.keepclean.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.IdRes
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseFloatView
import com.cylerix.android.keepfile.R.id

/**
 * <pre>
 *     desc   : 导航悬浮
 * <pre/>
 */
class GuideFloatView(
    context: Context?, var mode: Int
) : BaseFloatView(context) {

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    init {
        initLayoutParams()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.view_guide_float
    }

    override fun onBackKeyPressed() {
    }

    private fun onGuideClick(v: View) {
        // Any other mode value does nothing on click.
        if (mode == 0) {
            if (FloatWindow.isPermissionShowing()) {
                FloatWindow.dismissPermissionView(true)
            } else {
                FloatWindow.showPermissionView(context)
            }
        } else if (mode == 1) {
            if (FloatWindow.isBackPopShowing()) {
                FloatWindow.dismissBackPopView(true)
            } else {
                FloatWindow.showBackPopView(context)
            }
        } else if (mode == 2) {
            if (FloatWindow.isAutoStartViewShowing()) {
                FloatWindow.dismissAutoStartView(true)
            } else {
                FloatWindow.showAutoStartView(context)
            }
        }
    }

    private fun initLayoutParams() {
        layoutParams.apply {
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            height = context.resources
                .getDimensionPixelOffset(R.dimen.height_guide_permission_float)
            width = context.resources
                .getDimensionPixelOffset(R.dimen.width_guide_permission_float)
            // Moves the button 200px up from the vertical centre set by the gravity.
            y = -200
        }
    }

    override fun addToWindowDelayed() {
        super.addToWindowDelayed()
        // The !! throws if the inflated layout has no ivFloat.
        findCachedView<ImageView>(R.id.ivFloat)!!.setOnClickListener(this::onGuideClick)
    }

    /**
     * Works like the EmptyView cache: a missing id is looked up again on each call, because
     * getOrPut treats a stored null as absent.
     */
    fun <T : View> findCachedView(@IdRes id: Int): T? {
        return viewCache.getOrPut(id) {
            val view = findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
                return@getOrPut view
            }
            null
        } as? T
    }

    companion object
}
