/*
 * Inflates the first OPPO notification guide layout and, from construction, marks tvContent
 * selected after one second. Taps on ivClose are forwarded to a listener set through
 * setOnCloseClickListener, while taps anywhere else on the layout go to an empty handler.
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
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlinx.android.synthetic.main.layout_noti_set_guide_oppo_9_1.view.*

class NotiSetGuideViewByOPPO9_1 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    // Stays null until setOnCloseClickListener is called; while it is null, close taps are
    // ignored.
    private var closeListener: OnClickListener? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_oppo_9_1, this)
        // Cleared before the delayed post so the text starts unselected. Because bindGuideActions
        // runs from init, the one-second delay counts from construction, not from attach.
        tvContent.isSelected = false
        ivClose.setOnClickListener(OnClickListener { view: View? ->
            onCloseClick(
                view
            )
        })
        bindGuideActions()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun bindGuideActions() {

        postDelayed({
            tvContent?.isSelected = true
        }, 1000)

        // Setting a click listener also makes the whole layout clickable, so background taps are
        // handled by this view.
        this.setOnClickListener(OnClickListener { view: View? -> onGuideClick(view) })
    }

    private fun onGuideClick(view: View?) {}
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

    fun setOnCloseClickListener(listener: OnClickListener) {
        this.closeListener = listener
    }

    private fun onCloseClick(view: View?) {
        if (closeListener != null) {
            closeListener!!.onClick(ivClose)
        }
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
}
