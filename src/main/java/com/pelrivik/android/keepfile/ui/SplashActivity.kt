/*
 * Runs the app's splash screen: it reads the launch intent, starts loading an opening ad (unless
 * that placement is switched off), and shows a consent panel on first start. It then fades in the
 * logo and text. When the fade ends, appNameAnimEndDo either shows a loaded ad, goes home, or
 * shows a progress bar that lasts up to splashDelay while polling for the ad every 200 ms. Every
 * exit route runs through jumpToHome, which the isJumpToHome flag lets run once, and which ends in
 * showAdOnResume opening MainActivity or going back to OpenFileActivity and then finishing. Ad
 * close and ad failure events arrive through RxBus and, with onResume, call onAdClosed; it moves
 * on only after an ad was really shown. The companion flags needDelay and needResume are shared by
 * all instances and set from outside. onNewIntent sets needResume for notification taps, and
 * onResume then replays the whole flow.
 */
package com.pelrivik.android.keepfile.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.lifecycleScope

import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepclean.util.CleanPermissionHelper
import com.facebook.FacebookSdk
import com.syvitia.libs.statistics.CoreEvents
import com.syvitia.libs.statistics.IGGAgent
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.ViewColor
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.R
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.event.ADCloseCommand
import com.pelrivik.android.keepfile.event.ADShowFailCommand
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.service.KeepAliveService
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.browser.BrowserWebActivity
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.ui.home.OpenFileActivity
import com.pelrivik.android.keepfile.uitls.AppUtils
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils
import com.pelrivik.android.keepfile.uitls.UserTool
import com.pelrivik.android.keepfile.uitls.bindAnimatorSetToLifecycle
import com.pelrivik.android.keepfile.uitls.bindObjectAnimatorToLifecycle
import com.pelrivik.android.keepfile.uitls.cancelAnimatorSet
import com.pelrivik.android.keepfile.uitls.disposeAnimatorSet
import com.pelrivik.android.keepfile.uitls.disposeValueAnimator
import com.pelrivik.android.keepfile.uitls.pauseAnimator
import com.pelrivik.android.statistics.UpEventUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * Setup is spread over the BaseActivity hooks overridden below; initOthers starts the flow and the
 * other hooks react to lifecycle and ad events.
 */
class SplashActivity : BaseActivity() {
    companion object {
        /**
         * 冷启动参数
         */
        var coldStart = false
            /**
             * Set to true by initOthers and cleared when showAdOnResume gets past its early exits;
             * other classes can read it but only this class writes it.
             */
            private set

        /**
         * 广告关闭时是否需要延迟处理
         */
        private var needDelay = false

        /**
         * 是否处于待恢复状态
         */
        private var needResume = false

        /**
         * 从OpenFileActivity打开启动页
         */
        fun openSplashFromFile(activity: OpenFileActivity, extras: Bundle) {
            // The FROM marker lets backToOpenFile recognise this launch later and send the same
            // extras back to OpenFileActivity instead of opening the home screen.
            val intent = Intent(activity, SplashActivity::class.java)
            intent.putExtra("FROM", "FROM_OPEN_FILE")
            intent.putExtras(extras)
            activity.startActivity(intent)
        }

        /**
         * 如果来自OpenFileActivity则返回打开文件页
         */
        private fun backToOpenFile(activity: SplashActivity): Boolean {
            L.logDebug("AdHelper-kf  - backToOpenFile")
            // Reads the marker from the splash intent's own extras, so the bundle passed on to
            // OpenFileActivity also carries FROM=FROM_OPEN_FILE.
            if ("FROM_OPEN_FILE" == activity.intent?.getStringExtra("FROM")) {
                L.logDebug("AdHelper-kf  - backToOpenFile1")
                val intent = Intent(activity, OpenFileActivity::class.java)
                val extras = activity.intent?.extras
                if (extras != null) {
                    intent.putExtras(extras)
                }
                activity.startActivity(intent)
                return true
            }
            return false
        }

        /**
         * 设置广告关闭时是否需要延迟处理
         */
        fun setNeedDelay(isNeed: Boolean) {
            // Read only by the ADCloseCommand handler: when true, the close handling is posted to
            // the main handler instead of running at once.
            this.needDelay = isNeed
        }

        /**
         * 设置是否处于待恢复状态
         */
        fun setNeedResume(isNeed: Boolean) {
            // needResume is consumed in onResume, which clears it and replays the splash flow;
            // showAdOnResume and initOthers also clear it.
            this.needResume = isNeed
        }
    }

    /**
     * 隐私策略视图
     */
    private var privacyPolicyView: View? = null

    /**
     * 底部进度条视图
     */
    private var bomProgressView: View? = null

    /**
     * 是否显示隐私策略视图
     */
    @Volatile
    private var showPrivacyPolicyView = false

    /**
     * Logo动画
     */
    private var logoAnimatorSet: AnimatorSet? = null

    /**
     * 进度条动画
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * The coroutine that polls for ad readiness, started by playProgressBar. It is cancelled when
     * the ad arrives, when the bar runs out, when onResume replays the flow, and in onStop once
     * the activity is destroyed.
     */
    private var progressJob: Job? = null

