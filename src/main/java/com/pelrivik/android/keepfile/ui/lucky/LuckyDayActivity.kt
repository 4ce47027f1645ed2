/*
 * Shows a daily lucky text after a loading screen and an optional interstitial ad. initData starts
 * the dailyLucky request, which stores the result in luckyItem and sets loadFinished whether the
 * request succeeds or fails. initListeners starts the spinner and a coroutine that waits for the
 * ad, then for loadFinished, then shows either the ad or the result. When the ad is shown,
 * resumePending defers showResult to the next onResume. showResult swaps the loading page for the
 * result page, or shows an empty-state text when luckyItem is null.
 */
package com.pelrivik.android.keepfile.ui.lucky

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.data.DataManager
import com.pelrivik.android.keepfile.data.net.model.LuckyItem
import com.pelrivik.android.keepfile.uitls.bindAnimationToLifecycle
import com.pelrivik.android.keepfile.uitls.cancelAnimation
import com.pelrivik.android.statistics.UpEventUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LuckyDayActivity : BaseActivity() {
    /**
     * Set only when the response code is 0 and data is non-null. It stays null after errors, so
     * showResult shows the empty state.
     */
    private var luckyItem: LuckyItem? = null
    private var loadingAnimation: RotateAnimation? = null
    private var resumePending = false
    /**
     * Written by the request callbacks on the main thread and polled by the coroutine, which shows
     * nothing until it is true.
     */
    private var loadFinished = false

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LuckyDayActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lucky
    }

    override fun initData() {
        findViewById<AppCompatImageView>(R.id.lot_loading).visibility = View.VISIBLE
        DataManager.getInstance().dailyLucky.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer { mResponseModel ->
                    if (mResponseModel.code == 0 && mResponseModel.data != null) {
                        luckyItem = mResponseModel.data
                    }
                    // Set on success and also in the error consumer below, so the wait loop in
                    // initListeners ends whatever the outcome.
                    loadFinished = true
                },
                Consumer {
                    loadFinished = true
                })
    }

    override fun initListeners() {
        findViewById<FrameLayout>(R.id.fl_back).setOnClickListener { onBackPressed() }
        // Each cycle turns the icon three full turns (0 to 1080 degrees) around its centre over
        // 3000 ms, speeding up as it goes.
        loadingAnimation = RotateAnimation(
            0f, (360 * 3).toFloat(), Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 3000
            repeatCount = 9999
            this.interpolator = AccelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
        }
        loadingAnimation!!.bindAnimationToLifecycle(lifecycle)
        findViewById<AppCompatImageView>(R.id.lot_loading).startAnimation(loadingAnimation)

        findViewById<LottieAnimationView>(R.id.ribbon).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@LuckyDayActivity.findViewById<LottieAnimationView>(R.id.ribbon).visibility =
                    View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        MainScope().launch {
            // Example with no ad becoming ready: 1000 ms here plus four 500 ms polls below, so
            // about 3 s pass before the content wait starts. A ready ad or a finishing activity
            // stops the polling sooner.
            delay(1000)
            // 等待插屏广告就绪，最多2秒
            var totalCheckTime = 0
            while (totalCheckTime < 2000 && !AdHelper.isInsertReady() && !isFinishing) {
                delay(500)
                totalCheckTime += 500
            }
            if (isFinishing) {
                return@launch
            }
            // 等待内容加载完成
            while (!loadFinished) {
                delay(1000)
                if (isFinishing) {
                    break
                }
            }
            // If the activity is finishing when this block runs, neither the ad nor the result is
            // shown.
            runOnResume {
                if (isFinishing) {
                    return@runOnResume
                }
                // A true return means the ad was shown, so the result waits for onResume through
                // resumePending; otherwise the result appears now.
                if (AdHelper.showInsertAd(this@LuckyDayActivity, "Luck_loading_insert")) {
                    resumePending = true
                } else {
                    showResult()
                }
            }
        }
    }

    fun showResult() {
        findViewById<ConstraintLayout>(R.id.result_page).visibility = View.VISIBLE;
        findViewById<LinearLayout>(R.id.loading_page).visibility = View.GONE;
        loadingAnimation?.cancelAnimation()
        UpEventUtil.uploadEventDefault("KF_Detail_Luck")
        // tv_date is filled only when content exists. With no luckyItem, tv_date is cleared and
        // tv_empty is shown instead.
        luckyItem?.run {
            findViewById<TextView>(R.id.tv_date).text =
                formatDate(this@LuckyDayActivity, System.currentTimeMillis())
            findViewById<TextView>(R.id.tv_content).text = article
            findViewById<LottieAnimationView>(R.id.ribbon).visibility = View.VISIBLE
            // A repeatCount of 0 plays the ribbon once, and then the listener set in initListeners
            // hides it.
            findViewById<LottieAnimationView>(R.id.ribbon).repeatCount = 0
            findViewById<LottieAnimationView>(R.id.ribbon).playAnimation()
            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        } ?: kotlin.run {
            findViewById<TextView>(R.id.tv_date).text = ""
            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling here and restarting in onResume stops the spinner from running while the page
        // is paused.
        loadingAnimation?.cancel()
    }

    override fun onResume() {
        super.onResume()
        loadingAnimation?.start()
        // The flag is cleared before showResult, so the result is shown only once for each ad
        // shown.
        if (resumePending) {
            resumePending = false
            showResult()
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.lucky_bg)
        titleBar?.visibility = View.GONE
        // Records the time this page was opened under KEY_EVERYDAY_LUCKY.
        SPHelper.getInstance().putLong("KEY_EVERYDAY_LUCKY", System.currentTimeMillis())
        // Lets long article text scroll inside tv_content.
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        // 结果没有花出来之前一版显示loading界面
        findViewById<ConstraintLayout>(R.id.result_page).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.loading_page).visibility = View.VISIBLE;
    }

    override fun initView() {
    }

    fun formatDate(context: Context?, timeMillis: Long): String? {
        // Uses the medium date style of the device locale.
        return DateFormat.getMediumDateFormat(context).format(timeMillis)
    }
}
