/*
 * Builds a guide panel from layout_noti_set_guide_miui_1 whose guide animation highlights two
 * steps in turn, by setting the selected state first on a text view and then on an image view. The
 * constructor only inflates the layout and forwards close-icon taps to the base class listener.
 * playGuideAnimation first clears both highlights, then posts two delayed callbacks that each
 * select one view. Views come from findView, which caches hits in viewCache, and attach and detach
 * start or hand off the optional animators.
 */
package com.cylerix.android.keepclean.permission.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepfile.R
import com.cylerix.android.keepfile.R.id as ViewIds
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator

class NotiSetGuideViewByMiUi1 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    NotiSetGuideViewBase(context, attrs) {
    private var attachAnimator: ObjectAnimator? = null
    private var detachAnimator: ObjectAnimator? = null
    // Caches child views looked up by id; set before init, which looks views up through it
    var viewCache: MutableMap<Int, View> = HashMap()

    init {
        // init children
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_noti_set_guide_miui_1, this)
        findView<AppCompatImageView>(ViewIds.ivClose)!!.setOnClickListener{
            clickListener?.onClick(findView<AppCompatImageView>(ViewIds.ivClose))
        }
    }

    private fun startAnimators() {
        attachAnimator?.start()
        onGuideShown()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimators()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators()
    }

    private fun cancelAnimators() {
        cancelAttachAnimator()
        detachAnimator?.let { it.resumeValueAnimator() }
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun playGuideAnimation() {
        // Clearing both highlights first makes each run start from the unhighlighted state. For a
        // call at t = 0, view2 turns selected at 700 ms and view3 at 2000 ms, which is 1300 ms
        // later.
        findView<TextView>(ViewIds.view2)?.setSelected(false)
        findView<AppCompatImageView>(ViewIds.view3)?.setSelected(false)

        postDelayed({
            highlightTextView()
        }, 700)

        postDelayed({
            highlightImageView()
        }, 2000)


    }

    /**
     * Both highlight helpers use ?.let, so a layout without view2 or view3 is skipped without
     * error.
     */
    private fun highlightImageView() {
        findView<AppCompatImageView>(ViewIds.view3)?.let {
            it.setSelected(true)
        }
    }

    private fun highlightTextView() {
        findView<TextView>(ViewIds.view2)?.let {
            it.setSelected(true)
        }
    }

    private fun cancelAttachAnimator() {
        attachAnimator?.let { it.resumeValueAnimator() }
    }

    private fun onGuideShown() {}


    fun <T : View?> findView(id: Int): T? {
        var value = viewCache[id] as T?
        if (value == null) {
            value = findViewById<T>(id)
            if (value != null) {
                viewCache[id] = value
            }
        }
        return value
    }
}
