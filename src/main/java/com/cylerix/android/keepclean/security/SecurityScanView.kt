/*
 * A two-stage scan screen built on ConstraintLayout. startScan begins the work: after 100 ms it
 * starts a timed progress bar for the first stage, and the ScanEngineUtils scan of installed apps
 * drives the second stage's bar and threat count. When the engine reports back, a timer, the jump
 * button or forceFinishScan leads through handleScanResult to finishScan. finishScan merges the
 * threat list with pending threats and hands it to OnScanCallBack.onScanFinished. The scanOver
 * flag stops any further finishing. release cancels the coroutines, animators and engine scan, and
 * the host should call it when the screen goes away.
 */
package com.cylerix.android.keepclean.security

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.data.ThreatInfo
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.uitls.AppUtils
import com.pelrivik.android.keepfile.uitls.bindValueAnimatorToLifecycle
import com.pelrivik.android.keepfile.uitls.disposeValueAnimator
import com.pelrivik.android.keepfile.uitls.releaseValueAnimator
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A null context falls back to the application context held by BaseApp, so the view can still be
 * built without an activity.
 */
class SecurityScanView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : ConstraintLayout(context ?: BaseApp.getInstance().application, attrs) {
    private var colorAnimator: ValueAnimator? = null
    private var progressAnimator: ValueAnimator? = null
    private var virusAnimator: ValueAnimator? = null
    private var scanAnimator: ValueAnimator? = null
    private var scanCallBack: OnScanCallBack? = null
    /**
     * Set by finishScan and release; once true, engine callbacks, addDataToList, finishScan and
     * the fallback timer all return early.
     */
    private var scanOver = false
    private var startTime = 0L
    private var animDuration = 5000L
    private var isDestroyed = false
    /**
     * finishScan refuses a non-jump finish unless this is true, so every automatic finish goes
     * through forceFinishScan.
     */
    private var forceFinish = false
    /**
     * Becomes true when the engine delivers its list; handleScanResult asks the engine for threats
     * only while this is false.
     */
    private var dataReady = false
    private var isAttached = false
    /**
     * Filled once by addDataToList, then possibly prefixed with pending threats by finishScan;
     * passed as-is to onScanFinished.
     */
    private var threatList: ArrayList<ThreatInfo>? = null
    private var iconAnimator: ObjectAnimator? = null
    /**
     * Shortens the fallback timer in startScanning by 1200 ms per unit; at 0 the wait is 6000 ms,
     * and at 5 or more the scan finishes at once.
     */
    private var scanCount = 0
    private var notificationShown = false

    init {
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        // The lottie animation restarts on every attach and is cancelled on detach, independent of
        // scan progress.
        findViewById<LottieAnimationView>(R.id.lottieView).playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        // Detaching leaves the scan, timers and progress animators running; only release stops
        // them.
        stopAnimations()
    }

    /**
     * Errors are swallowed so that release can still reach the end of its steps.
     */
    private fun cancelAnimators() {
        try {
            progressAnimator?.disposeValueAnimator()
            virusAnimator?.disposeValueAnimator()
            scanAnimator?.disposeValueAnimator()
        } catch (e: Throwable) {
        }
    }

    private fun stopAnimations() {
        stopLottie()
        iconAnimator?.resumeValueAnimator()
    }

    private var scanJob: Job? = null
    private var jumpJob: Job? = null

    private fun stopLottie() {
        try {
            findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops the lottie animation once and records when the scan result was shown.
     */
    fun markNotificationShown() {
        // Acts only while attached; a call made while detached leaves the flag false, so a later
        // call can still record the timestamp.
        if (!notificationShown && isAttached) {
            notificationShown = true
            stopLottie()
            SPHelper.getInstance().putLong("TIMESTAMP_SECURITY_SCAN_NOTIFICATION", System.currentTimeMillis())
        }
    }

    /**
     * forceFinish must be set before handleScanResult, because finishScan rejects a non-jump
     * finish without it. Cancelling progressAnimator also fires its end listener, so the first
     * stage shows as complete.
     */
    private fun forceFinishScan() {
        progressAnimator?.cancel()
        if (virusAnimator?.isRunning == true || virusAnimator?.isStarted == true) {
            virusAnimator?.cancel()
            forceFinish = true
            findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
            handleScanResult(false)
            return
        }
        forceFinish = true
        findViewById<LottieAnimationView>(R.id.lottieView).cancelAnimation()
        handleScanResult(false)
    }

    /**
     * Fast repeat clicks are ignored; a jump always pulls threats from the engine before
     * finishing, whatever dataReady says.
     */
    fun showJumpButton() {
        findViewById<TextView>(R.id.tv_jump)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_jump)?.setOnClickListener {
            if (CommonUtil.isFastClick()) return@setOnClickListener
            handleScanResult(true)
        }
    }

    private fun initView() {
        try {
            // Any inflation failure is swallowed and leaves the view without its layout.
            View.inflate(context, com.cylerix.android.keepfile.R.layout.layout_security_scan, this)
            AppUtils.setTextWithDefaultImage(context, com.cylerix.android.keepfile.R.string.virus_poweredby_txt, findViewById(R.id.tv_kav_logo))
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns true after release, with a null context, or while the host BaseActivity is
     * finishing; a context that is not a BaseActivity counts as not finishing.
     */
    private fun isDestroyedOrFinishing(): Boolean {
        if (!isDestroyed && context != null) {
            if ((context as? BaseActivity)?.isFinishing != true) {
                return false
            }
        }
        return true
    }

    /**
     * Both stages start in the same posted block, 100 ms after startScan.
     */
    private fun scheduleStartScan() {
        postDelayed({
            startScanning()
            startProgressAnimation()
        }, 100L)
    }

    /**
     * The first stage is pure timing: with animDuration 3000 the bar climbs 0 to 100 linearly over
     * 3 s, and neither listener touches the views once the host is finishing.
     */
    private fun startProgressAnimation() {
        findViewById<ProgressBar>(R.id.pb_scan_ing0).visibility = View.VISIBLE
        progressAnimator = ValueAnimator.ofInt(0, 100).apply {
            interpolator = LinearInterpolator()
            duration = animDuration
            addUpdateListener {
                if (isDestroyedOrFinishing()) {
                    return@addUpdateListener
                }
                setProgressBarUpdateKav(it.animatedValue as Int)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isDestroyedOrFinishing()) {
                        return
                    }
                    updateFirstScanUi()
                }
            })
            start()
        }
    }

