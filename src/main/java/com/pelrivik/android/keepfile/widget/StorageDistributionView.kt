/*
 * Horizontal bar made of five coloured segments, each sized by its layout weight within a
 * weightSum of 1. setDetail gives each listed segment its share of totalSize and gives the last
 * segment whatever weight is left. setRemain shows only the last two segments, split by a single
 * fraction.
 */
package com.pelrivik.android.keepfile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.FloatRange
import androidx.annotation.Size
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.L

class StorageDistributionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val itemViews = ArrayList<View>()
    private val itemColors = arrayOf(R.color.c7_2, R.color.c7_3, R.color.c6, R.color.c5, R.color.c4)

    init {
        for (i in 0 until 5) {
            val itemView = View(context)
            // The two end segments use their own shape drawables; the middle segments take a plain
            // colour from itemColors by index.
            when(i) {
                0 -> {
                    itemView.background = context.resources.getDrawable(R.drawable.shape_storage_distribution_left)
                }
                4 -> {
                    itemView.background = context.resources.getDrawable(R.drawable.shape_storage_distribution_right)
                }
                else -> {
                    itemView.setBackgroundResource(itemColors[i])
                }
            }
            // With zero width, the layout weights alone decide each segment's share of the bar.
            itemView.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            itemViews.add(itemView)
            addView(itemView)
        }
        weightSum = 1f
    }

    fun setDetail(@Size(4) sizes: List<Long>, totalSize: Long) {
        // A zero or negative total leaves the current weights untouched and avoids dividing by
        // zero.
        if (totalSize <= 0) {
            return
        }
        var sum = 1f
        sizes.forEachIndexed { index, item ->
            val view = itemViews[index]
            var percent = item / totalSize.toFloat()
            val layoutParams = view.layoutParams as LayoutParams
            // Each listed segment is raised to at least 0.5% so it stays visible. For example, 1
            // of 1000 bytes gives 0.001, which becomes 0.005.
            if (percent < 0.005f) {
                percent = 0.005f
            }
            layoutParams.weight = percent
            sum -= percent
            view.layoutParams = layoutParams
            L.logDebug("percent$index:${percent * 100}")
        }
        // The remaining weight goes to the last item
        val layoutParams = itemViews.last().layoutParams as LayoutParams
        // Example: sizes 200, 300, 100 and 50 of 1000 give weights 0.2, 0.3, 0.1 and 0.05, so the
        // fifth segment gets 0.35.
        layoutParams.weight = sum
        itemViews.last().layoutParams = layoutParams
    }

    fun setRemain(@FloatRange(from = 0.0, to = 1.0) percent: Float) {
        itemViews.forEachIndexed { index, view ->
            val layoutParams = view.layoutParams as LayoutParams
            layoutParams.weight = when(index) {
                // With percent 0.3, the fourth segment gets 0.7 and the fifth gets 0.3; all other
                // segments shrink to zero width.
                itemViews.size - 2 -> 1 - percent
                itemViews.size - 1 -> percent
                else -> 0f
            }
            view.layoutParams = layoutParams
        }
    }
}
