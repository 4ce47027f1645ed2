/*
 * A scanning overlay that inflates a layout holding a Lottie animation and hides itself when a
 * scan ends. It stays visible until it has been attached to the window for at least three seconds.
 * onAttachedToWindow records when it was attached, and end works out how much of the three seconds
 * is left and then either hides at once or waits in a coroutine. Detaching from the window
 * releases the animation.
 */
package com.cylerix.android.keepclean.ui.largefile

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.keepfile.uitls.cancelLottie
import com.pelrivik.android.keepfile.uitls.releaseLottie
import com.pelrivik.android.keepfile.uitls.stopLottie
import com.pelrivik.android.keepfile.uitls.stopLottieIfRunning
import kotlinx.android.synthetic.main.layout_large_file_scan.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

class LargeFileScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ConstraintLayout(context ?: BaseApp.getInstance().application, attrs) {

    /**
     * If the view was never attached this stays 0, so costTime is large and end hides with no
     * delay.
     */
    private var attachTime = 0L

    init {
        inflateLayout()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachTime = SystemClock.elapsedRealtime()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAnimation()
    }

    // 最少播放3秒关闭
    fun end(listener: (() -> Unit)?) {
        val minTime = TimeUnit.SECONDS.toMillis(3)
        val costTime = SystemClock.elapsedRealtime() - attachTime
        // Example: attached 1200 ms ago, so delayTime = 3000 − 1200 = 1800 ms.
        val delayTime = if (costTime >= minTime) 0L else minTime - costTime
        if (delayTime > 0) {
            MainScope().launch {
                delay(delayTime)
                withContext(Dispatchers.Main) {
                    hide(listener)
                }
            }
        } else {
            hide(listener)
        }
    }

    private fun hide(listener: (() -> Unit)?) {
        // The listener runs before the animation is cancelled and the view is hidden.
        listener?.invoke()
        cancelAnimation()
        visibility = View.GONE
    }

    private fun cancelAnimation() {
        lottieView?.cancelLottie()
    }

    fun releaseAnimation() {
        lottieView?.releaseLottie(context)
    }

    fun pauseAnimation() {
        lottieView?.stopLottie()
    }

    fun startAnimation() {
        lottieView?.playAnimation()
    }


    private fun inflateLayout() {
        // Inflation errors are swallowed, so lottieView can be null, and the animation calls check
        // for that.
        try {
            inflate(context, R.layout.layout_large_file_scan, this)
        } catch (e: Throwable) {
        }
    }
}
