/*
 * A LinearLayout that inflates the recommend-result layout and wires its GradeView so that
 * submitted feedback is sent to the server through NetDataUtil. Child views are looked up through
 * findCachedView, which keeps found views in viewCache for the life of this view. After a
 * successful submit, the grade view is hidden 500 ms later and a toast is shown. This happens only
 * when the view's context is a live activity of one of the two BaseActivity types; any other
 * context gets no UI response.
 */
package com.cylerix.android.keepclean.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.cylerix.android.keepfile.R.id
import com.pelrivik.android.keepfile.data.net.model.FeedbackModel

/**
 * A null context falls back to the application context, so the view can be built without an
 * activity, though feedback toasts then never appear.
 */
class ResultRecommendView constructor(context: Context?, attrs: AttributeSet? = null) :
    LinearLayout(context ?: BaseApp.getInstance().application, attrs) {
    // Views already looked up by id
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    init {
        initView()
    }

    /**
     * Any failure while inflating or wiring the grade view is printed and swallowed, so the view
     * may be left partly built.
     */
    private fun initView() {
        try {
            // Attaches the inflated children to this view, which findCachedView then searches.
            LayoutInflater.from(context).inflate(R.layout.layout_recommend_result_mid, this)
            (findCachedView(R.id.gradeview) as com.pelrivik.android.keepfile.widget.GradeView?)?.showIfNeeded()
            (findCachedView(R.id.gradeview) as com.pelrivik.android.keepfile.widget.GradeView?)
                ?.mOnGradeListener = object : com.pelrivik.android.keepfile.widget.GradeView.OnGradeListener {
                    // Picking a rating alone does nothing; only a submitted feedback reaches the
                    // server.
                    override fun onRatingSelected(rating: Float) {
                    }

                    override fun onFeedbackSubmitted(content: String?, rating: Float?) {
                        submitFeedback(content)
                    }
                }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Content is set only when non-empty, so a null or empty string leaves the model's default
     * content; the module is always "score".
     */
    fun submitFeedback(content: String?) {
        val model = FeedbackModel()
        if (!(content ?: "").isNullOrEmpty()) {
            model.content = content ?: ""
        }
        model.module = "score"
        com.pelrivik.android.keepfile.uitls.NetDataUtil.submitFeedback(model, context, object:
            com.pelrivik.android.keepfile.uitls.NetDataUtil.OnFeedbackListener {
            override fun onSuccess() {
                // The two BaseActivity types are handled separately, and for each the activity
                // must be neither finishing nor destroyed before any UI work is scheduled.
                if (context is com.pelrivik.android.keepfile.ui.base.BaseActivity) {
                    val act = context as? com.pelrivik.android.keepfile.ui.base.BaseActivity
                    if (act != null && !act.isFinishing && !act.isDestroyed) {
                        // The hide runs 500 ms later, so hideGradeView checks the activity's state
                        // again in case it finished in the meantime.
                        BaseApp.postDelayed({
                            hideGradeView(act, this@ResultRecommendView)
                        }, 500)
                        ToastUtils.showFeedbackSuccessToast(context)
                    }
                } else if (context is com.cylerix.android.keepclean.ui.base.BaseActivity) {
                    val act = context as? com.cylerix.android.keepclean.ui.base.BaseActivity
                    if (act != null && !act.isFinishing && !act.isDestroyed) {
                        BaseApp.postDelayed({
                            hideGradeView(this@ResultRecommendView, act)
                        }, 500)
                        ToastUtils.showFeedbackSuccessToast(context)
                    }
                }
            }

            override fun onComplete() {
            }
            // A failure only shows a toast; the grade view stays visible.
            override fun onFailure() {
                if (context is com.pelrivik.android.keepfile.ui.base.BaseActivity) {
                    val act = context as? com.pelrivik.android.keepfile.ui.base.BaseActivity
                    if (act != null && !act.isFinishing && !act.isDestroyed) {
                        ToastUtils.showFeedbackFailureToast(context)
                    }
                } else if (context is com.cylerix.android.keepclean.ui.base.BaseActivity) {
                    val act = context as? com.cylerix.android.keepclean.ui.base.BaseActivity
                    if (act != null && !act.isFinishing && !act.isDestroyed) {
                        ToastUtils.showFeedbackFailureToast(context)
                    }
                }
            }

            // The two overloads differ in activity type; this one also requires the view's own
            // context to be of that activity type.
            private fun hideGradeView(resultView: ResultRecommendView, act: com.cylerix.android.keepclean.ui.base.BaseActivity) {
                if (resultView.context is com.cylerix.android.keepclean.ui.base.BaseActivity) {
                    if (!act.isFinishing && !act.isDestroyed) {
                        (resultView.findCachedView(R.id.gradeview) as com.pelrivik.android.keepfile.widget.GradeView?)?.setViewGone()
                    }
                }
            }

            private fun hideGradeView(act: com.pelrivik.android.keepfile.ui.base.BaseActivity, resultView: ResultRecommendView) {
                if (!act.isFinishing && !act.isDestroyed) {
                    (resultView.findCachedView(R.id.gradeview) as com.pelrivik.android.keepfile.widget.GradeView?)?.setViewGone()
                }
            }
        })
    }

    /**
     * Returns the cached view when there is one; otherwise it calls findViewById and caches a
     * non-null result. A null result is returned but not stored.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache[id] == null) {
            findViewById<View?>(id)?.let { viewCache[id] = it }
        }
        return viewCache[id]
    }

}
