/*
 * Tooltip for a highlighted bar of a storage chart, made of a text bubble and a triangle pointer.
 * The chart calls refreshContent with the entry and then getOffsetForDrawingAtPoint, which picks
 * the side of the point and the alignment. changeShape then shows the matching up or down layout
 * and pointer shape. isUp and gravity hold the last choice, so repeated draws in the same position
 * skip the view updates.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.android.keepfile.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class StorageBarMarkerView @JvmOverloads constructor(context: Context) :
    MarkerView(context, R.layout.layout_chart_storage_bar_marker) {
    /**
     * True when the bubble sits below the point with the up layout shown.
     */
    private var isUp = false
    private var gravity = 0
    /**
     * Only non-null lookups are stored, so an id with no view is searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: kotlin.run {
            findViewById<View>(resId)?.let {
                viewCache[resId] = it
                return@run it
            } ?: let {
                return@run null
            }
        }
    }

    init {
        (findCachedView(R.id.tv_content) as TextView).setTypeface(
            Typeface.createFromAsset(
                context.assets,
                "dinot-cond.ttf"
            )
        )
        // -1 equals none of CENTER, START or END, so the first changeShape call always gets past
        // its early return.
        gravity = -1
    }

    private fun getTriangleWidth(): Int {
        var width = (findCachedView(R.id.view_triangle_down) as StorageMarkerTriangleView).measuredWidth
        // Falls back to the up pointer when the down one reports zero width.
        if (width == 0) {
            width = (findCachedView(R.id.view_triangle_up) as StorageMarkerTriangleView).measuredWidth
        }
        return width
    }

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // Only candle entries set the text, as close-open followed by GB; any other entry keeps
        // the previous text.
        if (e is CandleEntry) {
            (findCachedView(R.id.tv_content) as TextView).text = "${e.close}-${e.open}GB"
        }
        // The base call measures and lays out the marker, so the text must be set first for the
        // size to match it.
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Default placement is centred horizontally and resting fully above the point.
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset = getOffset()
        val mChartWidth = chartView.width.toFloat()
        val mWidth = width.toFloat()
        val mHeight = height.toFloat()
        val triangleWidth = (getTriangleWidth() / 2).toFloat()
        val widthHalf = mWidth / 2
        var up = true
        var gravity = Gravity.CENTER
        // There is no room above the point, so the bubble drops below it with y 0 and shows the
        // upward pointer.
        if (posY < mHeight) {
            up = true
            offset.y = 0f
        } else {
            up = false
            offset.y = -mHeight
        }

        // Example with width 200, chart width 1000 and pointer width 20 (half 10): posX 950
        // exceeds 900, giving x -190, and posX 50 gives -10, so the bubble stays inside the chart;
        // anything between gives -100.
        if (posX > mChartWidth - widthHalf) {
            gravity = Gravity.END
            offset.x = -mWidth + triangleWidth
        } else if (posX < widthHalf) {
            gravity = Gravity.START
            offset.x = -triangleWidth
        } else {
            offset.x = -widthHalf
        }
        changeShape(up, gravity)
        return offset
    }

    private fun changeShape(isUp: Boolean, gravity: Int) {
        // Skips all view changes when both side and alignment are unchanged.
        if (this.isUp == isUp && this.gravity == gravity) {
            return
        }
        this.isUp = isUp
        this.gravity = gravity
        Log.i(TAG, "changeShape isUp=$isUp gravity=$gravity")
        if (isUp) {
            (findCachedView(R.id.lly_down) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.lly_up) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.lly_up) as LinearLayout).gravity = gravity
            (findCachedView(R.id.view_triangle_up) as StorageMarkerTriangleView).setShape(
                when (gravity) {
                    Gravity.CENTER -> StorageMarkerTriangleView.TRIANGLE_NORMAL
                    Gravity.START -> StorageMarkerTriangleView.TRIANGLE_LEFT
                    else -> StorageMarkerTriangleView.TRIANGLE_RIGHT
                }
            )
        } else {
            (findCachedView(R.id.lly_up) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.lly_down) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.lly_down) as LinearLayout).gravity = gravity
            (findCachedView(R.id.view_triangle_down) as StorageMarkerTriangleView).setShape(
                when (gravity) {
                    Gravity.CENTER -> StorageMarkerTriangleView.TRIANGLE_UPSIDE_DOWN_NORMAL
                    // At START both the up and down shapes fill the right half of the pointer
                    // view; at END they fill the left half.
                    Gravity.START -> StorageMarkerTriangleView.TRIANGLE_UPSIDE_DOWN_RIGHT
                    else -> StorageMarkerTriangleView.TRIANGLE_UPSIDE_DOWN_LEFT
                }
            )
        }
    }

    companion object {
        private val TAG = StorageLineMarkerView::class.java.simpleName
    }
}
