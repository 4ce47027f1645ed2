/*
 * Shows a finished result screen for the CPU feature and staggers what appears on it using timers.
 * initOthers sets up the title bar and hides the two recommend views. A coroutine starts the
 * vgResult MotionLayout transition after 1500 ms, and an app-level delayed post calls showAdResult
 * after 1000 ms. showAdResult loads a native ad and schedules postRecommendAnimation, which fades
 * the recommend views in 1500 ms later, about 2500 ms after setup. The animators are kept in
 * fields so onDestroy, or onStop once destroyed, can cancel them.
 */
package com.cylerix.android.keepclean.ui.cpu

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.view.NewRecommendListView
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView
import com.cylerix.android.keepclean.util.LogUtil
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.disposeAnimatorSet
import com.pelrivik.android.keepfile.uitls.fadeInViews

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CPUDetailActivity : BaseActivity() {

    /**
     * Set true inside the ad callback; showAdResult returns early while it is set, and onPause
     * clears it so a later call can request the ad again.
     */
    private var adShown = false

    /**
     * Only one render view is kept: showAdResult destroys the previous one before asking AdHelper
     * for a new one.
     */
    private var adRenderView: IRenderView? = null

    /**
     * Kept in fields so onDestroy and onStop can cancel them.
     */
    private var resultAnimator: Animator? = null
    private var recommendAnimatorSet: AnimatorSet? = null

    override fun getLayoutId() = R.layout.activity_accelerate_detail

    override fun initView() {}

    override fun initListeners() {}


    /**
     * Runs only while the activity is alive and no ad has been shown. It destroys any earlier
     * render view and hides the ad container, then requests an ad under the Cpu_Result_Native
     * placement. The callback marks the ad as shown and fades the container's alpha from 0 to 1
     * over 500 ms.
     */
    private fun showAdResult() {
        if (isActivityDestroyed()) return
        if (adShown) return
        adRenderView?.destroy()
        findViewById<RelativeLayout>(R.id.layout_ad_result)?.visibility = View.GONE
        //推荐模块延迟显示
        postRecommendAnimation();
        findViewById<RelativeLayout>(R.id.layout_ad_result)?.let {
            adRenderView = AdHelper.showNative2New(it, null, "Cpu_Result_Native", true) {
                adShown = true
                findViewById<RelativeLayout>(R.id.layout_ad_result)?.let {
                    resultAnimator = ObjectAnimator.ofFloat(
                        it,
                        "alpha", 0f, 1f
                    ).apply {
                        duration = 500
                    }
                    resultAnimator?.start()
                }
            }
        }
        // Skipped when showNative2New returned null; otherwise the render view is handed to
        // AdHelper together with this activity's lifecycle.
        adRenderView?.let { AdHelper.bindRenderViewToLifecycle(it, lifecycle) }
    }

    private fun postRecommendAnimation() {
        // BaseApp.postDelayed is not tied to this activity, so the runnable checks
        // isActivityDestroyed before touching views.
        BaseApp.postDelayed({
            if (isActivityDestroyed()) return@postDelayed
            recommendAnimatorSet = fadeInViews(
                findViewById<NewRecommendSingleLineView>(R.id.recommendSlView),
                findViewById<NewRecommendListView>(R.id.recommendListView)
            )
            recommendAnimatorSet?.start()
        }, 1500)
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        // Any exception while setting the label is printed and the screen is closed.
        try {
            findViewById<TextView>(R.id.trash_size)?.text =
                getString(R.string.common_txt_finished)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        LogUtil.logDebug(className, "initView执行")
        setDefaultStatusBarColor()
        titleBar.setSubPageTitle(R.string.TempMon_Home_Title1)
        statusBarView?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.anim_blue
            )
        )
        titleBar?.setBackgroundColorResource(
            ContextCompat.getColor(
                this,
                R.color.anim_blue
            )
        )
        // 播放动画
        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine on destroy, so no destroyed check is needed
            // here.
            delay(1500)
            findViewById<MotionLayout>(R.id.vgResult)?.setTransition(R.id.tran)
            findViewById<MotionLayout>(R.id.vgResult)?.transitionToEnd()
        }

        // Both views start transparent but VISIBLE, so they hold their layout space and appear
        // only through the alpha fade in postRecommendAnimation.
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.alpha =
            0f
        findViewById<NewRecommendListView>(R.id.recommendListView)?.alpha =
            0f
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.loadRecommendData(
            4,
            3,
            findViewById(R.id.recommendListView)
        )
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.visibility =
            View.VISIBLE
        findViewById<NewRecommendListView>(R.id.recommendListView)?.visibility =
            View.VISIBLE

        // The destroyed check guards the app-level handler here, as it does in
        // postRecommendAnimation.
        BaseApp.postDelayed({
            if (isActivityDestroyed()) return@postDelayed
            runOnResume {
                showAdResult()
            }
        }, 1000)

    }

    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.logDebug(className, "onConfigurationChanged调用")
    }


    /**
     * When ActivityManager reports no MainActivity and this activity as the last one, MainActivity
     * is started before the normal finish.
     */
    override fun finish() {
        if (!ActivityManager.getInstance()
                .isActivityExist(MainActivity::class.java.name) && ActivityManager.getInstance()
                .isLastActivity(
                    CPUDetailActivity::class.java.name
                )
        ) {
            startTargetActivity((MainActivity::class.java))
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        resultAnimator?.cancelAnimator()
        recommendAnimatorSet?.disposeAnimatorSet()
    }

    override fun onPause() {
        super.onPause()
        adShown = false
    }

    override fun onResume() {
        super.onResume()
        findViewById<NewRecommendSingleLineView>(R.id.recommendSlView)?.notifyPermissionCallbacks()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling happens here only after destruction, and the try block keeps a failure from
        // propagating out of onStop.
        if (isActivityDestroyed()) {
            try {
                resultAnimator?.cancelAnimator()
                recommendAnimatorSet?.disposeAnimatorSet()
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    companion object

}
