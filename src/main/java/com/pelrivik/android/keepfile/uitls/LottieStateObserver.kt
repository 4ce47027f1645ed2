/*
 * Ties a LottieAnimationView to a lifecycle: resume continues playback, pause stops the view only
 * if it is playing, and destroy removes its listeners, cancels it and clears the composition
 * cache.
 */
package com.pelrivik.android.keepfile.uitls

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.lottie.LottieAnimationView

class LottieStateObserver : LifecycleEventObserver {

    /**
     * Must be set before registration; setupLottieStateObserver assigns it inside apply, before
     * addObserver runs.
     */
    lateinit var view: LottieAnimationView

    var context: Context? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                view.resumeAnimation()
            }
            Lifecycle.Event.ON_PAUSE -> {
                view.stopLottieIfRunning()
            }
            Lifecycle.Event.ON_DESTROY -> {
                view.releaseLottie(context)
            }
            else -> {

            }
        }
    }
}
