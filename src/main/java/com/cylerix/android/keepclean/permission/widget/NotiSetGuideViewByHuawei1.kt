/*
 * Builds a guide panel from layout_noti_set_guide_huawei1 in its constructor, sets and deselects
 * its content text, and forwards taps on the close icon to the listener held by the base class.
 * Child views are fetched through findView, which fills viewCache on first lookup. Attaching to a
 * window starts attachAnimator, and detaching passes both animators to resumeValueAnimator; each
 * step does nothing while its animator is null. playGuideAnimation has an empty body, so this
 * panel stays static.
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

class NotiSetGuideViewByHuawei1 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    NotiSetGuideViewBase(context, attrs) {
    private var attachAnimator: ObjectAnimator? = null
    private var detachAnimator: ObjectAnimator? = null
    // Caches child views looked up by id; set before init, which looks views up through it
    var viewCache: MutableMap<Int, View> = HashMap()

    init {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_noti_set_guide_huawei1, this)
        findView<TextView>(ViewIds.tvContent)!!.setSelected(false)
        // The lambda reads clickListener at tap time, so a listener set after construction still
        // applies. With no listener set, the tap does nothing.
        findView<AppCompatImageView>(ViewIds.ivClose)!!.setOnClickListener{
            clickListener?.onClick(findView<AppCompatImageView>(ViewIds.ivClose))
        }
        findView<TextView>(ViewIds.tvContent)!!.setText(R.string.Lockscreen_yespush)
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
    override fun playGuideAnimation() {}

    private fun startAnimators() {
        attachAnimator?.start()
        onGuideShown()
    }

    private fun onGuideShown() {}

    private fun cancelAnimators() {
        cancelAttachAnimator()
        detachAnimator?.let { it.resumeValueAnimator() }
    }

    private fun cancelAttachAnimator() {
        attachAnimator?.let { it.resumeValueAnimator() }
    }

    /**
     * Casts the cached or found view to T without checking. An id that is not found returns null
     * and is not cached, so later calls search for it again.
     */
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
