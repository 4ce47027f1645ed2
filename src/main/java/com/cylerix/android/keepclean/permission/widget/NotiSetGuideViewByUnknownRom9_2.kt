/*
 * Inflates a guide layout into this LinearLayout when it is built and looks up its child views by
 * id through a small cache. The content text starts unselected, and showGuide selects it after a
 * delay. A click on the close icon goes to whatever listener was last given to
 * setOnCloseClickListener. Attaching to a window starts the animator field, and detaching cancels
 * both animator fields.
 */
package com.cylerix.android.keepclean.permission.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cylerix.android.keepfile.R
import com.cylerix.android.keepfile.R.id
import com.pelrivik.android.keepfile.uitls.cancelAnimator

class NotiSetGuideViewByUnknownRom9_2 @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var closeClickListener: OnClickListener? = null
    private var animator: ObjectAnimator? = null
    private var hintAnimator: ObjectAnimator? = null

    /**
     * Only lookups that found a view are stored, so an id with no match is searched again on every
     * call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    init {
        initViews()
    }

    /**
     * Returns null when no child has the id. A view that was found stays cached for the life of
     * this view.
     */
    fun getCachedView(viewId: Int): View? {
        if (!viewCache.containsKey(viewId)) {
            val view = findViewById<View>(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return viewCache[viewId]
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun showGuide() {
        // Each call posts another selection, run 1500 ms later on this view's message queue.
        postDelayed({
            selectContentText()
        }, 1500)

        // Replaces any click listener set earlier on the whole view.
        setOnClickListener { v ->
            onGuideClick(v)
        }
    }

    private fun selectContentText() {
        getCachedView(R.id.tvContent)?.let {
            (it as? TextView)?.isSelected = true
        }
    }

    private fun onGuideClick(v: View) {
    }

    private fun cancelAnimator() {
        animator?.cancelAnimator()
    }

    private fun initViews() {
        // Must run before any lookup, because the cached views come from this layout, which is
        // attached under this view.
        LayoutInflater.from(context).inflate(R.layout.layout_noti_set_guide_unknown_rom_9_2, this)
        (getCachedView(R.id.tvContent) as TextView).isSelected = false

        (getCachedView(R.id.ivClose) as AppCompatImageView).setOnClickListener {
            // Reads the listener at click time, so one set after construction still gets clicks.
            // It is handed the close icon view.
            closeClickListener?.onClick(getCachedView(R.id.ivClose))
        }
    }

    private fun startAnimation() {
        animator?.start()
        onStartComplete()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimators()
    }

    fun setOnCloseClickListener(listener: OnClickListener) {
        closeClickListener = listener
    }

    private fun stopAnimators() {
        cancelAnimator()
        hintAnimator?.cancelAnimator()
    }

    private fun onStartComplete() {
    }
}
