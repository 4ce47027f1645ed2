/*
 * Inflates the third OPPO notification guide layout and, only when a caller invokes
 * playGuideAnimation, selects view2 and then view3 in turn. Taps on ivClose are forwarded to the
 * listener given to setOnCloseClickListener, with ivClose as the source. Attaching to a window
 * starts showAnimator when one is set, and detaching hands both animators to resumeValueAnimator.
 */
package com.cylerix.android.keepclean.permission.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlinx.android.synthetic.main.layout_noti_set_guide_oppo_9_3.view.*

class NotiSetGuideViewByOPPO9_3 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private var closeListener: OnClickListener? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_oppo_9_3, this)
        ivClose.setOnClickListener(OnClickListener { view: View? ->
            onCloseClick(
                view
            )
        })
    }

    // This is not called from init, so nothing is highlighted until a caller invokes it. view2 is
    // selected 1000 ms and view3 2500 ms after the call, leaving a 1.5 second gap between them.
    @SuppressLint("ObjectAnimatorBinding")
    fun playGuideAnimation() {
        // 模拟“挨个选中”效果
        postDelayed({
            view2?.isSelected = true
        }, 1000)
        postDelayed({
            view3?.isSelected = true
        }, 2500)

        // Also makes the layout clickable, so taps outside ivClose are taken by onGuideClick.
        this.setOnClickListener(OnClickListener { view: View? -> onGuideClick(view) })
    }

    private fun startAnimations() {
        if (showAnimator != null) {
            showAnimator!!.start()
        }
        onAnimationsStarted()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimations()
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAllAnimators()
    }

    fun setOnCloseClickListener(clickListener: OnClickListener) {
        closeListener = clickListener
    }

    private fun cancelShowAnimator() {
        if (showAnimator != null) {
            showAnimator!!.resumeValueAnimator()
        }
    }

    private fun onAnimationsStarted() {}

    private fun releaseAllAnimators() {
        cancelShowAnimator()
        if (hideAnimator != null) {
            hideAnimator!!.resumeValueAnimator()
        }
    }

    private fun onGuideClick(view: View?) {}
    private fun onCloseClick(view: View?) {
        if (closeListener != null) {
            // The listener receives ivClose whatever the view argument is; a null listener makes
            // the tap do nothing.
            closeListener!!.onClick(ivClose)
        }
    }
}
