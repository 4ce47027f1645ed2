/*
 * Cancels a TranslateAnimation when its lifecycle is destroyed and ignores all other events.
 */
package com.pelrivik.android.keepfile.uitls

import android.view.animation.TranslateAnimation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class TranslateStateObserver: LifecycleEventObserver {

    /**
     * ON_DESTROY is the only event that reads this field, so if it was never assigned,
     * UninitializedPropertyAccessException is thrown at that point.
     */
    lateinit var animation: TranslateAnimation

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                animation.cancelTranslateAnimation()
            }
            else -> {
                // 其它状态不处理
            }
        }
    }
}