    /**
     * 启动参数
     */
    private var intentExtras: Bundle? = null
    /**
     * Kept from the launch intent. The action "splashOnly" makes showAdOnResume just finish for
     * non-push launches; any other action is copied onto the home intent.
     */
    private var intentAction: String? = null

    /**
     * 是否首次启动
     */
    private var isFirstStart = false

    /**
     * 是短时间回到前台
     */
    private var isRecentLaunch = false

    /**
     * 是否是欧洲用户
     */
    @Volatile
    private var isEuMemberState = true

    /**
     * 是否是Push进来
     */
    private var isPushIntent = false

    /**
     * 是否已经跳转到了主页面
     */
    @Volatile
    private var isJumpToHome = false

    /**
     * 开屏广告开关是否关闭
     */
    @Volatile
    private var isOpenAdDisabled = false

    /**
     * 是否是显示开屏广告之后执行流程
     */
    private var isShowOpenAd = false

    /**
     * 开屏广告最长显示时长
     */
    private var splashDelay = 6000

    /**
     * 通过反射把Activity.mCalled置为true
     */
    private fun resetActivityCalled() {
        // Called only when super.onResume threw. It sets the framework's private mCalled flag on
        // Activity so the activity still counts as having called the base onResume; only the two
        // reflection exceptions are caught.
        try {
            val field = Activity::class.java.getDeclaredField("mCalled")
            field.isAccessible = true
            field.setBoolean(this, true)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }
    }

    private fun cancelLogoAnimator() {
        // Stops the fade set stored by showLogoAnim; this does nothing if the fade never started.
        logoAnimatorSet?.run {
            cancelAnimatorSet()
        }
    }

    private fun initUserTool() {
        UserTool.fetchUserId()
    }

    /**
     * 初始化隐私策略视图
     */
    private fun initPrivacyPolicyView() {
        // The panel is inflated only once: a ViewStub can be inflated a single time, and after
        // that findViewById no longer finds it, so the inflated view is cached in
        // privacyPolicyView.
        if (privacyPolicyView != null) {
            return
        }
        // 显示隐私策略视图
        showPrivacyPolicyView = true

        CleanPermissionHelper.markPermissionRequested()

        // 初始化隐私协议视图
        if (privacyPolicyView == null) {
            privacyPolicyView = findViewById<ViewStub>(R.id.view_privacy_policy)?.inflate()
        }
        // 隐私策略
        privacyPolicyView?.findViewById<TextView>(com.cylerix.android.keepfile.R.id.tv_policy)?.setOnClickListener {
            // isFastDoubleClick drops rapid repeat taps so the browser is not opened twice.
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            BrowserWebActivity.start(
                    BaseApp.getInstance().application,
                    getString(com.cylerix.android.keepfile.R.string.PrivatePolicy),
                    " https://company.example/privacy-policy.html", true, false
            )
        }

        // 服务协议
        privacyPolicyView?.findViewById<TextView>(com.cylerix.android.keepfile.R.id.tv_service)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            BrowserWebActivity.start(
                    BaseApp.getInstance().application,
                    getString(com.cylerix.android.keepfile.R.string.TermsOfService),
                    "https://company.example/terms-service.html", true, false
            )
        }

