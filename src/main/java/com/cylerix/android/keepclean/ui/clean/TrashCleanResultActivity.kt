/*
 * Shows the result of a junk-file or notification-bar clean: a headline with the freed size, a
 * MotionLayout transition, fading recommendation views and a native ad. initOthers reads the
 * source, records the clean time and schedules the timed steps: the transition after 1500ms and
 * the ad request after 1000ms. Showing the ad schedules the recommendation fade-in 1500ms later,
 * and a loaded ad fades its container in. Animators are kept in fields so onStop can release them
 * while the activity is being destroyed.
 */
package com.cylerix.android.keepclean.ui.clean

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import butterknife.BindView
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.view.NewRecommendListView
import com.cylerix.android.keepclean.ui.view.NewRecommendSingleLineView
import com.cylerix.android.keepclean.util.CleanUnitUtil
import com.cylerix.android.keepfile.R
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.uitls.cancelAnimator
import com.pelrivik.android.keepfile.uitls.disposeAnimatorSet
import com.pelrivik.android.keepfile.uitls.fadeInViews
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.jvm.JvmField

class TrashCleanResultActivity : BaseActivity(), TrashCleanResultContract.View {
    @JvmField
    @BindView(R.id.ivCleanIcon)
    var ivCleanIcon: ImageView? = null

    @JvmField
    @BindView(R.id.tvCleanedSize)
    var tvCleanedSize: TextView? = null

    @JvmField
    @BindView(R.id.recommendListView)
    var recommendListView: NewRecommendListView? = null

    @JvmField
    @BindView(R.id.recommendSlView)
    var recommendSlView: NewRecommendSingleLineView? = null

    @JvmField
    @BindView(R.id.layout_ad_result)
    var layout_ad_result: RelativeLayout? = null

    @JvmField
    @BindView(R.id.vgResult)
    var vgResult: MotionLayout? = null

    /**
     * Render view of the current native ad; showNativeAd destroys the previous one before it
     * requests another.
     */
    private var adRenderView: IRenderView? = null

    private var adAlphaAnimator: Animator? = null

    private var recommendAnimatorSet: AnimatorSet? = null

    private var resultSize: Long = 0

    /**
     * Source code from the extra_from extra. 4 selects the notification-bar wording, and every
     * other value, including the default of -1, selects the junk-file wording.
     */
    private var fromSource: Int = 0

    /**
     * Set when the ad's show callback fires and cleared in onPause, so showNativeAd ignores repeat
     * calls only until the activity next pauses.
     */
    private var adShown = false

