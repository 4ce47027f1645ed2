/*
 * Shows a looping scan animation in an inflated layout: a search icon wobbles diagonally while a
 * file icon slides left and fades out, then slides back in from the right. startScan waits 200ms
 * and then starts both animations. The file loop restarts itself from each animator's end callback
 * and builds a new fileAnimator for every half-cycle. stopAnimations cancels both loops, and the
 * file loop also stops by itself once the view is detached from its window.
 */
package com.cylerix.android.keepclean.ui.clean

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.keepfile.uitls.cancelAnimation
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlin.jvm.JvmOverloads

class Clean3SecondScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    /**
     * Kept so stopAnimations can cancel the same TranslateAnimation that was started on iv_search;
     * it stays null until the delayed task in startScan runs.
     */
    private var searchAnimation: TranslateAnimation? = null
    /**
     * Holds only the animator of the current half-cycle, because animateFile replaces it on every
     * step.
     */
    private var fileAnimator: ObjectAnimator? = null

    companion object {}

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_clean_3_second_view, this)
    }

    private fun startSearchAnimation() {
        // Moves from the origin to 8dp right and 8dp down. CycleInterpolator(1f) runs this out and
        // back once every 2200ms, and an INFINITE repeat count repeats it indefinitely.
        searchAnimation = TranslateAnimation(0.0f, DeviceUtils.dpToPx(8f).toFloat(), 0.0f, DeviceUtils.dpToPx(8f).toFloat())
        searchAnimation?.setInterpolator(CycleInterpolator(1f))
        searchAnimation?.setRepeatCount(Animation.INFINITE)
        searchAnimation?.setDuration(2200L)
        (findViewById<View>(com.cylerix.android.keepfile.R.id.iv_search) as ImageView?)?.startAnimation(searchAnimation)
    }

    /**
     * The delayed task begins with the outgoing half, so the file first leaves from its resting
     * position of translationX 0 and alpha 1.
     */
    fun startScan() {
        postDelayed({
            animateFile(false)
            startSearchAnimation()
        }, 200L)
    }

    fun stopAnimations() {
        // Cancels both the search animation and the file animation loop.
        searchAnimation?.cancelAnimation()
        // Listeners are removed before cancel because cancelling an ObjectAnimator also fires
        // onAnimationEnd, which would otherwise schedule the next half-cycle and restart the loop.
        fileAnimator?.removeAllListeners()
        fileAnimator?.cancel()
    }


    /**
     * With forward false the file moves from translationX 0 to -150 and from alpha 1 to 0. With
     * forward true it moves from 150 to 0 and from alpha 0 to 1. Each pair of 600ms runs therefore
     * exits left and re-enters from the right. Any Exception or OutOfMemoryError is swallowed, and
     * that simply ends the loop.
     */
    private fun animateFile(forward: Boolean) {
        context ?: return
        try {
            val pvhTranslateX = PropertyValuesHolder.ofFloat("translationX", if (forward) 150f else 0f, if (forward) 0f else -150f)
            val pvhAlpha = PropertyValuesHolder.ofFloat("alpha", if (forward) 0f else 1f, if (forward) 1f else 0f)
            val target = findViewById<AppCompatImageView?>(com.cylerix.android.keepfile.R.id.iv_file)
            // Without an iv_file view no animator is built and no end callback fires, so the file
            // loop never starts.
            fileAnimator = if (target != null) ObjectAnimator.ofPropertyValuesHolder(
                    target, pvhTranslateX, pvhAlpha) else null
            fileAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // A detached view ends the alternation.
                    if (!isAttachedToWindow) return
                    // Alternate the direction after a short pause
                    BaseApp.postDelayed({
                        if (forward) {
                            animateFile(false)
                        } else {
                            animateFile(true)
                        }
                    }, 20L)

                }

                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
            })
            fileAnimator?.interpolator = LinearInterpolator()
            fileAnimator?.duration = 600
            fileAnimator?.start()
        } catch (e: Exception) {
        } catch (o: OutOfMemoryError) {
        }
    }
}
