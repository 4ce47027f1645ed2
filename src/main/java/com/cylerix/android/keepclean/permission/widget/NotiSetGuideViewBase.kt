/*
 * Base for guide panels: a LinearLayout that stores one close-click listener for subclasses to
 * call on close taps, plus an abstract hook that each subclass fills with its guide animation.
 */
package com.cylerix.android.keepclean.permission.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

abstract class NotiSetGuideViewBase @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var clickListener: View.OnClickListener? = null

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        this.clickListener = listener
    }

    abstract fun playGuideAnimation()
}
