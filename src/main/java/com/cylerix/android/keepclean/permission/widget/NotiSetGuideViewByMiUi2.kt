/*
 * Shows a notification-settings guide built from an inflated layout and plays a staged highlight
 * on it. When playGuideAnimation runs, it clears the selected state of view1 and view5, then sets
 * each again after one and two seconds. Attaching to a window starts showAnimator if one is set,
 * and detaching hands each animator to resumeValueAnimator. Taps on ivClose go to the
 * clickListener inherited from NotiSetGuideViewBase.
 */
package com.cylerix.android.keepclean.permission.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlinx.android.synthetic.main.layout_noti_set_guide_miui_2.view.*

class NotiSetGuideViewByMiUi2 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : NotiSetGuideViewBase(context, attrs) {
    private var showAnimator: ObjectAnimator? = null
    private var loopAnimator: ObjectAnimator? = null

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_miui_2, this)
        // The tapped view is passed along, but onCloseClick reports ivClose to the listener
        // instead.
        ivClose.setOnClickListener(OnClickListener { view: View? ->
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
        releaseAnimators()
    }

    private fun cancelShowAnimator() {
        if (showAnimator != null) {
            showAnimator!!.resumeValueAnimator()
        }
    }

    private fun onAnimationsStarted() {}

    private fun releaseAnimators() {
        cancelShowAnimator()
        if (loopAnimator != null) {
            loopAnimator!!.resumeValueAnimator()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun playGuideAnimation() {
        // Both flags are cleared first so each call starts from unselected. The delays count from
        // this call, so view1 turns on at 1000 ms and view5 at 2000 ms.
        view1?.isSelected = false
        view5?.isSelected = false
        postDelayed({
            view1?.isSelected = true
        }, 1000)
        postDelayed({
            view5?.isSelected = true
        }, 2000)
    }

    private fun onCloseClick(view: View?) {
        if (clickListener != null) {
            clickListener!!.onClick(ivClose)
        }
    }
}
