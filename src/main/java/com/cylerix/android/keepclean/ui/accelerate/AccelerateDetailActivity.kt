/*
 * Shows the result screen after a memory cleanup. It reads the cleaned amounts from the intent,
 * posts them on EventBus and, 1.5 s later, runs a layout transition to the result state.
 * Recommendations load while invisible and fade in later. A native ad is requested once the screen
 * is resumed, and `resultShown` keeps it from loading twice. finish() opens MainActivity when it
 * is not running and this screen is the last activity, so closing here never leaves the user
 * outside the app.
 */
package com.cylerix.android.keepclean.ui.accelerate

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylerix.android.keepclean.data.CleanedRam
import com.cylerix.android.keepclean.data.CloseALLAccelerateDetail
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepfile.R
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.disposeAnimatorSet
import com.pelrivik.android.keepfile.uitls.fadeInViews
import kotlinx.android.synthetic.main.activity_accelerate_detail.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccelerateDetailActivity : BaseActivity() {

    /**
     * Set only inside the ad callback and cleared in onPause.
     */
    private var resultShown = false  //标记结果页广告是否已显示，避免重复加载
    private var adView: IRenderView? = null  //结果页原生广告view
    private var resultAnimator: Animator? = null  //结果页动画
    private var recommendAnimator: AnimatorSet? = null //推荐内容动画

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_detail
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        //传参获取数据
        try {
            // Missing extras default to 0.
            val intentParamAmountRam = intent.getIntExtra("intent_param_amount_ram", 0)
            val intentParamAmountApp = intent.getIntExtra("intent_param_amount_app", 0)
            SPHelper.getInstance().putBoolean("refresh_home_ram", false)
            // Subscribers receive the cleaned RAM amount taken from the intent.
            EventBus.getDefault().post(CleanedRam(intentParamAmountRam))
            trash_size?.text = getString(R.string.New_process_txt1, intentParamAmountApp.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure closes the screen, which still goes through the MainActivity redirect in
            // finish().
            this.finish()
        }
    }


    override fun initListeners() {
    }

    override fun initView() {
        LogUtil.logInfo(className, "initView执行")
        setDefaultStatusBarColor()
        titleBar.setSubPageTitle(R.string.Home_fuction_process)
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))


        //延迟1.5秒后切换到结果布局
        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine when the activity is destroyed, so the
            // transition never runs on a dead view.
            delay(1500)
            vgResult?.setTransition(R.id.tran)
            vgResult?.transitionToEnd()
        }


        //初始设置推荐内容为透明
        recommendSlView?.alpha = 0f
        // Alpha 0 keeps the views in the layout but unseen until the fade-in. That starts at least
        // 2.5 s after initView: 1 s before the ad, then 1.5 s more.
        recommendListView?.alpha = 0f

        //加载推荐数据
        recommendSlView?.loadRecommendData(2, 1, recommendListView)
        recommendSlView?.visibility = View.VISIBLE
        recommendListView?.visibility = View.VISIBLE

        // 延迟1秒后在页面可见时显示结果页广告
        BaseApp.postDelayed({
            // BaseApp.postDelayed is not tied to this activity's lifecycle, so the destroyed check
            // is needed.
            if (isActivityDestroyed()) return@postDelayed
            runOnResume {
                showNativeView()
            }
        }, 1000)

    }

    override fun onPermissionsGranted(
        requestCode: Int,
        grantPermissions: MutableList<String>
    ) {
    }

    override fun finish() {
        //判断是否退至主页,如果没有开启主页，检测到是自己时，判断为需要跳转主页或者回到主页操作
        if (!ActivityManager.getInstance()
                .isActivityExist(MainActivity::class.java.name) && ActivityManager.getInstance()
                .isLastActivity(AccelerateDetailActivity::class.java.name)
        ) {
            startTargetActivity(MainActivity::class.java)
        }
        super.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: CloseALLAccelerateDetail) {
        // Runs on the main thread and uses finish(), so the MainActivity redirect also applies
        // here.
        finish()
    }

    companion object

    /**
     * 显示结果页广告
     */
    private fun showNativeView() {
        if (isActivityDestroyed()) return  // Activity 已销毁则不加载
        // 防止重复加载结果页广告
        if (resultShown) return
        // Any earlier ad view is destroyed before a new request.
        adView?.let {
            it.destroy()
        }
        // The container stays hidden until the ad callback fades it in over 500 ms.
        layout_ad_result?.visibility = View.GONE

        // 延迟启动推荐模块动画
        postRecommendAnimation()
        if (layout_ad_result != null) {
            // `resultShown` becomes true only when this callback runs, not when the request is
            // made.
            adView = AdHelper.showNative2New(layout_ad_result, null, "Process_Result_Native", true) {
                resultShown = true
                layout_ad_result?.let {
                    resultAnimator = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
                    resultAnimator?.duration = 500
                    resultAnimator?.start()
                }
            }
        }
        adView?.let {
            // Binds the ad view to this activity's lifecycle.
            AdHelper.bindRenderViewToLifecycle(it, lifecycle)
        }

    }
    /**
     * 延迟启动推荐列表的加载动画
     */
    private fun postRecommendAnimation() {
        BaseApp.postDelayed({
            if (isActivityDestroyed()) return@postDelayed
            recommendAnimator = fadeInViews(recommendSlView, recommendListView)
            recommendAnimator?.start()
        }, 1500)
    }

    override fun onStop() {
        super.onStop()
        // Animators are cleaned up here only if the activity already counts as destroyed when it
        // stops.
        if (isActivityDestroyed()) {
            kotlin.runCatching {
                resultAnimator?.cancelAnimator()
                recommendAnimator?.disposeAnimatorSet()
            }.onFailure { it.printStackTrace() }
        }
    }

    /**
     * 配置改变时的回调
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.logInfo(className, "onConfigurationChanged调用")
    }

    override fun onPause() {
        super.onPause()
        // 暂停时重置resultShown标记
        resultShown = false
    }

    override fun onResume() {
        super.onResume()
        // Passes the resume on to the recommendation view, which may be waiting for a permission
        // result.
        recommendSlView?.notifyPermissionCallbacks()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
