/*
 * Builds a guide panel from layout_noti_set_guide_huawei3, marks its view2 text as selected from
 * the start, and forwards close-icon taps to the base class listener unless a tap comes too soon
 * after the last one. playGuideAnimation is empty, so the panel has no timed step. Attach and
 * detach only start the optional attachAnimator and hand both animators to resumeValueAnimator,
 * doing nothing while they are null. All child lookups go through findView, which keeps found
 * views in viewCache.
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
import com.pelrivik.android.base.utils.CommonUtil
import com.cylerix.android.keepfile.R.id as ViewIds
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator

class NotiSetGuideViewByHuawei3 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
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
            .inflate(R.layout.layout_noti_set_guide_huawei3, this)
        // view2 is selected at construction and nothing here clears it, so its selected look stays
        // fixed for this panel.
        findView<TextView>(ViewIds.view2)!!.setSelected(true)
        findView<AppCompatImageView>(ViewIds.ivClose)!!.setOnClickListener{
            // Ignore repeated clicks in quick succession
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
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

    private fun cancelAttachAnimator() {
        attachAnimator?.let { it.resumeValueAnimator() }
    }

    private fun onGuideShown() {}

    @SuppressLint("ObjectAnimatorBinding")
    override fun playGuideAnimation() {}


    /**
     * Returns the cached view cast to T, or else searches the hierarchy and caches a non-null hit.
     * Ids that are not found are searched again on every call.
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
