/*
 * Builds a horizontal row of equal-width ImgOrVideoItem cells, with the cell count and gap read
 * from XML attributes. Callers bind the cells from getAllItems and can hide the cells at the end
 * of the row.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.cylerix.android.keepfile.R

class ImgOrVideoContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val itemCount: Int
    private var itemMargin: Int

    private val items: MutableList<ImgOrVideoItem> = mutableListOf()

    init {
        // Index 0 is the gap (default 4 dp) and index 1 is the cell count (default 4); a zero or
        // negative count becomes 1.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImgOrVideoContainer)

        itemMargin = a.getDimensionPixelSize(
            0,
            ConvertUtils.dp2px(4f)
        )

        val count = a.getInt(1, 4)
        itemCount = if (count > 0) count else 1
        a.recycle()

        createItems()
    }

    /**
     * 生成items
     */
    private fun createItems() {
        // Every cell has weight 1 and width 0, and each cell except the last gets the end margin,
        // so 4 cells give 3 gaps.
        for (i in 1..itemCount) {
            val item = ImgOrVideoItem(context)
            val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1f
            if (i != itemCount) {
                layoutParams.marginEnd = itemMargin
            }
            item.layoutParams = layoutParams
            items.add(item)
            addView(item)
        }
    }

    /**
     * Returns a copy, so callers cannot add or remove cells.
     */
    fun getAllItems(): List<ImgOrVideoItem> = items.toList()

    /**
     * Cells at index count and beyond become INVISIBLE but keep their space, so the widths do not
     * change. Example: count 2 of 4 shows cells 0 and 1, a count of 0 or less hides all, and a
     * count above itemCount shows all.
     */
    fun setShowItemCount(count: Int) {
        for (i in 0 until itemCount) {
            items[i].visibility = if (i < count) View.VISIBLE else View.INVISIBLE
        }
    }
}
