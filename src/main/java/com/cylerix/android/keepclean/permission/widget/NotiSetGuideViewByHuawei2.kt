/*
 * Builds a guide panel whose layout shows a switch in place of the content image, and whose guide
 * animation flips that switch one second after it is requested. The constructor inflates
 * layout_noti_set_guide_huawei1, sets the content text and wires the close icon to the base class
 * listener. Views are looked up once through findView and kept in viewCache. Window attach and
 * detach drive the optional animators: attach starts attachAnimator, and detach hands both
 * animators to resumeValueAnimator.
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
import androidx.appcompat.widget.SwitchCompat
import com.cylerix.android.keepfile.R
import com.cylerix.android.keepfile.R.id as ViewIds
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator

class NotiSetGuideViewByHuawei2 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    NotiSetGuideViewBase(context, attrs) {
    private var attachAnimator: ObjectAnimator? = null
    private var detachAnimator: ObjectAnimator? = null
    // Caches child views looked up by id; set before init, which looks views up through it
    var viewCache: MutableMap<Int, View> = HashMap()

    init {
        // init children
        initViews()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun playGuideAnimation() {
        // Each call queues one toggle after 1000 ms, so two calls in a row flip the switch on and
        // then back off. The !! throws if the layout has no sw view.
        postDelayed(Runnable {
            findView<SwitchCompat>(ViewIds.sw)!!.toggle()
        }, 1000)
    }

    private fun initViews() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_noti_set_guide_huawei1, this)
        findView<TextView>(ViewIds.tvContent)!!.setSelected(false)
        findView<AppCompatImageView>(ViewIds.ivClose)!!.setOnClickListener{
            clickListener?.onClick(findView<AppCompatImageView>(ViewIds.ivClose))
        }
        findView<TextView>(ViewIds.tvContent)!!.setText(R.string.Lockscreen_yespush)
        // Showing the switch and hiding ivContent replaces the static picture with the control
        // that playGuideAnimation flips.
        findView<SwitchCompat>(ViewIds.sw)!!.visibility = View.VISIBLE
        findView<AppCompatImageView>(ViewIds.ivContent)!!.visibility = View.GONE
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