    private fun updateFirstScanUi() {
        setProgressBarUpdateKav(100)
        findViewById<ProgressBar>(R.id.pb_scan_ing0).visibility = View.INVISIBLE
        findViewById<AppCompatImageView>(R.id.iv_scan_ok0).visibility = View.VISIBLE
    }

    private fun updateSecondScanUi() {
        findViewById<AppCompatImageView>(R.id.iv_scan_ok1).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_scan_ing1).visibility = View.INVISIBLE
    }

    private fun startVirusProgress() {
        findViewById<ProgressBar>(R.id.pb_scan_ing1).visibility = View.VISIBLE
        // MainScope is not tied to the view, so the job is kept in jumpJob for release to cancel;
        // the skip button appears after 10 s.
        jumpJob = MainScope().launch {
            delay(10000L)
            showJumpButton()
        }
    }

    /**
     * Only the first non-empty result is kept, and later calls change nothing while threatList has
     * entries. Ignored threats are dropped, matching apps by package name and files by full path;
     * if every entry is ignored, the list stays empty and a later call may fill it.
     */
    private fun addDataToList(list: List<ThreatInfo>?) {
        if (scanOver) {
            return
        }
        try {
            if (threatList.isNullOrEmpty()) {
                threatList = ArrayList()
                val ignoredThreats = ScanEngineUtils.getIgnoredThreats()
                if (!list.isNullOrEmpty()) {
                    for (threatInfo in list) {
                        var removed = false
                        for (ignored in ignoredThreats) {
                            if (if (ignored.isApplication()) ignored.packageName == threatInfo.packageName else ignored.fileFullPath == threatInfo.fileFullPath) {
                                removed = true
                            }
                        }
                        if (!removed) {
                            threatList?.add(threatInfo)
                        }
                    }
                }
                // applications first, files after
                threatList?.sortWith(compareBy { !it.isApplication() })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs at most once and only for a jump or a forced finish; engine callbacks alone never reach
     * past this point.
     */
    private fun finishScan(isJump: Boolean) {
        if (scanOver) {
            return
        }
        if (!isJump && !forceFinish) {
            return
        }
        scanOver = true
        try {
            // add pending threats that are not listed yet and still exist on the device
            val newThreats = mutableListOf<ThreatInfo>()
            // Pending threats use the same app/file matching; unlisted apps must still be
            // installed and files must still exist. They go in at index 0, ahead of engine
            // results; if threatList is still null, they are not added.
            for (threatInfo in ScanEngineUtils.getPendingThreats()) {
                var exists = false
                threatList?.let { threats ->
                    for (it in threats) {
                        if ((if (it.isApplication()) it.packageName == threatInfo.packageName else it.fileFullPath == threatInfo.fileFullPath)) {
                            exists = true
                        }
                    }
                }
                if (!exists) {
                    if (threatInfo.isApplication()) {
                        if (AppInstallReceiver.isInstalled(threatInfo.packageName)) {
                            newThreats += threatInfo
                        }
                    } else if (FileUtils.isFileExistsByPath(threatInfo.fileFullPath)) {
                        newThreats += threatInfo
                    }
                }
            }
            threatList?.addAll(0, newThreats)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Without a jump, and while no interstitial ad is ready, delivery waits 2 s; the lottie
        // animation is stopped 1 s after the callback.
        scanJob = MainScope().launch {
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            if (!AdHelper.isInsertReady() && !isJump) {
                delay(2000L)
            }
            colorAnimator?.releaseValueAnimator()
            L.logError("5_9_0 scan security over")
            scanCallBack?.onScanFinished(threatList)
            postDelayed({
                markNotificationShown()
            }, 1000L)
        }
    }

    interface OnScanCallBack {
        fun onBackgroundColorChanged(color: Int)

        fun onScanFinished(list: ArrayList<ThreatInfo>?)
    }

    /**
     * animDuration is 2000, 3000 or 4000 ms. scanOver and threatList keep the values from any
     * earlier run.
     */
    fun startScan(lifecycle: Lifecycle?, onScanCallBack: OnScanCallBack) {
        animDuration = (2..4).random().toLong() * 1000
        this.scanCallBack = onScanCallBack
        forceFinish = false
        dataReady = false
        scanCount = 0
        findViewById<TextView>(R.id.tv_jump)?.visibility = View.INVISIBLE
        scheduleStartScan()
        startTime = System.currentTimeMillis()
        postDelayed({
            // Posted so the scroll happens after layout; 999 scrolls toward the bottom, clamped by
            // the scroll view.
            findViewById<NestedScrollView>(R.id.sv_root).scrollTo(0, 999)
        }, 100)
    }

    private fun startScanning() {
        startVirusProgress()
        ScanEngineUtils.scanAllInstalledApp(object : ScanEngineUtils.OnSecurityScanInstalledApplicationCallBack {
            override fun onScanFinished(list: ArrayList<ThreatInfo>?) {
                if (scanOver) {
                    return
                }
                updateSecondScanUi()
                addDataToList(list)
                dataReady = true
                // If the scan was already forced, or virusAnimator is paused, the result is
                // handled at once. Otherwise a timer forces the finish later, so the screen never
                // waits indefinitely after the engine reports.
                if (forceFinish) {
                    handleScanResult(false)
                } else if (virusAnimator?.isPaused == true) {
                    handleScanResult(false)
                } else if (scanCount >= 5) {
                    forceFinishScan()
                } else {
                    postDelayed({
                        if (scanOver) {
                            return@postDelayed
                        }
                        forceFinishScan()
                    }, 6000 - scanCount * 1200L)
                }
            }

            override fun onProgress(index: Int, totalCount: Int, threatCount: Int) {
                // The percentage uses the next index: index 4 of 10 items gives 50.
                setProgressBarVirus((index + 1) * 100 / totalCount)
                findViewById<TextView>(R.id.tv_progress)?.text = threatCount.toString()
                if (threatCount > 0) {
                    // Called on every progress event once threats appear; createColorAnimator
                    // returns early after the first time.
                    createColorAnimator((context as? FragmentActivity)?.lifecycle)
                }
            }
        })
    }

    /**
     * Threats come from the engine on a jump, or on a forced finish before the engine's own list
     * arrived; otherwise addDataToList has already run.
     */
    private fun handleScanResult(isJump: Boolean = false) {
        if (isJump || forceFinish && !dataReady) {
            addDataToList(ScanEngineUtils.stopScanAndGetThreats())
        }
        finishScan(isJump)
    }

    /**
     * Runs blue, green, orange, red over animDuration. Each frame goes both to the callback and to
     * the scan background, and the animator is bound to the host FragmentActivity's lifecycle.
     */
    private fun createColorAnimator(lifecycle: Lifecycle?) {
        if (colorAnimator != null) {
            return
        }
        val resIds = intArrayOf(
            com.cylerix.android.keepfile.R.color.anim_blue,
            com.cylerix.android.keepfile.R.color.anim_green,
            com.cylerix.android.keepfile.R.color.anim_orange,
            com.cylerix.android.keepfile.R.color.anim_red
        )
        colorAnimator = ValueAnimator.ofArgb(
            ContextCompat.getColor(context, resIds[0]),
            ContextCompat.getColor(context, resIds[1]),
            ContextCompat.getColor(context, resIds[2]),
            ContextCompat.getColor(context, resIds[3])
        ).apply {
            duration = animDuration
            addUpdateListener {
                val color = it.animatedValue as Int
                scanCallBack?.onBackgroundColorChanged(color)
                findViewById<ConstraintLayout>(R.id.ll_security_scan)?.setBackgroundColor(color)
            }
            bindValueAnimatorToLifecycle(lifecycle)
            start()
        }
    }

    /**
     * pbscan_load0 is the first-stage bar; pbscan_load1 is the second-stage bar updated from
     * engine progress.
     */
    private fun setProgressBarUpdateKav(i: Int) {
        val progressBar = findViewById<ProgressBar>(R.id.pbscan_load0)
        progressBar?.progress = i
    }

    private fun setProgressBarVirus(i: Int) {
        val progressBar = findViewById<ProgressBar>(R.id.pbscan_load1)
        progressBar?.progress = i
    }

    /**
     * Jobs are cancelled and scanOver set first, so a pending delivery or timer cannot call back
     * into a released view. setStopRequested then asks the engine to stop.
     */
    fun release() {
        try {
            scanJob?.cancel()
            jumpJob?.cancel()
            scanOver = true
            isDestroyed = true
            ScanEngineUtils.setStopRequested(true)
            stopAnimations()
            cancelAnimators()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object
}
