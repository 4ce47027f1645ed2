/*
 * A custom layout for a file-recovery scan screen. While attached, it cycles an icon image through
 * video, image and music with a slide-and-fade animation, and it hides itself once the scan
 * finishes. onAttachedToWindow records the attach time and starts the first step. Each animation's
 * end listener calls startAnimation for the next step, so the cycle runs as a chain of one-shot
 * animators. finishScan uses the stored attach time to keep the view on screen for at least three
 * seconds before it runs the caller's callback and sets the view to GONE.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.pelrivik.android.base.utils.BitmapUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.keepfile.uitls.bindObjectAnimatorToLifecycle
import com.pelrivik.android.keepfile.uitls.cancelLottie
import com.pelrivik.android.keepfile.uitls.disposeObjectAnimator
import com.pelrivik.android.keepfile.uitls.releaseLottie
import com.pelrivik.android.keepfile.uitls.stopLottieIfRunning
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FileRecoveryScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
        ConstraintLayout(context
                ?: BaseApp.getInstance().application, attrs) {

    /**
     * Each icon bitmap is decoded on first use in startAnimation and reused on later cycles. A
     * recycled bitmap is left out of the image view rather than decoded again.
     */
    private var videoBitmap: Bitmap? = null
    private var imageBitmap: Bitmap? = null
    private var musicBitmap: Bitmap? = null
    /**
     * Holds the elapsedRealtime value taken at the last attach. It stays 0 if the view never
     * attached, which makes finishScan's elapsed time large, so the hide happens at once.
     */
    private var attachTime: Long = 0
    /**
     * Holds only the most recent step's animator. Each startAnimation call overwrites it, so
     * detach disposes the step that is currently running.
     */
    private var switchAnimator: ObjectAnimator? = null

    init {
        inflateLayout()
    }


    /**
     * The caller's callback runs before the Lottie view is cancelled and before this view becomes
     * GONE.
     */
    private fun hideView(function: (() -> Unit)?) {
        function?.invoke()
        cancelLottie()
        visibility = View.GONE
    }


    private fun cancelLottie() {
        findViewById<LottieAnimationView>(R.id.lottieView)?.cancelLottie()
    }

    private fun inflateLayout() {
        // If inflation fails, the error is swallowed. Every later findViewById then returns null
        // and the safe calls skip their work.
        try {
            inflate(context, R.layout.layout_file_recovery_scan, this)
        } catch (e: Throwable) {
        }
    }

    fun playLottie() {
        findViewById<LottieAnimationView>(R.id.lottieView)?.releaseLottie(context)
    }


    /**
     * Every attach restarts the cycle from the video icon in its outgoing direction.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachTime = SystemClock.elapsedRealtime()
        startAnimation(R.mipmap.icon_video, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        switchAnimator?.disposeObjectAnimator()
        switchAnimator = null
        playLottie()
    }

    /**
     * A res value other than the three icons sets no bitmap, but the animation still runs on
     * whatever image is showing. Its end listener then falls into the music branch.
     */
    fun startAnimation(res: Int, reversed: Boolean) {

        when (res) {
            R.mipmap.icon_video -> {
                if (videoBitmap == null) {
                    videoBitmap = BitmapUtil.decodeResource(context.resources, res)
                }
                if (videoBitmap != null && !videoBitmap!!.isRecycled) {
                    findViewById<AppCompatImageView?>(R.id.iv_switch_pic)?.setImageBitmap(videoBitmap)
                }
            }
            R.mipmap.icon_image -> {
                if (imageBitmap == null) {
                    imageBitmap = BitmapUtil.decodeResource(context.resources, res)
                }
                if (imageBitmap != null && !imageBitmap!!.isRecycled) {
                    findViewById<AppCompatImageView?>(R.id.iv_switch_pic)?.setImageBitmap(imageBitmap)
                }
            }
            R.mipmap.icon_music -> {
                if (musicBitmap == null) {
                    musicBitmap = BitmapUtil.decodeResource(context.resources, res)
                }
                if (musicBitmap != null && !musicBitmap!!.isRecycled) {
                    findViewById<AppCompatImageView?>(R.id.iv_switch_pic)?.setImageBitmap(musicBitmap)
                }
            }
        }
        // With reversed true, translationX goes 50→0 and alpha 0→1, so the icon slides in from the
        // right. With reversed false, translationX goes 0→-50 and alpha 1→0, so it slides out to
        // the left.
        val startX = if (reversed) 50f else 0f
        val endX = if (reversed) 0f else -50f
        val translationHolder = PropertyValuesHolder.ofFloat("translationX", startX, endX)
        val startAlpha = if (reversed) 0f else 1f
        val endAlpha = if (reversed) 1f else 0f
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha)

        // If iv_switch_pic is missing, the animator is null, nothing starts, and the chain stops.
        val animator = findViewById<AppCompatImageView?>(R.id.iv_switch_pic)?.let {
            ObjectAnimator.ofPropertyValuesHolder(it, translationHolder, alphaHolder)
        }
        animator?.let {
            switchAnimator = it
            it.interpolator = LinearInterpolator()
            // Each half takes 600 ms, so one icon takes about 1.2 s to come in and go out.
            it.duration = 600
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // Slide the icon in, then out, then move on: video -> image -> music -> video
                override fun onAnimationEnd(animation: Animator) {
                    // The order traced is: video out, image in, image out, music in, music out,
                    // video in, video out, and then it repeats.
                    if (R.mipmap.icon_video == res) {
                        if (reversed) {
                            startAnimation(R.mipmap.icon_video, false)
                        } else {
                            startAnimation(R.mipmap.icon_image, true)
                        }
                    } else if (R.mipmap.icon_image == res) {
                        if (reversed) {
                            startAnimation(R.mipmap.icon_image, false)
                        } else {
                            startAnimation(R.mipmap.icon_music, true)
                        }
                    } else {
                        if (reversed) {
                            startAnimation(R.mipmap.icon_music, false)
                        } else {
                            startAnimation(R.mipmap.icon_video, true)
                        }
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            // The animator is bound to a lifecycle only when the context is a BaseActivity. The
            // application context used as the constructor fallback gets no binding.
            if (context is BaseActivity) {
                it.bindObjectAnimatorToLifecycle((context as BaseActivity).lifecycle)
            }
        }

        animator?.start()
    }

    fun pauseLottie() {
        findViewById<LottieAnimationView>(R.id.lottieView)?.stopLottieIfRunning()
    }

    fun resumeLottie() {
        findViewById<LottieAnimationView>(R.id.lottieView)?.resumeAnimation()
    }

    // Keeps the scan view shown for at least three seconds after it was attached
    fun finishScan(function: (() -> Unit)?) {
        // For example, if the view attached 1200 ms ago, diff is 1200 and the hide waits a further
        // 1800 ms. If diff is 3000 ms or more, the view is hidden at once.
        val delayTime = TimeUnit.SECONDS.toMillis(3)
        var diff = SystemClock.elapsedRealtime() - attachTime
        var realDelayTime = 0L
        if (diff < delayTime) {
            realDelayTime = delayTime - diff
        }
        if (realDelayTime > 0L) {
            // The delayed hide runs in a new MainScope that is not tied to this view, so it still
            // fires after a detach.
            MainScope().launch {
                delay(realDelayTime)
                withContext(Dispatchers.Main) {
                    hideView(function)
                }
            }
        } else {
            hideView(function)
        }
    }
}
