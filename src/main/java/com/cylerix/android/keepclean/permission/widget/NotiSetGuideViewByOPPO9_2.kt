/*
 * Inflates the second OPPO notification guide layout and, during construction, swaps imageView7
 * from an unchosen to a chosen icon after one second. Close taps on ivClose pass a
 * fast-double-click check and are then forwarded to the listener set by setOnCloseClickListener.
 * Attaching to a window starts showAnimator when one is set, and detaching hands both animators to
 * resumeValueAnimator.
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
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlinx.android.synthetic.main.layout_noti_set_guide_oppo_9_2.view.*

class NotiSetGuideViewByOPPO9_2 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    // Kotlin runs this block before the property initialisers declared below, which then assign
    // null, so initView must not store values into those properties.
    init {
        initView()
    }

    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private var closeListener: View.OnClickListener? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_oppo_9_2, this)
        playGuideAnimation()

        ivClose.setOnClickListener(View.OnClickListener { view: View? ->
            onCloseClick(
                view
            )
        })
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

    fun setOnCloseClickListener(clickListener: View.OnClickListener) {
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

    @SuppressLint("ObjectAnimatorBinding")
    fun playGuideAnimation() {
        // The icon is reset first so each call shows the change from unchosen to chosen, with the
        // switch one second after the call.
        imageView7?.setImageResource(R.drawable.ic_un_choose)
        postDelayed({
            imageView7?.setImageResource(R.drawable.ic_choose)
        }, 1000)

        // Each call replaces the layout's click listener and makes the layout clickable, so taps
        // outside ivClose reach onGuideClick.
        this.setOnClickListener(View.OnClickListener { view: View? -> onGuideClick(view) })
    }

    private fun onGuideClick(view: View?) {}
    private fun onCloseClick(view: View?) {
        // ignore rapid repeated clicks
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        if (closeListener != null) {
            closeListener!!.onClick(ivClose)
        }
    }
}
