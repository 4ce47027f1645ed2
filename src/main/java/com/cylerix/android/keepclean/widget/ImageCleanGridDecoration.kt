/*
 * Sets grid item spacing by adapter position. Positions in leftIndexList get the full gap on the
 * right, positions in middleIndexList get half a gap on each side, and all other positions get the
 * full gap on the left.
 */
package com.cylerix.android.keepclean.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ImageCleanGridDecoration(
    private val spacing: Int,
    private val leftIndexList: ArrayList<Int>,
    private val middleIndexList: ArrayList<Int>
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A view that is being removed can report NO_POSITION (-1). That matches neither list, so
        // it gets the else offsets.
        var position = parent.getChildAdapterPosition(view)

        when {
            leftIndexList.contains(position) -> {
                // 左
                outRect.left = 0
                outRect.right = spacing
            }
            middleIndexList.contains(position) -> {
                // 中
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
            else -> {
                // 右
                outRect.left = spacing
                outRect.right = 0
            }
        }

        // The row gap is 1.5 times spacing, truncated to an Int: spacing 10 gives 15, and spacing
        // 5 gives 7.
        outRect.bottom = (spacing * 1.5).toInt()
    }
}
