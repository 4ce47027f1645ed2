/*
 * A star-rating prompt panel with a feedback box that backs off after being closed. showIfNeeded
 * decides whether it appears, using a remote switch and counters kept in SPHelper. If it appears,
 * it loads a ReviewInfo in the background. Only the first star pick counts: a 5-star pick with the
 * info loaded opens the Play in-app rating dialog and then slides the panel away, and any other
 * pick swaps the stars for a text box. The close button records a count and a time that later
 * calls to shouldShow read, and the host hears about ratings and text through mOnGradeListener.
 */
package com.pelrivik.android.keepfile.widget

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.syvitia.common.UIUtil
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.R
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class GradeView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), TextWatcher {
    /**
     * When this is null, a rating still sets "grade_rating" and runs the animations, but nothing
     * outside is told.
     */
    var mOnGradeListener: OnGradeListener? = null
    interface OnGradeListener {
        fun onRatingSelected(rating: Float)
        /**
         * content is never empty when called from the submit button, and rating is null if the
         * rating bar view cannot be found.
         */
        fun onFeedbackSubmitted(content: String?, rating: Float?)
    }

    /**
     * Set once by compareAndSet in onRatingChanged and never reset, so one instance acts on a
     * single rating only.
     */
    private val ratingSubmitted = AtomicBoolean(false)
    /**
     * Both fields stay null until requestReview runs and its async task succeeds, so a 5-star pick
     * made earlier takes the feedback path.
     */
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    /**
     * Inflation must come first because initListeners finds children by id; if inflation throws,
     * every lookup returns null and the ?. calls skip wiring.
     */
    init {
        inflateLayout()
        initListeners()
    }

    /**
     * Creates the manager and starts an async request whose result reaches onReviewInfoLoaded; any
     * Exception or OutOfMemoryError is swallowed, leaving reviewInfo null.
     */
    private fun requestReview() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                reviewManager = ReviewManagerFactory.create(context)
                val request = reviewManager?.requestReviewFlow()
                request?.addOnCompleteListener { task -> onReviewInfoLoaded(task) }
            }
        } catch (e: Exception) {
        } catch (e: OutOfMemoryError) {
        }
    }

    private fun initListeners() {
        // Each close raises "grade_close_count" by one and stamps "grade_close_time", e.g. a first
        // close makes count 1, so shouldShow waits more than 3 days.
        findViewById<AppCompatImageView>(R.id.iv_del)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            SPHelper.getInstance().putInt(
                "grade_close_count", SPHelper.getInstance()
                    .getInt("grade_close_count", 0) + 1
            )
            SPHelper.getInstance().putLong("grade_close_time", System.currentTimeMillis())
            setViewGone()
        }
        // Hides the keyboard and forwards only non-empty text with the current star value; it does
        // not hide the panel itself.
        findViewById<Button>(R.id.btn_submit)?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            UIUtil.hideSoftInput(findViewById<EditText>(R.id.edt_content))
            val content: String? = findViewById<EditText>(R.id.edt_content)?.text?.toString()
            if (ObjectUtils.isNotEmpty(content)) {
                if (mOnGradeListener != null) {
                    mOnGradeListener?.onFeedbackSubmitted(
                        content,
                        findViewById<SimpleRatingBar>(R.id.ratingbar)?.rating
                    )
                }
            }
        }
        findViewById<SimpleRatingBar>(R.id.ratingbar)?.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            onRatingChanged(
                ratingBar,
                rating,
                fromUser
            )
        }
        // This view is its own TextWatcher so the character counter follows the text box.
        findViewById<EditText>(R.id.edt_content)?.addTextChangedListener(this)
    }


    private fun inflateLayout() {
        try {
            LayoutInflater.from(context).inflate(com.cylerix.android.keepfile.R.layout.layout_grade_view, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks in order: remote switch off gives false, a stored rating gives false, never closed
     * gives true. Otherwise the close count sets the back-off. Count 1 needs more than 3 days
     * since the last close, and count 2 needs more than 7 days. Count 0 gives true and count 3 or
     * more gives false for good. Example: count 2, closed 5 days ago gives 5 < 7, so false; after
     * 8 days it gives true.
     */
    private fun shouldShow(): Boolean {
        if (!RemoteConfigUtils.isScoreFeedbackSwitchOn()) { //回传后台开关
            return false
        }
        val done = SPHelper.getInstance().getBoolean("grade_rating", false)
        if (done) {
            return false
        }
        val lastCancelTime = SPHelper.getInstance().getLong("grade_close_time", -1)
        // -1 is the default for a missing key, meaning the panel was never closed.
        if (-1L == lastCancelTime) {
            return true
        }
        val time = System.currentTimeMillis()
        val count = SPHelper.getInstance().getInt("grade_close_count", 0)
        var flag = false
        when (count) {
            1 -> flag = time - lastCancelTime > TimeUnit.DAYS.toMillis(3)
            2 -> flag = time - lastCancelTime > TimeUnit.DAYS.toMillis(7)
            else -> flag = count < 3
        }
        return flag
    }

    private fun finishHide() {
        UIUtil.hideSoftInput(findViewById<EditText>(R.id.edt_content))
        this.visibility = GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Shows the text length, e.g. "abc" shows "3"; a null editable shows "0".
     */
    override fun afterTextChanged(editable: Editable?) {
        findViewById<TextView>(R.id.tv_input_cur).text = (editable?.toString()?.length ?: 0).toString()
    }

    /**
     * Slides the panel right by its own width over 500 ms, then finishHide sets it GONE once the
     * animation ends.
     */
    fun setViewGone() {
        val translateAnimation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
        translateAnimation.duration = 500
        this.startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                finishHide()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Only a successful task stores its result; a failed one leaves reviewInfo null, so later
     * picks fall back to the feedback input.
     */
    private fun onReviewInfoLoaded(task: Task<*>) {
        if (task.isSuccessful) {
            reviewInfo = task.result as ReviewInfo
        }
    }

    /**
     * Fast repeat taps are dropped, then compareAndSet lets just one call through. That call
     * stores "grade_rating" so shouldShow hides the panel from then on, and it notifies the
     * listener. Example: 4.5 stars, or 5 stars before the info loads, goes to the feedback input.
     */
    private fun onRatingChanged(bar: SimpleRatingBar?, rating: Float, fromUser: Boolean) {
        if (CommonUtil.isFastDoubleClick()) return
        if (ratingSubmitted.get()) return
        if (ratingSubmitted.compareAndSet(false, true)) {
            SPHelper.getInstance().putBoolean("grade_rating", true)
            L.logDebug(
                "setOnRatingBarChangeListener:" + fromUser + ",rating" + rating + ",ratingbar:" + findViewById<SimpleRatingBar>(
                    R.id.ratingbar
                )?.rating
            )
            if (mOnGradeListener != null) {
                mOnGradeListener?.onRatingSelected(rating)
            }
            // launchReviewFlow needs an Activity, so this path relies on the view's context being
            // one.
            if (rating >= 5 && context != null && reviewManager != null && reviewInfo != null) {
                val flow =
                    reviewManager!!.launchReviewFlow(
                        (context as Activity),
                        reviewInfo!!
                    )
                flow.addOnCompleteListener { task ->
                    onReviewFlowComplete(
                        task
                    )
                }
            } else {
                // Waits 500 ms before starting the swap from stars to the text box.
                postDelayed({ showFeedbackInput() }, 500L)
            }
        }
    }

    /**
     * Hides the panel whatever the task outcome is.
     */
    private fun onReviewFlowComplete(task: Task<*>) {
        L.logDebug("addOnCompleteListener")
        setViewGone()
    }

    /**
     * Runs in two stages. The rating block slides right over 500 ms and is set GONE, and the title
     * changes. Then rl_edt slides in from one width to the left over 500 ms and, at the end,
     * becomes VISIBLE and the text box asks for focus.
     */
    private fun showFeedbackInput() {
        val translateAnimation =
            TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f
            )
        translateAnimation.duration = 500
        findViewById<ConstraintLayout>(R.id.cl_ratingbar)?.startAnimation(translateAnimation)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                findViewById<ConstraintLayout>(R.id.cl_ratingbar)?.visibility = GONE
                findViewById<TextView>(R.id.tv_title)?.text =
                    context?.getString(com.cylerix.android.keepfile.R.string.Rate_Me_Feedback)
                val t = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    -1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f
                )
                t.duration = 500
                // Kept INVISIBLE while its slide-in runs, then set VISIBLE in onAnimationEnd
                // below.
                findViewById<ConstraintLayout>(R.id.rl_edt)?.visibility = INVISIBLE
                findViewById<ConstraintLayout>(R.id.rl_edt)?.startAnimation(t)
                t.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        findViewById<ConstraintLayout>(R.id.rl_edt)?.visibility =
                            VISIBLE
                        try {
                            findViewById<EditText>(R.id.edt_content)?.requestFocus()
                        } catch (e: Exception) {
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}
                })
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Returns whether the panel is shown; the ReviewInfo request starts only when it is.
     */
    fun showIfNeeded(): Boolean {
        if (shouldShow()) {
            requestReview()
            visibility = VISIBLE
            return true
        }
        visibility = GONE
        return false
    }
}
