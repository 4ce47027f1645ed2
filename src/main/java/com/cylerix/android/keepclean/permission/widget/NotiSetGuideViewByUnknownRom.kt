/*
 * Reuses the first OPPO guide layout, so its ivClose and tvContent come from that layout. During
 * construction tvContent is cleared and then selected after one second. Taps on ivClose go to the
 * listener set with setOnCloseClickListener, and other taps on the layout go to an empty handler.
 * Attaching starts showAnimator when one is set; detaching hands both animators to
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

class NotiSetGuideViewByUnknownRom @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    // This runs before the property initialisers declared below, which set those properties to
    // null afterwards, so initView and bindGuideActions must not assign them.
    init {
        initView()
    }

    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private var closeListener: OnClickListener? = null

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_oppo_9_1, this)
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

        // Posted during construction, so the one-second delay is measured from when the view is
        // built rather than from attach.
        postDelayed({
            tvContent?.isSelected = true
        }, 1000)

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
            // The view reported to the listener is always ivClose.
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
