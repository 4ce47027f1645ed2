/*
 * Forwards ON_RESUME, ON_PAUSE and ON_DESTROY to the Animator extension helpers, which swallow any
 * Throwable.
 */
package com.pelrivik.android.keepfile.uitls

import android.animation.Animator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AnimatorStateObserver: LifecycleEventObserver {

    /**
     * Must be assigned before the observer is registered, because addObserver can deliver catch-up
     * events at once and reading an unset lateinit throws.
     */
    lateinit var animator: Animator

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                animator.resumeAnimator()
            }
            Lifecycle.Event.ON_PAUSE -> {
                animator.pauseAnimator()
            }
            Lifecycle.Event.ON_DESTROY -> {
                animator.cancelAnimator()
            }
            else -> {
                // 其它状态不处理
            }
        }
    }
}
