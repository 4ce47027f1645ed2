/*
 * Shows app icons one at a time in an image view, cycling through them with an animation. Each
 * icon first slides in from the right while fading in. It then slides out to the left while fading
 * out, and the next icon follows, wrapping back to the first. The phases are chained by each
 * animator's end listener, which starts a new animator and stores it in `animator`. The pause,
 * resume, cancel, dispose and release calls therefore act only on the phase that is currently
 * running.
 */
package com.cylerix.android.keepclean.special.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.disposeObjectAnimator
import com.pelrivik.android.keepfile.uitls.pauseObjectAnimator
import com.pelrivik.android.keepfile.uitls.resumeObjectAnimator
import com.pelrivik.android.keepfile.uitls.releaseObjectAnimator
import kotlinx.android.synthetic.main.layout_carouse_view.view.*

class CarouselView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    // Icon list shared by every phase; the phase index is resolved against its current size.
    private var drawables = arrayListOf<Drawable>()
    private var animator: ObjectAnimator? = null

    init {
        try {
            inflate(context, R.layout.layout_carouse_view, this)
        } catch (e: Throwable) {
        }
    }

    fun pauseAnimation() {
        animator?.pauseObjectAnimator()
    }

    fun resumeAnimation() {
        animator?.resumeObjectAnimator()
    }

    fun cancelAnimation() {
        animator?.cancelAnimator()
    }

    fun disposeAnimation() {
        animator?.disposeObjectAnimator()
    }

    fun setPackageIcon(packageName: String?) {
        if (packageName == null || packageName.isEmpty()) return
        // Replaces the list with this single icon but starts no animation.
        drawables.clear()
        drawables.add(AppInstallReceiver.getAppIcon(packageName))
    }

    fun setPackageList(pkgList: List<String>) {
        // Appends rather than replaces, keeping at most five icons per call; for example, eight
        // packages add the first five icons.
        drawables.addAll(pkgList.take(5).map { pkg -> AppInstallReceiver.getAppIcon(pkg) })
        if (drawables.isEmpty()) return

        // Listeners are removed before cancelling, because a cancel also fires onAnimationEnd,
        // which would otherwise chain another phase alongside the new cycle.
        animator?.removeAllListeners()
        animator?.cancel()
        startAnimation(0, true)
    }

    private fun startAnimation(position: Int, inAnim: Boolean) {
        try {
            if (drawables.isEmpty()) return
            // 超出末尾时从第一张重新开始
            val index = if (position >= drawables.size) 0 else position
            // With three icons, the out phase of index 2 calls startAnimation(3, true), which
            // wraps back to icon 0.
            iv_switch_pic?.setImageDrawable(drawables[index])

            // The in phase moves from 50 to 0 and alpha from 0 to 1, and the out phase moves from
            // 0 to -50 and alpha from 1 to 0.
            val animValueX = PropertyValuesHolder.ofFloat("translationX", if (inAnim) 50f else 0f, if (inAnim) 0f else -50f)
            val animValueAlpha = PropertyValuesHolder.ofFloat("alpha", if (inAnim) 0f else 1f, if (inAnim) 1f else 0f)
            // If the image view is missing, `animator` becomes null and the cycle stops here.
            animator = iv_switch_pic?.let {
                ObjectAnimator.ofPropertyValuesHolder(it, animValueX, animValueAlpha)
            }
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // 进场结束后播放出场，出场结束后切换到下一张
                    if (inAnim) {
                        startAnimation(index, false)
                    } else {
                        startAnimation(index + 1, true)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator?.interpolator = LinearInterpolator()
            // Each phase lasts 600 ms, so each icon is on screen for about 1.2 s.
            animator?.duration = 600
            animator?.start()

        } catch (e: Throwable) {
        }
    }

    fun releaseAnimation() {
        animator?.releaseObjectAnimator()
    }
}
