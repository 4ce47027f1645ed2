/*
 * Provides the scanning overlay: it inflates a layout holding a Lottie animation and a
 * CarouselView that cycles through package names. The hosting activity drives it by passing
 * package lists and by pausing, resuming, releasing or hiding the animations. Each method looks up
 * its children by id on every call and skips any that are missing.
 */
package com.cylerix.android.keepclean.ui.appmanage

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.special.widget.CarouselView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.cylerix.android.keepfile.R as KeepfileR
import com.pelrivik.android.keepfile.uitls.cancelLottie
import com.pelrivik.android.keepfile.uitls.releaseLottie
import com.pelrivik.android.keepfile.uitls.stopLottieIfRunning

class AppManageScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : ConstraintLayout(context
        ?: BaseApp.getInstance().application, attrs) {
    init {
        inflateLayout()
    }

    private fun cancelAnimations() {
        findViewById<LottieAnimationView>(KeepfileR.id.lottieView)?.let { it.cancelLottie() }
        findViewById<CarouselView>(KeepfileR.id.carouselView)?.cancelAnimation()
    }

    private fun inflateLayout() {
        try {
            // If inflation throws, the view stays empty. The id lookups then return null, so every
            // other method does nothing.
            inflate(context, R.layout.layout_app_manage_scan, this)
        } catch (e: Throwable) {
            // Inflation errors are ignored
        }
    }

    fun setPackages(pkgList: List<String>) {
        findViewById<CarouselView>(KeepfileR.id.carouselView)?.setPackageList(pkgList)
    }

    fun resumeAnimation() {
        findViewById<LottieAnimationView>(KeepfileR.id.lottieView)?.let { it.resumeAnimation() }
        findViewById<CarouselView>(KeepfileR.id.carouselView)?.resumeAnimation()
    }

    /**
     * Cancelling rather than releasing leaves the animation objects in place; hiding does not free
     * them.
     */
    fun hideScanView() {
        cancelAnimations()
        isVisible = false
    }

    fun stopAnimation() {
        // Unlike pause or cancel, this releases the animations, and it is meant for teardown.
        findViewById<LottieAnimationView>(KeepfileR.id.lottieView)?.let { it.releaseLottie(context) }
        findViewById<CarouselView>(KeepfileR.id.carouselView)?.releaseAnimation()
    }

    fun pauseAnimation() {
        findViewById<LottieAnimationView>(KeepfileR.id.lottieView)?.let { it.stopLottieIfRunning() }
        findViewById<CarouselView>(KeepfileR.id.carouselView)?.pauseAnimation()
    }
}
