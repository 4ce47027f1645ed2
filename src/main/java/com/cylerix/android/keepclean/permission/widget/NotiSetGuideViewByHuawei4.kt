/*
 * Builds a guide panel with three text rows from layout_noti_set_guide_huawei4. The middle row
 * starts selected, and playGuideAnimation moves the selection to the first row a second later.
 * Close-icon taps go to the listener stored in the base class. Child views are cached in viewCache
 * on first lookup through findView. Attach starts the optional attachAnimator, and detach passes
 * both animators to resumeValueAnimator.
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

class NotiSetGuideViewByHuawei4 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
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
            .inflate(R.layout.layout_noti_set_guide_huawei4, this)

        // Starting state: only tv2 is selected, so tv1 and tv3 draw unselected until the guide
        // plays.
        findView<TextView>(ViewIds.tv1)!!.setSelected(false)
        findView<TextView>(ViewIds.tv2)!!.setSelected(true)
        findView<TextView>(ViewIds.tv3)!!.setSelected(false)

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

    @SuppressLint("ObjectAnimatorBinding")
    override fun playGuideAnimation() {
        // After 1000 ms the selection moves from tv2 to tv1 while tv3 stays unselected. The ?.
        // skips any row the layout lacks instead of throwing. Repeated calls post the same swap
        // again, which leaves the same end state.
        postDelayed({
            findView<TextView>(ViewIds.tv1)?.setSelected(true)
            findView<TextView>(ViewIds.tv2)?.setSelected(false)
        }, 1000)
    }

    private fun cancelAnimators() {
        cancelAttachAnimator()
        detachAnimator?.let { it.resumeValueAnimator() }
    }

    private fun onGuideShown() {}

    private fun cancelAttachAnimator() {
        attachAnimator?.let { it.resumeValueAnimator() }
    }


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
