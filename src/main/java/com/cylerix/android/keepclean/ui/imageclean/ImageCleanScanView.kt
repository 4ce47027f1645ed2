/*
 * Shows a scan-progress layout with a Lottie animation and finishes it through end, which keeps
 * the view on screen until a minimum time since attach has passed. attachedAt and pendingEnd are
 * shared between the attach callbacks and end. Detaching cancels the waiting coroutine and
 * releases the animation, and the next attach replays the stored end call against a fresh
 * timestamp. Child views are looked up by id once and then cached.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.cylerix.android.keepfile.R as BaseR
import com.pelrivik.android.keepfile.uitls.cancelLottie
import com.pelrivik.android.keepfile.uitls.releaseLottie
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageCleanScanView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ConstraintLayout(context ?: BaseApp.getInstance().application, attrs) {
    /**
     * Holds only views that were found, so ids missing from the layout are searched again on every
     * call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private var attachedAt = 0L
    private val endScope = MainScope()
    private var pendingEnd: (() -> Unit)? = null

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        try {
            inflate(context, R.layout.layout_image_clean_scan, this)
        } catch (e: Throwable) {
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachedAt = SystemClock.elapsedRealtime()
        // pendingEnd is cleared before it runs because end may store a new one, and with the fresh
        // attachedAt the three-second wait starts over.
        pendingEnd?.let {
            pendingEnd = null
            it()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the delayed end jobs, so the scope can still be used after the next attach.
        endScope.coroutineContext.cancelChildren()
        resetAnimation()
    }

    // Keeps the scan view visible for at least three seconds after it was attached.
    fun end(listener: (() -> Unit)?) {
        val minShowTime = TimeUnit.SECONDS.toMillis(3)
        val showTime = SystemClock.elapsedRealtime() - attachedAt
        // Example: attached at 1000 ms and ended at 2200 ms gives showTime 1200 and delayTime
        // 1800; if three seconds or more have passed, delayTime is 0 and the view hides at once.
        val delayTime = if (showTime < minShowTime) {
            minShowTime - showTime
        } else {
            0L
        }
        if (delayTime > 0L) {
            // Stored so that a detach, which cancels the coroutine below, does not drop the
            // request.
            pendingEnd = { end(listener) }
            endScope.launch {
                delay(delayTime)
                withContext(Dispatchers.Main) {
                    pendingEnd = null
                    hide(listener)
                }
            }
        } else {
            hide(listener)
        }
    }

    private fun hide(listener: (() -> Unit)?) {
        // The listener runs before the animation stops and the view becomes GONE.
        listener?.invoke()
        stopAnimation()
        visibility = View.GONE
    }

    private fun stopAnimation() {
        (findCachedView(BaseR.id.lottieView) as? LottieAnimationView)?.let {
            it.cancelLottie()
        }
    }

    fun setProgressText(progress: String?) {
        (findCachedView(BaseR.id.tv_progress) as? TextView)?.text = progress
    }

    fun resetAnimation() {
        (findCachedView(BaseR.id.lottieView) as? LottieAnimationView)?.let {
            it.releaseLottie(context)
        }
    }

    fun findCachedView(viewId: Int): View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            cachedView = findViewById<View>(viewId)
            if (cachedView != null) {
                viewCache[viewId] = cachedView
            }
        }
        return cachedView
    }
}
