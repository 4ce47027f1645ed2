/*
 * A NestedScrollView that lets a listener reserve touches for its children. On each ACTION_DOWN it
 * passes the screen coordinates to the optional listener. If the listener claims the point, the
 * view declines to intercept, so the child keeps the gesture. Otherwise NestedScrollView's normal
 * interception applies.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class InterceptNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NestedScrollView(context, attrs, defStyleAttr) {
    var onActionInterceptListener: OnActionInterceptListener? = null

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are relative to the screen, so the listener can hit-test any view
            // without converting from this view's frame.
            val rawX = ev.rawX
            val rawY = ev.rawY
            if (onActionInterceptListener?.shouldLeaveToChild(rawX, rawY) == true) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    interface OnActionInterceptListener {
        fun shouldLeaveToChild(x: Float, y: Float): Boolean
    }
}
