/*
 * A ViewPager whose swiping is switched off. It never intercepts touches and handles none itself,
 * so children still get events and pages change only from code.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 禁止滑动ViewPager
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    /**
     * ViewPager不让左右滑动
     *
     * @param ev
     * @return false
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Returning false means drags that reach the pager are not consumed, so no page swipe can
     * begin.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