    override fun getLayoutId(): Int {
        return R.layout.activity_accelerate_detail
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setDefaultStatusBarColor()
        statusBarView?.setBackgroundColor(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        fromSource = intent.getIntExtra("extra_from", -1)
        if (fromSource == 4) {
            titleBar.setSubPageTitle(R.string.Notificationbarcleanup_name)
        } else {
            titleBar.setSubPageTitle(R.string.Home_JunkFiles)
        }
        // Stores the time in milliseconds at which this result was shown, under
        // LAST_CLEAN_TRASH_CALL_TIME.
        SPHelper.getInstance().putLong("LAST_CLEAN_TRASH_CALL_TIME", System.currentTimeMillis())

        // The coroutine is tied to lifecycleScope, so the 1500ms transition is dropped if the
        // activity is destroyed before it fires.
        lifecycleScope.launch {
            delay(1500)
            vgResult?.setTransition(R.id.tran)
            vgResult?.transitionToEnd()
        }
        // Both recommendation views start transparent but visible, so the later fadeInViews call
        // can reveal them.
        recommendSlView?.alpha = 0.0f
        recommendListView?.alpha = 0.0f
        recommendSlView?.loadRecommendData(2, 0, recommendListView)
        recommendSlView?.visibility = View.VISIBLE
        recommendListView?.visibility = View.VISIBLE
        // The callback is posted through BaseApp rather than through a view, so scheduleNativeAd
        // checks isActivityDestroyed itself.
        BaseApp.postDelayed({ scheduleNativeAd(this@TrashCleanResultActivity) }, 1000L)
    }

    override fun initListeners() {
    }

    override fun initView() {
    }

    /**
     * Depends on fromSource already being set by initOthers. If this ran first, fromSource would
     * still be 0 and the notification wording would never appear.
     */
    override fun initData() {
        if (fromSource == 4) {
            tvCleanedSize?.setText(R.string.Notificationbarcleanup_cleaned)
        } else {
            val resultSize = intent.getLongExtra("intent_trash_result_size", 0)
            this.resultSize = resultSize
            // A zero or missing size shows a generic cleaned message instead of a zero amount.
            if (resultSize < 1) {
                tvCleanedSize?.setText(R.string.New_Result_Clean_txt1)
            } else {
                var storageSize = StorageUtil.convertStorageSize(resultSize)
                tvCleanedSize?.let {
                    // The pattern joins the content label, a space, then the formatted number
                    // followed directly by its unit, with no space between them.
                    it.text = String.format(Locale.ENGLISH, "%s %s%s", getString(R.string.JunkFiles_CleaningResultContent), CleanUnitUtil.formatStorageSize(storageSize), storageSize.unit)
                }
            }
        }
    }

    override fun handleBack() {
        super.handleBack()
        finish()
    }

    override fun finish() {
        // When MainActivity is not in the stack and this is the last tracked activity,
        // MainActivity is started first, so leaving the result does not leave the task empty.
        if (!ActivityManager.getInstance().isActivityExist(MainActivity::class.java.name)
                && ActivityManager.getInstance().isLastActivity(TrashCleanResultActivity::class.java.name)) {
            startTargetActivity(MainActivity::class.java)
        }
        super.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        adShown = false
    }

    override fun onResume() {
        super.onResume()
        recommendSlView?.notifyPermissionCallbacks()
    }

    override fun onStop() {
        super.onStop()
        // Animators are released here only when the activity is being destroyed, and any error
        // during release is printed and ignored.
        if (isActivityDestroyed) {
            try {
                adAlphaAnimator?.cancelAnimator()
                recommendAnimatorSet?.disposeAnimatorSet()
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    private fun showNativeAd() {
        if (isActivityDestroyed || adShown) {
            return
        }

        // The old render view is destroyed and the container hidden first, so a repeated call
        // starts from an empty, hidden container.
        adRenderView?.destroy()
        layout_ad_result?.visibility = View.GONE
        // The fade-in is scheduled whether or not the ad loads, so the recommendations appear
        // about 1500ms after the ad request in either case.
        scheduleRecommendAnimation()

        // The callback runs when the ad is shown. It makes the container visible at alpha 0 and
        // fades it to 1 over 500ms.
        adRenderView = AdHelper.showNative2New(layout_ad_result, null, "Clean_Result_Native", true, fun() {
            adShown = true
            layout_ad_result?.let {
                it.visibility = View.VISIBLE
                adAlphaAnimator = ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
                adAlphaAnimator?.duration = 500L
                adAlphaAnimator?.start()
            }
        })
        adRenderView?.apply {
            AdHelper.bindRenderViewToLifecycle(this, this@TrashCleanResultActivity.lifecycle)
        }
    }

    /**
     * The destroyed check drops the request if the activity closed during the 1000ms delay.
     */
    private fun scheduleNativeAd(activity: TrashCleanResultActivity) {
        if (activity.isActivityDestroyed) {
            return
        }

        activity.runOnResume {
            activity.showNativeAd()
        }
    }

    private fun scheduleRecommendAnimation() {
        BaseApp.postDelayed({ startRecommendAnimation(this) }, 1500L)
    }

    /**
     * Fades both recommendation views in from the transparent state set in initOthers, and keeps
     * the AnimatorSet so onStop can dispose of it.
     */
    private fun startRecommendAnimation(activity: TrashCleanResultActivity) {
        if (activity.isActivityDestroyed) {
            return
        }

        activity.recommendAnimatorSet = fadeInViews(recommendSlView, recommendListView)
        activity.recommendAnimatorSet?.start()
    }
}
