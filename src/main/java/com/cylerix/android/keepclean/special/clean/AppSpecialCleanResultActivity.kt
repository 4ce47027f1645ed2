/*
 * Runs the result screen shown after an app-specific clean. A looping fan animation and a
 * background colour sweep play first. When notifyCleanEnd arrives, a finish animation replaces the
 * loop, and its end starts the result text, the fade-out of the cleaning overlay, a MotionLayout
 * transition, and last the recommendation fade-in and a native ad. The presenter is created in
 * initView and driven from the lifecycle hooks: handleIntent, reportResult, loadAd on resume,
 * refreshResult on pause, and handleBack in onStop. Posted and delayed steps recheck
 * isActivityDestroyed before touching views.
 */
package com.cylerix.android.keepclean.special.clean

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import butterknife.BindView
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.view.NewRecommendListView
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.UserHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.fadeInViews
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppSpecialCleanResultActivity : BaseActivity(), AppSpecialCleanResultContract.View {

    @BindView(R.id.lyTrashSize)
    @JvmField
    var lyTrashSize: ViewGroup? = null

    @BindView(R.id.tvUnit)
    @JvmField
    var tvUnit: TextView? = null

    @BindView(R.id.vgResult)
    @JvmField
    var vgResult: MotionLayout? = null

    @BindView(R.id.mScrollView)
    @JvmField
    var mScrollView: NestedScrollView? = null

    @BindView(R.id.recommendListView)
    @JvmField
    var recommendListView: NewRecommendListView? = null

    @BindView(R.id.recommendSlView)
    @JvmField
    var recommendSlView: NewRecommendSingleLineView? = null

    private var presenter: AppSpecialCleanResultContract.Presenter? = null

    @BindView(R.id.ivCleanIcon)
    @JvmField
    var ivCleanIcon: ImageView? = null

    @BindView(R.id.tvCleanResult)
    @JvmField
    var tvCleanResult: TextView? = null

    @BindView(R.id.tvTrashSize)
    @JvmField
    var tvTrashSize: TextView? = null

    @BindView(R.id.vgClean)
    @JvmField
    var vgClean: ViewGroup? = null

    @BindView(R.id.mFanView)
    @JvmField
    var mFanView: LottieAnimationView? = null

    /**
     * Read from the intent in initOthers; when it is non-empty, the title shows that app's name
     * instead of the generic title.
     */
    private var pkgName: String? = null
    /**
     * Holds the ad view returned by AdHelper.showNative2New, so showNativeView can destroy it
     * before asking for another one.
     */
    private var adRenderView: IRenderView? = null
    /**
     * Kept so that onStop can cancel the ad fade-in if the activity is destroyed while it runs.
     */
    private var adFadeAnimator: Animator? = null
    private var recommendAnimatorSet: AnimatorSet? = null

    @BindView(R.id.layout_ad_result)
    @JvmField
    var layout_ad_result: RelativeLayout? = null

    /**
     * Set to true only in the ad callback; once it is true, showNativeView returns at once and a
     * shown ad is never replaced.
     */
    private var adShown: Boolean = false
    /**
     * Length in milliseconds of the background sweep in startBackgroundColorAnimation.
     */
    private var colorAnimDuration: Int = 2500

    companion object {
        /**
         * The size goes under one extra key and the package name under another, which initOthers
         * reads back by the same string; a null or empty name leaves the generic title.
         */
        @JvmStatic
        fun start(context: Activity, size: Long, requestCode: Int, pkgName: String?) {
            Intent(context, AppSpecialCleanResultActivity::class.java).let { intent ->
                intent.putExtra("intent_app_special_delete_file_size", size)
                intent.putExtra("INTENT_APP_SPECIAL_PKG_NAME", pkgName)
                // Started for a result; showCleanResult sets RESULT_OK once the result screen
                // appears.
                context.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_app_special_clean_result
    }

    override fun initData() {
        presenter?.reportResult()
    }

    override fun initListeners() {
        vgClean?.let { view ->
            view.setOnClickListener { clicked -> onCleanViewClick(clicked) }
        }
    }

    override fun initView() {
        presenter = AppSpecialCleanResultPresenter(this, this)
    }

    override fun onBackPressed() {
        // A null presenter counts as false here, so the back press only shows the toast and does
        // not close the screen.
        if (presenter?.isFromClean() == true) {
            super.onBackPressed()
        } else {
            ToastUtils.showLongToastRes(R.string.Back_Toast)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.mFanView != null) {
            this.mFanView = null
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs on every pause, not only the first one.
        presenter?.refreshResult()
    }

    override fun onResume() {
        super.onResume()
        mFanView?.resumeAnimation()
        // This runs on every resume, so loadAd can be called many times in one visit.
        presenter?.loadAd()
    }

    override fun onStop() {
        super.onStop()
        // The cleanup runs only when stop comes while the activity counts as destroyed; any
        // exception is printed so that onStop still returns normally.
        if (isActivityDestroyed()) {
            try {
                this.adFadeAnimator?.let { it.cancelAnimator() }
                presenter?.handleBack()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    override fun notifyCleanEnd(size: Long) {
        // The finish animation is passed to runOnResume instead of being started directly.
        runOnResume {
            playFinishAnimation(size)
        }
    }

    override fun showCleanedSize(size: Long) {
        if (!isFinishing && this.tvTrashSize != null) {
            // For example, a converted value of 1.5 shows as "1.50"; Locale.ENGLISH makes the
            // decimal separator a dot whatever the device locale.
            val storageSize = StorageUtil.convertStorageSize(size)
            tvTrashSize?.text = String.format(Locale.ENGLISH, "%.2f", storageSize.value)
            tvUnit?.text = storageSize.unit
        }
    }

    private fun playFinishAnimation(size: Long) {
        mFanView?.setAnimation("garbage_cleanup_finish.json")
        // Repeat count 0 lets the animation end so onAnimationEnd fires. The looping INFINITE
        // count set in initOthers never ends.
        mFanView?.setRepeatCount(0)
        mFanView?.addAnimatorListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Members get the result at once. Everyone else goes through onResultDisplayed,
                // and then showCleanResult is posted through BaseApp.
                if (!isActivityDestroyed()) {
                    if (UserHelper.isMember()) {
                        showCleanResult(size)
                        return
                    }
                    onResultDisplayed()
                    BaseApp.post { showCleanResult(size) }
                }
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }
        })
        mFanView?.playAnimation()
    }

    private fun showCleanResult(size: Long) {
        // The result can arrive through a posted call after the activity has gone, so views are
        // left alone in that case.
        if (isActivityDestroyed()) {
            return
        }
        // Timing: the overlay starts fading after 50 ms. The MotionLayout transition starts after
        // 1500 ms, and the recommendations and ad follow 1500 ms after that, so about 3 s after
        // this call.
        postHideCleanView()
        showResultView()
        // The text reads the localized label, a space, and the formatted size.
        tvCleanResult?.let { textView ->
            textView.text = String.format(
                Locale.ENGLISH,
                "%s %s",
                *arrayOf(
                    getString(R.string.WhatsAppCleaning_CleaningResult),
                    StorageUtil.formatStorageSize(size)
                )
            )
        }
        setResult(RESULT_OK)
        // Fixes the title bar and status bar at anim_blue, covering whatever colour the sweep last
        // set.
        titleBar.setBackgroundColorResource(
            ContextCompat.getColor(this, R.color.anim_blue)
        )
        statusBarView.setBackgroundColor(
            ContextCompat.getColor(this, R.color.anim_blue)
        )
    }

    override fun initOthers(bundle: Bundle?) {
        setStatusBarColor(R.color.anim_blue)
        titleBar?.setSubPageTitle(R.string.AppCleaning)
        titleBar?.setBackgroundColorResource(
            ContextCompat.getColor(this, R.color.anim_blue)
        )
        pkgName = getIntent().getStringExtra("INTENT_APP_SPECIAL_PKG_NAME")
        // TextUtils.isEmpty treats null and "" the same, so getAppName is only called with a real
        // package name.
        if (!TextUtils.isEmpty(pkgName)) {
            val appName = AppInstallReceiver.getAppName(pkgName)
            titleBar?.setSubPageTitle(getString(R.string.AppCleaning_AppClean, appName))
        }
        presenter?.handleIntent(getIntent())
        // Alpha starts at 0 so startRecommendAnimation can fade both views in later.
        recommendSlView?.alpha = 0.0f
        recommendListView?.alpha = 0.0f
        recommendSlView?.loadRecommendData(0, 4, recommendListView)
        // The views take up layout but stay invisible until faded in.
        recommendSlView?.visibility = View.VISIBLE
        recommendListView?.visibility = View.VISIBLE
        // INFINITE loops the fan animation until playFinishAnimation replaces it.
        mFanView?.setRepeatCount(ValueAnimator.INFINITE)
        mFanView?.playAnimation()
        startBackgroundColorAnimation()
    }

    private fun startBackgroundColorAnimation() {
        // Three colour stops over 2500 ms: red at 0 ms, yellow near 1250 ms, and c5 at the end.
        val colorAnimator = ValueAnimator.ofArgb(
            ContextCompat.getColor(this, R.color.gradient_red_start),
            ContextCompat.getColor(this, R.color.gradient_yellow_start),
            ContextCompat.getColor(this, R.color.c5)
        )
        colorAnimator.setDuration(colorAnimDuration.toLong())
        colorAnimator.addUpdateListener { animation ->
            updateBackgroundColor(animation)
        }
        colorAnimator.start()
    }

    private fun updateBackgroundColor(animation: ValueAnimator) {
        // ofArgb animates packed ARGB ints, so the boxed value is cast straight to Int.
        val color = animation.getAnimatedValue() as Int
        vgClean?.setBackgroundColor(color)
        // The interpolated colour is passed directly as the argument.
        titleBar.setBackgroundColorResource(color)
        statusBarView.setBackgroundColor(color)
    }

    private fun startRecommendAnimation() {
        // The set is kept in a field; fadeInViews builds it for both recommendation views.
        recommendAnimatorSet = fadeInViews(recommendSlView, recommendListView)
        recommendAnimatorSet?.start()
    }

    private fun postHideCleanView() {
        BaseApp.postDelayed({
            fadeOutCleanView()
        }, 50L)
    }

    private fun showResultView() {
        // The coroutine is cancelled when the lifecycle is destroyed, so the delay never reaches
        // the transition afterwards. The inner BaseApp.postDelayed is not tied to the lifecycle,
        // which is why it checks isActivityDestroyed itself.
        lifecycleScope.launch {
            delay(1500L)
            vgResult?.setTransition(R.id.tran)
            vgResult?.transitionToEnd()
            BaseApp.postDelayed({
                if (!isActivityDestroyed()) {
                    runOnResume {
                        showNativeView()
                    }
                }
            }, 1500L)
        }
    }

    private fun showNativeView() {
        if (isActivityDestroyed()) {
            return
        }
        if (adShown) {
            return
        }
        // Any earlier ad view is destroyed and the container hidden; the container stays hidden
        // until the new ad reports in.
        adRenderView?.destroy()
        layout_ad_result?.visibility = View.GONE
        // The recommendations fade in whether or not an ad ever loads.
        startRecommendAnimation()
        layout_ad_result?.let { target ->
            adRenderView = AdHelper.showNative2New(target, null, "AppClean_Result_Native", true) {
                // The callback marks the ad as shown and fades the container from alpha 0 to 1
                // over 500 ms.
                adShown = true
                layout_ad_result?.let { v ->
                    this.adFadeAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f)
                    adFadeAnimator?.duration = 500L
                    adFadeAnimator?.start()
                }
            }
        }
        // This hands the render view to the activity lifecycle, and it is skipped when
        // showNative2New returned null.
        adRenderView?.let { renderView ->
            AdHelper.bindRenderViewToLifecycle(renderView, this.lifecycle)
        }
    }

    private fun fadeOutCleanView() {
        if (isActivityDestroyed()) {
            return
        }
        // The overlay fades from 1 to 0 over 350 ms.
        val animator = ObjectAnimator.ofFloat(this.vgClean, "alpha", 1.0f, 0.0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator)
        animatorSet.setDuration(350L)
        animatorSet.start()
        animatorSet.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animator: android.animation.Animator) {
            }

            override fun onAnimationEnd(animator: android.animation.Animator) {
                // GONE, rather than only transparent, so the overlay no longer takes layout space
                // or catches the taps its click handler swallows.
                vgClean?.visibility = View.GONE
            }

            override fun onAnimationCancel(animator: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animator: android.animation.Animator) {
            }
        })
    }

    // Empty handler: the cleaning overlay swallows taps
    private fun onCleanViewClick(view: View) {
    }

    private fun onResultDisplayed() {
    }
}
