/*
 * Ties animators, view Animations and Lottie views to an AndroidX Lifecycle through extension
 * functions. Each bind function registers an observer that maps ON_RESUME, ON_PAUSE and ON_DESTROY
 * to matching resume, pause and teardown helpers; the view Animation binding reacts only to
 * ON_DESTROY. Every helper wraps its platform calls in a try/catch that swallows any Throwable, so
 * callers see no error from an animator in an unexpected state. A null lifecycle makes a bind
 * function do nothing.
 */
package com.pelrivik.android.keepfile.uitls

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory

/**
 * ObjectAnimator 完整的生命周期扩展函数
 * 包含完整的生命周期管理和空指针安全性
 */

// 生命周期绑定
fun ObjectAnimator.bindObjectAnimatorToLifecycle(lifecycle: Lifecycle?){
    // addObserver sends catch-up events up to the current state, so binding inside a resumed owner
    // fires ON_RESUME at once; this does nothing here because only a paused animator is resumed.
    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumeObjectAnimator()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    pauseObjectAnimator()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    disposeObjectAnimator()
                }
                else -> {}
            }
        }
    })
}

// 恢复动画
fun ObjectAnimator.resumeObjectAnimator() {
    // Only a paused animator is resumed, so ON_RESUME never starts one that was never started, has
    // finished or was cancelled.
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) {
        }
    }
}

// 暂停动画
fun ObjectAnimator.pauseObjectAnimator() {
    try {
        // isStarted also covers an animator still waiting out its startDelay, which isRunning
        // alone would miss.
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) {
    }
}

// 释放动画资源
fun ObjectAnimator.releaseObjectAnimator() {
    try {
        // Listeners are removed before cancel(), so none of them receive the cancel or end
        // callbacks that cancel() would trigger.
        removeAllUpdateListeners()
        removeAllListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

// 销毁动画资源
fun ObjectAnimator.disposeObjectAnimator() {
    try {
        removeAllListeners()
        removeAllUpdateListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

/**
 * AnimatorSet 完整的生命周期扩展函数
 */

// 生命周期绑定
fun AnimatorSet.bindAnimatorSetToLifecycle(lifecycle: Lifecycle?){
    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumeAnimatorSet()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    pauseAnimatorSet()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    disposeAnimatorSet()
                }
                else -> {}
            }
        }
    })
}

fun AnimatorSet.resumeAnimatorSet() {
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) {
        }
    }
}

fun AnimatorSet.pauseAnimatorSet() {
    try {
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) {
    }
}

/**
 * Only the set's own listeners are removed; listeners on its child animators stay attached.
 */
fun AnimatorSet.cancelAnimatorSet() {
    try {
        // 移除所有监听器
        removeAllListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

fun AnimatorSet.disposeAnimatorSet() {
    try {
        removeAllListeners()
        // 取消动画会自动取消所有子动画
        cancel()
    } catch (e: Throwable) {
    }
}

/**
 * Every non-null view fades alpha from 0 to 1 over 500 ms at the same time. The first non-null view
 * anchors play() and the rest join through with(). The set is returned unstarted.
 */
fun fadeInViews(vararg views: View?): AnimatorSet {
    val animatorSet = AnimatorSet()
    var builder: AnimatorSet.Builder? = null
    var objectAnimator: ObjectAnimator? = null
    for ((index: Int, view: View?) in views.withIndex()) {
        // objectAnimator is reassigned on every pass, so a null view resets it to null instead of
        // reusing the previous view's animator.
        objectAnimator = view?.let {
            ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
        }
        objectAnimator?.let {
            it.duration = 500
        }
        // Null views are skipped before the builder check, so the first non-null view becomes the
        // anchor. For example, fadeInViews(null, a, b) calls play(a) and then with(b). If every
        // view is null, the set has no children.
        if (objectAnimator == null) continue
        if(builder == null) {
            builder = animatorSet.play(objectAnimator)
        } else {
            builder?.with(objectAnimator)
        }
    }
    return animatorSet
}

/**
 * ValueAnimator 完整的生命周期扩展函数
 */

// 生命周期绑定
fun ValueAnimator.bindValueAnimatorToLifecycle(lifecycle: Lifecycle?){
    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumeValueAnimator()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    pauseValueAnimator()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    disposeValueAnimator()
                }
                else -> {}
            }
        }
    })
}

