/*
 * A LinearLayoutManager whose smooth scrolling brings the target item to the top edge instead of
 * only into view. Each smoothScrollToPosition call builds a fresh TopSnappedSmoothScroller and
 * starts it.
 */
package com.cylerix.android.keepclean.ui.view.recylerview

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 自定义 LayoutManager
 */
class CommonLinearManager protected constructor() : LinearLayoutManager(null)  {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller =
            TopSnappedSmoothScroller(
                recyclerView.context
            )
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    /**
     * Asks the enclosing manager for the scroll direction. SNAP_TO_START aligns the target's top
     * with the list's top, while horizontal alignment keeps the default.
     */
    private inner class TopSnappedSmoothScroller(context: Context) :
        LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@CommonLinearManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

    companion object
}
