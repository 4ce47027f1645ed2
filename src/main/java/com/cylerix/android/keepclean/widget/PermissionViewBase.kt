/*
 * Base for bottom-anchored floating permission panels built on BaseFloatView. The constructor
 * stores the mode and then sets the window params, taking the height from the subclass's
 * layoutHeight or from the full screen. playDismissAnimation attaches the view and animates its
 * vgShow panel away. When the animation ends, the view removes itself, clears FloatWindow's base
 * permission view and shows the guide view, unless removeFromWindow has already marked it closed.
 */
package com.cylerix.android.keepclean.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout

import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.BaseFloatView
import com.pelrivik.android.base.utils.DeviceUtils
import com.cylerix.android.keepfile.R

abstract class PermissionViewBase : BaseFloatView {
    /**
     * Defaults to 0; each concrete subclass here returns its own layout.
     */
    protected override fun getLayoutResourceId() = 0

    abstract val layoutHeight: Int

    var mode = 0
    /**
     * Only playDismissAnimation sets this, and removeFromWindow cancels it.
     */
    var dismissAniSet: AnimatorSet? = null

    constructor(context: Context?, mode: Int) : super(context) {
        this.mode = mode
        initLayoutParams()
    }

    override fun removeFromWindow() {
        super.removeFromWindow()

        // This is set before cancel() because cancelling an AnimatorSet also delivers
        // onAnimationEnd, and the flag makes that callback return without showing the guide view.
        isClosed = true

        if (dismissAniSet != null) {
            dismissAniSet!!.cancel()
        }
    }

    /**
     * Becomes true once the view is removed. It stops the end-of-animation follow-up after an
     * early close, such as the back key.
     */
    var isClosed = false

    override fun onBackKeyPressed() {
        removeFromWindow()
    }

    fun initLayoutParams() {
        val layoutParams = layoutParams
        // Plain assignment replaces any flags already on the params.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.gravity = Gravity.BOTTOM
        // MODE_NORMAL uses the subclass height; any other value, such as MODE_FULL_SCREEN, fills
        // the screen height.
        if (mode == MODE_NORMAL) {
            layoutParams.height = layoutHeight
        } else {
            layoutParams.height = DeviceUtils.getScreenHeight(context)
        }
    }

    fun playDismissAnimation() {
        // Calls the base attach directly, so subclass overrides such as the close-icon wiring do
        // not run for this view.
        super.addToWindowDelayed()

        // Moves the panel toward the upper right while shrinking and fading it out
        val yAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "translationY", 0f, -DeviceUtils.getScreenHeight(context) / 2f)
        val xAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "translationX", 0f, DeviceUtils.getScreenWidth(context) / 2f)
        val sxAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleX", 1f, 0.2f)
        val syAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "scaleY", 1f, 0.2f)
        val aAnimator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.vgShow), "alpha", 1f, 0f)

        // On a 1080×1920 screen the panel ends 960 px up and 540 px right, at 20% scale and fully
        // transparent, after 1000 ms.
        dismissAniSet = AnimatorSet()
        dismissAniSet?.playTogether(yAnimator, xAnimator, aAnimator, sxAnimator, syAnimator)
        dismissAniSet?.duration = 1000
        dismissAniSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                if (isClosed) {
                    return
                }
                removeFromWindow()
                // Clears the base view that showPermissionWindow registered, before the guide view
                // is shown.
                FloatWindow.setBasePermissionView(null)
                FloatWindow.showGuideView(BaseApp.getInstance().application, 0)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        dismissAniSet?.start()
    }

    companion object {
        const val MODE_NORMAL = 0
        const val MODE_FULL_SCREEN = 1
    }
}