        // Start按钮
        privacyPolicyView?.findViewById<Button>(com.cylerix.android.keepfile.R.id.btn_start)?.setOnClickListener {
            // Records consent under "is_agreed_privacy_policy" and then takes one of three routes.
            // If the placement is off, it tries to show an ad or goes home (10). If an ad is
            // ready, it hides the panel and shows the ad or goes home (7). Otherwise it hides the
            // panel and waits on the bottom bar.
            if (CommonUtil.isFastDoubleClick())
                return@setOnClickListener
            reportEvent("KF_First_Click_Agree")
            SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true)
            // On this branch the panel is not hidden and showPrivacyPolicyView stays true; the
            // screen only changes if showOpenAd succeeds or jumpToHome runs.
            if (isOpenAdDisabled) {
                if (!showOpenAd()) {
                    jumpToHome(10)
                }
            } else {
                if (AdHelper.isOpenAdLoadComplete() || AdHelper.isOpenAdReady()) {
                    L.logDebug("AdHelper-kf  -isLoadOpenComplete true")
                    privacyPolicyView?.findViewById<ConstraintLayout>(com.cylerix.android.keepfile.R.id.cl_privacy_policy)?.visibility =
                            View.GONE
                    // Clearing this does not restart an earlier fade: appNameAnimEndDo works on
                    // the value captured when the fade began. That is why this button drives the
                    // ad flow itself.
                    showPrivacyPolicyView = false
                    if (!showOpenAd()) {
                        jumpToHome(7)
                    }
                } else {
                    L.logDebug("AdHelper-kf  -isLoadOpenComplete false")
                    privacyPolicyView?.findViewById<ConstraintLayout>(com.cylerix.android.keepfile.R.id.cl_privacy_policy)?.visibility =
                            View.GONE
                    showPrivacyPolicyView = false
                    try {
                        // 底部进度条视图
                        if (bomProgressView == null) {
                            bomProgressView =
                                    findViewById<ViewStub>(R.id.vs_bom_pb)?.inflate()
                        }
                        val progressBar = bomProgressView?.findViewById<ProgressBar>(com.cylerix.android.keepfile.R.id.progressBar_splash_bom)
                        progressBar?.progress = 0
                        progressBar?.visibility = View.VISIBLE
                        // The bar counts in milliseconds so that playProgressBar can animate it
                        // directly to splashDelay, for example from 0 to 6000 over 6000 ms.
                        progressBar?.max = splashDelay
                        playProgressBar(progressBar)
                    } catch (e: Throwable) {
                        // If inflating or starting the bar throws, any partial polling is stopped
                        // and the flow goes straight to an ad or the home screen (8).
                        progressAnimator?.pauseAnimator()
                        progressJob?.cancel()
                        if (!showOpenAd()) {
                            jumpToHome(8)
                        }
                    }
                }
            }
        }

        // 是否同意隐私策略 复选框
        @Suppress("UNNECESSARY_SAFE_CALL")
        findViewById<AppCompatCheckBox>(R.id.cb_agree)?.setOnCheckedChangeListener { button, isChecked ->
            findViewById<Button>(R.id.btn_start)?.isEnabled = isChecked
        }

        // After 3 seconds, starts the pulsing of the Start button. The coroutine belongs to
        // lifecycleScope, so it is cancelled if the activity is destroyed before then.
        lifecycleScope.launch {
            delay(3000)
            shakePermissionAlert(0)
        }
    }

    /**
     * onResume()中调用
     */
    private fun showAdOnResume() {
        // This is the exit route that jumpToHome runs. Despite the name it shows no ad; it picks
        // where to go and then finishes the splash.
        L.logDebug("AdHelper-kf  - showAdOnResumeFuncDefault")
        cancelLogoAnimator()
        // A non-push launch whose action is "splashOnly" only closes the splash, with no home
        // screen and no cold-start reset.
        if (!isPushIntent && intentAction != null && "splashOnly" == intentAction) {
            finish()
            return
        }
        // A launch that came from OpenFileActivity goes back there and skips the home screen
        // completely.
        if (backToOpenFile(this@SplashActivity)) {
            isPushIntent = false
            finish()
            return
        }
        L.logDebug("AdHelper-kf  - showAdOnResumeFuncDefault1")
        coldStart = false
        // 通知栏点击进来、非短时间再次进入或最后一个页面是启动页时跳转到首页
        if (isPushIntent || !isRecentLaunch || ActivityManager.getInstance().isLastActivity(SplashActivity::class.java.name)) {
            // 结束其他页面（启动页和首页除外）
            ActivityManager.getInstance().finishOtherActivities(
                    SplashActivity::class.java, MainActivity::class.java
            )
            // Reached for notification taps, for launches more than five minutes after the last
            // start, or when the splash is the only activity left. Any other relaunch just
            // finishes below and shows the task that is already there.
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            if (intentExtras == null) {
                // A non-push launch adds reset=true, whether into a new bundle or into the saved
                // launch extras; a push keeps its extras unchanged so MainActivity can act on the
                // notification.
                val bundle = Bundle()
                // 如果不是Push跳转
                if (!isPushIntent) {
                    bundle.putBoolean("reset", true)
                }
                intent.putExtras(bundle)
            } else {
                // 如果不是Push跳转
                if (!isPushIntent) {
                    intentExtras!!.putBoolean("reset", true)
                }
                intent.putExtras(intentExtras!!)
            }
            intentAction?.run {
                intent.action = intentAction
            }
            // Cleared so that coming back to this activity does not make onResume replay the
            // splash flow after home has been opened.
            needResume = false
            startActivity(intent)
            isPushIntent = false
        }

        // 延迟结束启动页
        BaseApp.postDelayed({
            // Runs on every path that gets past the two early returns. The 300 ms delay lets
            // MainActivity start before the splash goes away, and the check avoids finishing an
            // activity that is already destroyed.
            if (!isActivityDestroyed()) {
                finish()
            }
        }, 300)
    }

    /**
     * 显示开屏广告
     */
    private fun showOpenAd(): Boolean {
        L.logDebug("AdHelper-kf  -showOpenAd")
        // After a successful show this returns false, so a second trigger falls through to
        // jumpToHome in the caller rather than showing another ad.
        if (isShowOpenAd) {
            L.logDebug("AdHelper-kf  -showOpenAd1")
            return false
        }
        if (isJumpToHome) {
            L.logDebug("AdHelper-kf  -showOpenAd2")
            return false
        }
        // Keeps the result. True means an ad is on screen, and the later close or failure event
        // then reaches onAdClosed, which goes home (4).
        isShowOpenAd = AdHelper.showOpenAd(this@SplashActivity, "Open_Splash")
        return isShowOpenAd
    }

    // 需要加载广告时显示进度条
    private fun showProgressBar() {
        L.logDebug("AdHelper-kf  -showProgressBar")
        L.logDebug("AdHelper-kf  -showProgressBar 显示进度条")
        // Resets and shows the top progress group, with max in milliseconds to match splashDelay;
        // playProgressBar then animates it and starts polling.
        findViewById<ProgressBar>(R.id.progressBar_splash)?.progress = 0
        findViewById<Group>(R.id.group_progressBar_splash)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar_splash)?.max = splashDelay
        playProgressBar(findViewById(R.id.progressBar_splash))
    }


    /**
     * 设置开屏广告最长显示时间
     */
    private fun initOpenAdLoadingTime() {
        // The default wait is 6 seconds. A notification launch uses the remote value instead: for
        // example 3 gives splashDelay 3000, and 0 gives 0, which appNameAnimEndDo treats as no
        // waiting at all.
        var openAdLoadingTime = 6
        L.logDebug("AdHelper-kf  -openAdLoadingTime:$openAdLoadingTime")
        if (isPushIntent) {
            openAdLoadingTime = RemoteConfigUtils.getPushLoadingTime()
            L.logDebug("AdHelper-kf  -openAdLoadingTime:6,pushLoadingTime:$openAdLoadingTime")
        } else {
            L.logDebug("AdHelper-kf  -openAdLoadingTime:$openAdLoadingTime")
        }
        splashDelay = openAdLoadingTime * 1000
        L.logDebug("AdHelper-kf  -mSplashDelay:$splashDelay")
    }

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepfile.R.layout.activity_splash
    }

    override fun initData() {
        // Adds an extra naming ly_open_ad, the ad container that onAttachedToWindow positions, for
        // ad code that reads this activity's intent.
        intent?.putExtra("mintegral_intent_key_splash_ad_container", "ly_open_ad")
        // Only launches carrying the launcher category report "icon"; notification and push
        // launches report in initOthers and onNewIntent. The first-start report depends on
        // initView having set isFirstStart before this runs.
        if (intent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true) {
            UpEventUtil.uploadEventWithSubBehavior("KF_Splash_Show", "icon")
            if (isFirstStart) {
                UpEventUtil.uploadEventWithSubBehavior("KF_First_Splash_Show", "icon")
            }
        }
        initUserTool()
        SpaceModule().recordStorage()
    }

    override fun initListeners() {
        try {
            // Both subscriptions are tied to the activity lifecycle and deliver on the main
            // thread. The handler always runs showInsertAdForeground and then onAdClosed;
            // needDelay only decides whether that happens now or one main-loop pass later.
            RxBus.getInstance().observe(ADCloseCommand::class.java)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ command ->
                        if (isActivityDestroyed()) return@subscribe
                        L.logInfo("AdHelper-kf ADCloseCommand，needDelay:$needDelay")
                        if (needDelay) {
                            BaseApp.getMainHandler().post {
                                showInsertAdForeground {
                                    onAdClosed()
                                }
                            }
                            return@subscribe
                        } else {
                            showInsertAdForeground {
                                onAdClosed()
                            }
                        }
                    }, { e ->
                        L.logDebug(e?.message ?: "")
                    })

            RxBus.getInstance().observe(ADShowFailCommand::class.java)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ command ->
                        if (isActivityDestroyed()) return@subscribe
                        // A failed show takes the same path, and onAdClosed only jumps if
                        // showOpenAd had reported success.
                        showInsertAdForeground {
                            onAdClosed()
                        }
                    }, { e ->
                        L.logDebug(e?.message ?: "")
                    })
        } catch (e: Throwable) {
        }
    }

    /**
     * 广告关闭
     */
    private fun onAdClosed() {
        // Also called from onResume when no replay is pending, so coming back to the splash after
        // an ad activity covered it goes home, but only if the ad had really been shown.
        L.logInfo("AdHelper-kf adClose，isShowOpenAd:$isShowOpenAd")
        if (isShowOpenAd) {
            jumpToHome(4)
        }
    }

    override fun initView() {
        // On the first interaction, three first-start markers are set here: app-event
        // auto-logging, the header interceptor flag, and isFirstStart, which the reporting code
        // reads.
        if (IGGAgent.markFirstInteract(this)) {
            FacebookSdk.setAutoLogAppEventsEnabled(true)
            HeaderInterceptor.isFirstStart = true
            isFirstStart = true
        }
        FileApplication.initApplication(application)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cutoutRect = window.decorView.rootWindowInsets?.displayCutout?.boundingRects
            RxBaseActivity.statusBarHeightOverride =
                    if (cutoutRect == null || cutoutRect.size == 0) {
                        -1
                    } else {
                        abs(window.decorView.rootWindowInsets.displayCutout.safeInsetBottom - window.decorView.rootWindowInsets.displayCutout.safeInsetTop)
                    }
            val statusHeight = ViewColor.getStatusBarHeight(this)
            if (RxBaseActivity.statusBarHeightOverride < statusHeight) {
                RxBaseActivity.statusBarHeightOverride = statusHeight
            }
            if (RxBaseActivity.statusBarHeightOverride != -1) {
                (findViewById<View>(R.id.ly_open_ad).layoutParams as ConstraintLayout.LayoutParams).topMargin =
                        RxBaseActivity.statusBarHeightOverride
                findViewById<View>(R.id.ly_open_ad).requestLayout()
            }
        } else {
            (findViewById<View>(R.id.ly_open_ad).layoutParams as ConstraintLayout.LayoutParams).topMargin =
                    ViewColor.getStatusBarHeight(this)
            findViewById<View>(R.id.ly_open_ad).requestLayout()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        L.logInfo("AdHelper-kf onNewIntent()")
        // New extras replace intentExtras only when the new intent has any. Otherwise the earlier
        // bundle stays, and mode and from are read from it again.
        if (intent != null) {
            intent.extras?.run {
                intentExtras = this
            }
        }
        val mode = intentExtras?.getInt("INTENT_PARAM_MODE", 0)
        val from = intentExtras?.getInt("INTENT_PARAM_FROM", 0)
        // A non-zero mode marks a notification tap. It sets needResume so onResume replays the
        // flow, and it clears isShowOpenAd so a new ad can be shown.
        if ((mode ?: 0) != 0) {
            L.logInfo("AdHelper-kf onNewIntent()1")
            needResume = true
            isPushIntent = true
            isShowOpenAd = false
        }
        // 1 常驻通知栏，2 推送
        if (mode != 0) {
            // from 1 is the persistent notification bar and the mode picks the category; from 2 is
            // a push.
            when (from) {
                1 -> {
                    when (mode) {
                        1 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "Process")
                            CoreEvents.reportNotificationBarClick("Process")
                        }
                        2 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "Virus")
                            CoreEvents.reportNotificationBarClick("Virus")
                        }
                        3 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "JunkFiles_Home")
                            CoreEvents.reportNotificationBarClick("JunkFiles_Home")
                        }
                        else -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "File")
                            CoreEvents.reportNotificationBarClick("File")
                        }
                    }
                    UpEventUtil.uploadEventWithSubBehavior("KF_Splash_Show", "permanent")
                    if (isFirstStart) {
                        UpEventUtil.uploadEventWithSubBehavior("KF_First_Splash_Show", "permanent")
                    }
                }

                2 -> {
                    UpEventUtil.uploadEventWithSubBehavior("KF_Splash_Show", "push")
                    if (isFirstStart) {
                        UpEventUtil.uploadEventWithSubBehavior("KF_First_Splash_Show", "push")
                    }
                }

            }
        }
    }

    override fun onResume() {
        L.logInfo("AdHelper-kf onResume(),needResume:$needResume,isShowOpenAd:$isShowOpenAd")

        // super.onResume()异常时通过反射补偿
        try {
            // If the base onResume throws, the exception is swallowed and resetActivityCalled
            // marks the call as done, so the flow below still runs.
            super.onResume()
        } catch (e: Exception) {
            resetActivityCalled()
        }

        if (needResume) {
            // The replay path tears down the previous run: it finishes the non-base activities,
            // hides the ad container, clears the ad-shown flag, stops the fade and the polling,
            // and hides and disposes the progress bar. It then recomputes splashDelay (now with
            // the push value) and plays the fade again.
            needResume = false

            AppUtils.finishNonBaseActivities()
            findViewById<View>(R.id.ly_open_ad)?.visibility = View.GONE
            isShowOpenAd = false
            releaseResources()
            logoAnimatorSet?.disposeAnimatorSet()
            if (progressJob?.isActive == true) {
                try {
                    progressJob?.cancel()
                } catch (e: Throwable) {
                }
            }

            // Either the top or the bottom bar may be the active one, so while the animator is
            // active both are hidden.
            val animatorIsRunning = progressAnimator?.isRunning ?: false
            val animatorIsStart = progressAnimator?.isStarted ?: false
            if (animatorIsRunning || animatorIsStart) {
                findViewById<Group>(R.id.group_progressBar_splash)?.visibility = View.INVISIBLE
                bomProgressView?.findViewById<ProgressBar>(com.cylerix.android.keepfile.R.id.progressBar_splash_bom)?.visibility = View.GONE

            }
            progressAnimator?.disposeValueAnimator()

            initOpenAdLoadingTime()
            showLogoAnim()
        } else {
            onAdClosed()
        }
    }

    override fun onStop() {
        super.onStop()
        // Once the activity counts as destroyed, later triggers cannot open home again and polling
        // stops.
        if (isActivityDestroyed()) {
            isJumpToHome = true
            try {
                progressJob?.cancel()
            } catch (e: Throwable) {
            }
        }
    }

    private fun showLogoAnim(isQuick: Boolean = false) {
        // Captured before the fade starts; every end path passes this value, not the live flag, so
        // the consent panel's state at this moment decides whether the fade end does anything.
        val privacyShownAtStart = showPrivacyPolicyView
        L.logInfo("AdHelper-kf showLogoAnim.isQuick:$isQuick")
        val tvAppName = findViewById<TextView>(R.id.tv_app_name)
        val tvSplash = findViewById<TextView>(R.id.tv_splash_desc)
        if (tvAppName == null || tvSplash == null) {
            // If the text views are missing, there is no animation: after 1 s (or 0.5 s when
            // quick) the text is made visible and the fade-end logic runs with from 0 (or 3).
            BaseApp.postDelayed({
                if (!isActivityDestroyed()) {
                    findViewById<TextView>(R.id.tv_app_name)?.alpha = 1f
                    findViewById<TextView>(R.id.tv_splash_desc)?.alpha = 1f
                    appNameAnimEndDo(privacyShownAtStart, if (isQuick) 3 else 0)
                }
            }, if (isQuick) 500L else 1000L)
            return
        }
        // 标题Logo
        findViewById<TextView>(R.id.iv_splash_kss_logo)?.alpha = 0f
        val animatorLogo = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.iv_splash_kss_logo), "alpha", 0f, 1f)
        // Full timing: the name runs 700+700 = 1400 ms, and the description 1000+1000 and the logo
        // 1300+700 both end at 2000 ms, so the set ends at about 2 s. Quick timing ends at about
        // 500 ms, with the logo at 300+200 and the description at 200+300.
        animatorLogo.startDelay = if (isQuick) 300L else 1300
        animatorLogo.duration = if (isQuick) 200L else 700L

        // 应用名称
        tvAppName?.alpha = 0f
        tvSplash?.alpha = 0f
        val animatorAppName = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_app_name), "alpha", 0f, 1f)
        animatorAppName?.startDelay = if (isQuick) 100L else 700
        animatorAppName?.duration = if (isQuick) 300L else 700L

        // 应用描述
        val appNameDescAnimator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_splash_desc), "alpha", 0f, 1f)
        appNameDescAnimator?.startDelay = if (isQuick) 200L else 1000L
        appNameDescAnimator?.duration = if (isQuick) 300L else 1000L

        try {
            val appNameAnimatorSet = AnimatorSet()
            animatorLogo?.let {
                // All three play together, so the set's end listener fires once, when the longest
                // of them ends.
                appNameAnimatorSet.playTogether(animatorAppName, appNameDescAnimator, it)
            } ?: appNameAnimatorSet.playTogether(animatorAppName, appNameDescAnimator)
            appNameAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isActivityDestroyed()) return
                    L.logInfo("AdHelper-kf playAppNameAnimator onAnimationEnd")
                    L.logDebug("AdHelper-kf  -" + (if (isQuick) "0.5秒" else "2秒") + "文字动效结束")
                    val from = if (isQuick) 4 else 1
                    // from 4 or 1 is only used in logs, to show which route reached the fade-end
                    // logic.
                    appNameAnimEndDo(privacyShownAtStart, from)
                }
            })
            // Tied to the lifecycle, and stored so that cancelLogoAnimator and the onResume replay
            // can stop it.
            appNameAnimatorSet.bindAnimatorSetToLifecycle(this.lifecycle)
            logoAnimatorSet = appNameAnimatorSet
            appNameAnimatorSet.start()
        } catch (e:Throwable){
            e.printStackTrace()
            L.logDebug("AdHelper-kf  -catch ${e.message}")
            // If building or starting the set throws, this uses the same delayed fallback as the
            // missing-view path, with from 5 or 2.
            BaseApp.postDelayed({
                if (!isActivityDestroyed()) {
                    findViewById<TextView>(R.id.tv_app_name)?.alpha = 1f
                    findViewById<TextView>(R.id.tv_splash_desc)?.alpha = 1f
                    appNameAnimEndDo(privacyShownAtStart, if (isQuick) 5 else 2)
                }
            }, if (isQuick) 500L else 1000L)
        }
    }

    private fun jumpToHome(from: Int) {
        // from only labels the caller in the log. The flag is set before any other step, so when
        // the ad close, the bar timeout and the poll all arrive, only the first one runs
        // showAdOnResume.
        L.logDebug("AdHelper-kf  -jumpToHome from:$from")
        if (!isJumpToHome) {
            L.logDebug("AdHelper-kf  -jumpToHome do")
            isJumpToHome = true
            showInsertAdForeground {
                showAdOnResume()
            }
        }
    }

    /**
     * 抖动权限弹窗
     */
    private fun shakePermissionAlert(count: Int) {
        if (isActivityDestroyed()) return
        // If the consent panel was never inflated there is no Start button, and nothing pulses.
        val btn = findViewById<Button>(R.id.btn_start) ?: return
        // Five evenly spaced keyframes: over each one-second cycle the scale rises to 1.1 and
        // comes back within the first half, then holds at 1.0 for the rest.
        val fx = ObjectAnimator.ofFloat(btn, View.SCALE_X, 1.0f, 1.1f, 1.0f, 1.0f, 1.0f)
        val fy = ObjectAnimator.ofFloat(btn, View.SCALE_Y, 1.0f, 1.1f, 1.0f, 1.0f, 1.0f)
        // 20 repeats give 21 cycles, about 21 s per round. The set's duration of 1000 ms overrides
        // the children's own durations.
        fx.repeatCount = 20
        fy.repeatCount = 20
        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (isActivityDestroyed()) return
                // Each round ends with another round 5 s later while count is at most 10, so
                // counts 0 through 11 give 12 rounds at most.
                if (count <= 10) {
                    lifecycleScope.launch {
                        delay(5000)
                        shakePermissionAlert(count + 1)
                    }
                }
            }
        })
        animatorSet.play(fx).with(fy)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 1000
        animatorSet.bindAnimatorSetToLifecycle(this.lifecycle)
        animatorSet.start()
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        if (FileApplication.isFirstStartApp) {
            // Asks for notification permission only on the app's first start.
            CleanPermissionHelper.requestNotificationPermissionSilently(this@SplashActivity, 1583)
        }

        // 到启动页后标记
        needResume = false
        coldStart = true
        needDelay = false

        intentExtras = intent?.extras
        intentAction = intent?.action
        val mode = intentExtras?.getInt("INTENT_PARAM_MODE", 0)
        val from = intentExtras?.getInt("INTENT_PARAM_FROM", 0)
        // A non-zero mode means a notification tap. Otherwise the launch counts as recent if it
        // comes within 5*60*1000 = 300000 ms of the last start; for example, 120000 ms later is
        // recent. Notification launches never count as recent.
        if ((mode ?: 0) != 0) {
            // 是否通知栏点击进来
            isPushIntent = true
        } else if (SystemClock.elapsedRealtime() - FileApplication.lastStartTime < 5 * 60 * 1000) {
            isRecentLaunch = true
        }
        // Reports the tap the same way onNewIntent does: from 1 reports the notification category
        // and "permanent", and from 2 reports "push".
        if (mode != 0) {
            when (from) {
                1 -> {
                    when (mode) {
                        1 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "Process")
                            CoreEvents.reportNotificationBarClick("Process")
                        }
                        2 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "Virus")
                            CoreEvents.reportNotificationBarClick("Virus")
                        }
                        3 -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "Clean")
                            CoreEvents.reportNotificationBarClick("JunkFiles_Home")
                        }
                        else -> {
                            TrackEvent.trackEvent("KF_NotificationBar_Click", "File")
                            CoreEvents.reportNotificationBarClick("File")
                        }
                    }
                    UpEventUtil.uploadEventWithSubBehavior("KF_Splash_Show", "permanent")
                    if (isFirstStart) {
                        UpEventUtil.uploadEventWithSubBehavior("KF_First_Splash_Show", "permanent")
                    }
                }

                2 -> {
                    UpEventUtil.uploadEventWithSubBehavior("KF_Splash_Show", "push")
                    if (isFirstStart) {
                        UpEventUtil.uploadEventWithSubBehavior("KF_First_Splash_Show", "push")
                    }
                }

            }
        }

        // 是否是欧盟成员国
        isEuMemberState = LocalManageUtil.isEuMember(this)
        // With the placement off, only general preloading starts. Otherwise the opening ad is
        // requested first and the other preloading follows one second later.
        isOpenAdDisabled = !AdHelper.canShowPlacement("Open_Splash")

        L.logDebug("AdHelper-kf  -进入启屏,是否通知进来：$isPushIntent，启屏开关是否关闭:\$$isOpenAdDisabled,isEuMemberStates:$isEuMemberState")
        if (isOpenAdDisabled) {// 开屏广告开关关闭，只预加载广告
            AdHelper.startPreLoad()
        } else {//广告开关打开走广告流程
            AdHelper.loadOpenAd(application, false)
            lifecycleScope.launch {
                delay(1000)
                AdHelper.startPreLoad()
            }
        }
        // Must come before showLogoAnim, because the fade end reads splashDelay when it decides
        // whether to wait.
        initOpenAdLoadingTime()//初始化开屏广告最长显示时长
        //同意条款与隐私
        if (isEuMemberState) {
            if (FileApplication.isFirstStartApp) {
                L.logDebug("AdHelper-kf  -isEuMemberStates:$isEuMemberState isFirstStartApp")
                initPrivacyPolicyView()
            }
        } else if (FileApplication.isFirstStartApp && !isPushIntent) {
            L.logDebug("AdHelper-kf  -isEuMemberStates:$isEuMemberState FileApplication.isFirstStartApp && !isOnNewIntent")
            initPrivacyPolicyView()
        }
        AppUtils.setVirusKmsText(this, findViewById(R.id.iv_splash_kss_logo))

        //logo动画
        showLogoAnim()

        //启动保活服务
        if (!KeepAliveService.isRunning()) {
            // Starts the keep-alive service only if it is not running; any exception from
            // startService is ignored so the splash still goes on.
            try {
                startService(Intent(this, KeepAliveService::class.java))
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * 2秒的过场动画结束
     * from 用来区分在动画结束的不同地点做操作
     */
    private fun appNameAnimEndDo(privacyShownAtStart: Boolean, from: Int) {
        // Does nothing while the consent panel was up when the fade began; the Start button then
        // drives the flow. isShowPrivacy is only logged.
        val isShowPrivacy = showPrivacyPolicyView
        L.logDebug("AdHelper-kf  -appNameAnimEndDo showPrivacyPolicyView:$isShowPrivacy,from:$from")
        // Only when the privacy policy view was not showing as the animation started
        if (!privacyShownAtStart) {
            L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip")
            // 如果是通知栏点击进来
            if (isPushIntent) {
                L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip is push")
                if (AdHelper.isOpenAdLoadComplete() || AdHelper.isOpenAdReady()) { // 有缓存的广告，直接显示
                    L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip is push isLoadOpenComplete true")
                    if (!showOpenAd()) {
                        jumpToHome(11)
                    }
                } else { // 没有缓存的广告
                    L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip is push isLoadOpenComplete false")
                    // 开屏广告开关关闭直接跳转
                    if (isOpenAdDisabled) {
                        jumpToHome(12)
                    } else {
                        if (splashDelay == 0) {
                            if (!showOpenAd()) {
                                jumpToHome(13)
                            }
                        } else {
                            // 显示进度条等待广告
                            showProgressBar()
                        }
                    }
                }
            } else { // 非通知栏点击进来

                L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip not ispush")
                // Normal launch: a ready ad is shown, or home (3). With no ad, a disabled
                // placement goes home (9), and otherwise the bar waits for up to splashDelay,
                // which is always 6000 ms on this path.
                if (AdHelper.isOpenAdReady() || AdHelper.isOpenAdLoadComplete()) { // 有缓存的广告，直接显示
                    L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip not ispush isLoadOpenAd||isLoadOpenComplete true")
                    //假如有显示广告的话就显示广告，假如没有，就直接跳主页
                    if (!showOpenAd()) {
                        jumpToHome(3)
                    }
                } else {
                    L.logDebug("AdHelper-kf  -appNameAnimEndDo not is vip not ispush isLoadOpenComplete false")
                    if (isOpenAdDisabled) {
                        jumpToHome(9)
                    } else {
                        showProgressBar()
                    }
                }


            }
        }
    }

    /**
     * 显示启动页进度条
     */
    private fun playProgressBar(progressBar: ProgressBar?) {
        L.logDebug("AdHelper-kf  -playProgressBar progressBar:${progressBar?.max}")

        // With a single value, ofInt animates from the bar's current progress up to splashDelay
        // over splashDelay ms. Reaching the end means the wait timed out, so it makes one last
        // show attempt or goes home (5).
        val objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", splashDelay)
        objectAnimator?.duration = splashDelay.toLong()
        objectAnimator?.interpolator = AccelerateDecelerateInterpolator()
        objectAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                L.logDebug("AdHelper-kf  -playProgressBar onAnimationEnd")
                super.onAnimationEnd(animation)
                if (progressJob?.isActive == true) {
                    try {
                        progressJob?.cancel()
                    } catch (e: Throwable) {

                    }
                }
                showInsertAdForeground {
                    if (!showOpenAd()) {
                        jumpToHome(5)
                    }
                }
            }
        })
        // Tied to the lifecycle, and stored so that rapidProAnim and the onResume replay can
        // dispose it.
        objectAnimator.bindObjectAnimatorToLifecycle(this.lifecycle)
        progressAnimator = objectAnimator
        try {
            // If starting the animator throws, the exception is swallowed, and the polling below
            // still runs.
            progressAnimator?.start()
        } catch (e: Throwable) {
        }
        // Checks readiness every SECOND_IN_MILLIS/5 = 200 ms, starting 200 ms in. For example, an
        // ad that becomes ready at 1.3 s is seen at the 1.4 s check and ends the wait early.
        progressJob = lifecycleScope.launch {
            delay(DateUtils.SECOND_IN_MILLIS / 5)
            while (true) {
                val isLoadOpenComplete = AdHelper.isOpenAdLoadComplete()
                val isLoadOpenAd = AdHelper.isOpenAdReady()
                if (isLoadOpenComplete || isLoadOpenAd) {
                    rapidProAnim(progressBar)
                    break;
                }
                delay(DateUtils.SECOND_IN_MILLIS / 5)
            }
        }
    }

    /**
     * 快速完成进度条，展示广告
     */
    private fun rapidProAnim(progressBar: ProgressBar?) {
        L.logDebug("AdHelper-kf  -rapidProAnim 快速结束进度条显示广告")
        // Stops the timed bar first so its end listener's ad attempt (5) is not what reaches the
        // ad, then cancels the polling job, which is usually the one that called this method.
        progressAnimator?.disposeValueAnimator()
        if (progressJob?.isActive == true) {
            try {
                progressJob?.cancel()
            } catch (e: Throwable) {
            }
        }
        // Fills the bar to its max at once, animated on API 24 and later, just before the ad is
        // shown or home is opened (6).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar?.setProgress(splashDelay, true)
        } else {
            progressBar?.progress = splashDelay
        }
        if (!showOpenAd()) {
            showInsertAdForeground {
                jumpToHome(6)
            }
        }
    }

    /**
     * The body is empty and super is not called, so Back does nothing while the splash is on
     * screen.
     */
    override fun onBackPressed() {
    }
}