fun ValueAnimator.resumeValueAnimator() {
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) {
        }
    }
}

fun ValueAnimator.pauseValueAnimator() {
    try {
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) {
    }
}

fun ValueAnimator.releaseValueAnimator() {
    try {
        removeAllUpdateListeners()
        removeAllListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

fun ValueAnimator.disposeValueAnimator() {
    try {
        removeAllListeners()
        removeAllUpdateListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

/**
 * All listeners stay attached, so they still receive the cancel and end callbacks.
 */
fun ValueAnimator.cancelValueAnimator() {
    try {
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {
    }
}

/**
 * 通用Animator扩展函数（Animator基类）
 */

// 生命周期绑定
fun Animator.bindAnimatorToLifecycle(lifecycle: Lifecycle?){
    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> {
                    resumeAnimator()
                }
                Lifecycle.Event.ON_PAUSE -> {
                    pauseAnimator()
                }
                Lifecycle.Event.ON_DESTROY -> {
                    cancelAnimator()
                }
                else -> {}
            }
        }
    })
}

fun Animator.resumeAnimator() {
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) {
        }
    }
}

fun Animator.pauseAnimator() {
    try {
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) {
    }
}

fun Animator.cancelAnimator() {
    try {
        // 移除所有监听器
        removeAllListeners()
        cancel()

    } catch (e: Throwable) {
    }
}

/**
 * Animation 完整的生命周期扩展函数
 */

// 生命周期绑定
fun Animation.bindAnimationToLifecycle(lifecycle: Lifecycle?){
    // A view Animation has no pause or resume API, so this binding only cancels it on destroy.
    lifecycle?.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_DESTROY -> {
                    cancelAnimationSafely()
                }
                else -> {}
            }
        }
    })
}

fun Animation.cancelAnimationSafely() {
    try {
        cancel()
    } catch (e: Throwable) {
    }
}

fun Animation.cancelAnimation() {
    try {
        cancel()
    } catch (e: Throwable) {
    }
}

fun TranslateAnimation.cancelTranslateAnimation() {
    try {
        cancel()
    } catch (e: Throwable) {
    }
}

/**
 * LottieAnimationView 生命周期扩展函数
 */

// 生命周期绑定
/**
 * 为LottieAnimationView设置生命周期监听器
 * 自动处理生命周期状态变化
 */
fun LottieAnimationView.setupLottieStateObserver(lifecycle: Lifecycle?, context: Context?) {
    // The observer keeps this view and the context for as long as it is registered; on ON_DESTROY
    // it passes that context to releaseLottie.
    lifecycle?.addObserver(LottieStateObserver().apply {
        view = this@setupLottieStateObserver
        this.context = context
    })
}

fun LottieAnimationView.stopLottie() {
    try {
        pauseAnimation()
    } catch (e: Throwable) {

    }
}

fun LottieAnimationView.stopLottieIfRunning() {
    try {
        // Only a playing view is paused. pauseAnimation keeps the current progress, so a later
        // resumeAnimation continues from that point.
        if (isAnimating()) {
            pauseAnimation()
        }
    } catch (e: Throwable) {
    }
}

fun LottieAnimationView.cancelLottie() {
    try {
        // Listeners are detached before cancelAnimation, so they are not told about the cancel.
        removeAllUpdateListeners()
        removeAllAnimatorListeners()
        if (isAnimating()) {
            cancelAnimation()
        }
    } catch (e: Throwable) {
    }
}

/**
 * 完全释放Lottie资源
 */
fun LottieAnimationView.releaseLottie(context: Context?) {
    try {
        removeAllAnimatorListeners()
        removeAllUpdateListeners()
        if (isAnimating()) {
            cancelAnimation()
        }
        // clearCache empties LottieCompositionFactory's composition cache, which is shared by all
        // views rather than held by this one, so later loads must build their compositions again.
        // A null context skips this step.
        context?.let { LottieCompositionFactory.clearCache(it) }
    } catch (e: Throwable) {
    }
}
