/*
 * Pull-to-refresh header that makes four coloured dots bounce one after another. A single
 * reversing, endlessly repeating ValueAnimator drives an offset between 0 and maxOffset. Its
 * listener moves the first dot by that offset and the other dots by phase-shifted offsets from
 * calculateJumpOffset, using isReturning for the direction. pull starts or resumes the animator,
 * complete cancels it, and detaching from the window disposes it; the remaining header callbacks
 * only log.
 */
package com.pelrivik.android.keepfile.widget

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.ajguan.library.IRefreshHeader
import com.ajguan.library.State
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepclean.widget.getColorCompat
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.keepfile.R as KeepFileR
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.disposeValueAnimator
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlin.math.abs

class RefreshHeadView : FrameLayout, IRefreshHeader {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Top of the bounce in pixels, and also the ceiling that shifted offsets are reflected off in
     * calculateJumpOffset.
     */
    private val maxOffset: Int = DeviceUtils.dpToPx(26f).toInt()
    /**
     * Phase lag per dot index, in pixels; dot n trails the first dot by n times this value.
     */
    private val jumpStep = DeviceUtils.dpToPx(6f).toFloat()
    private var animator: ValueAnimator? = null
    private var lastOffset: Int = 0
    /**
     * True while the animator runs back towards 0. The update listener sets it by comparing each
     * new value with lastOffset.
     */
    private var isReturning = false

    constructor(context: Context) : super(context)

    init {
        inflate(context, R.layout.layout_head_refresh, this)
        // The four dots get distinct colours; the !! calls require the inflated layout to contain
        // all four jump views.
        findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView1)!!.setItemColor(R.color.c7_2)
        (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView2))!!.setItemColor(R.color.c7_3)
        (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView3))!!.setItemColor(R.color.c6)
        (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView4))!!.setItemColor(R.color.c5)

        animator = ValueAnimator.ofInt(0, maxOffset)
        animator?.addUpdateListener {
            val offset = it.animatedValue as Int
            this.isReturning = offset < lastOffset
            findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView1)!!.translationY = offset.toFloat()
            (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView2))!!.translationY = calculateJumpOffset(offset, 1)
            (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView3))!!.translationY = calculateJumpOffset(offset, 2)
            (findCachedView<RefreshHeadJumpView>(KeepFileR.id.jumpView4))!!.translationY = calculateJumpOffset(offset, 3)
            lastOffset = offset
        }
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 500
        // REVERSE with INFINITE repeat makes the offset sweep 0 to max to 0 without end, so each
        // 500 ms half-cycle is one rise or one fall.
        animator?.repeatMode = ValueAnimator.REVERSE
        animator?.repeatCount = ValueAnimator.INFINITE
    }

    /**
     * 计算（根据索引和当前的偏移量）跳起来的view的位置偏移，产生依次跳动的效果
     * @param offset 当前偏移
     * @param count 第几个view
     */
    private fun calculateJumpOffset(offset: Int, count: Int): Float {
        // Going up, the lag is subtracted and a negative result is mirrored at 0. Coming down, the
        // lag is added and a result above maxOffset is mirrored back below it. Example with
        // maxOffset 78 and jumpStep 18: rising at 10, dot 2 gives 10-36=-26, shown as 26. Falling
        // at 70, dot 1 gives 88, shown as 78-10=68.
        return if (isReturning) {
            val tmp: Float = offset + jumpStep * count
            if (tmp > maxOffset) {
                (maxOffset - (tmp - maxOffset))
            } else {
                tmp
            }
        } else {
            val tmp: Float = offset - jumpStep * count
            // Both reflections keep every dot inside the same 0..maxOffset band while it lags
            // behind the first dot.
            if (tmp < 0) {
                abs(tmp)
            } else {
                tmp
            }
        }
    }

    fun setBackground(@ColorRes color: Int) {
        findCachedView<LinearLayout>(KeepFileR.id.vgRoot)!!.setBackgroundColor(getColorCompat(color))
    }

    fun setTip(tip: String) {
        (findCachedView<TextView>(KeepFileR.id.tv_tip))!!.text = tip
    }

    override fun pull() {
        LogUtil.logDebug("slifsjf", "pull")
        // A paused animator continues from its current phase; in any other state, start runs it
        // from the beginning.
        if (animator?.isPaused == true) {
            animator?.resumeValueAnimator()
        } else {
            animator?.start()
        }
    }

    override fun onPositionChange(percent: Float, offset: Float, height: Float, isDragging: Boolean, state: State?) {
        LogUtil.logDebug("slifsjf", "onPositionChange")
    }

    override fun refreshing() {
        LogUtil.logDebug("slifsjf", "refreshing")
    }

    override fun complete() {
        LogUtil.logDebug("slifsjf", "complete")
        // Stops the bounce when the refresh ends; the next pull starts it again.
        animator?.cancelAnimator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the animator when the view leaves the window, so its update listener no longer
        // holds on to this view.
        animator?.disposeValueAnimator()
    }

    override fun reset() {
        LogUtil.logDebug("slifsjf", "reset")
    }

    fun <V : View> findCachedView(id: Int): V? {
        var v = viewCache[id] as V?
        if (v == null) {
            v = findViewById<V>(id)
            if (v != null)
                viewCache[id] = v
        }
        return v
    }
}
