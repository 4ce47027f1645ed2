/*
 * Tooltip for a highlighted point on a storage line chart, made of a value bubble with point views
 * and a triangle pointer. refreshContent sets the text, then getOffsetForDrawingAtPoint places the
 * bubble above or below the entry from the point position and half the point view's measured
 * height. changeShape shows the matching layout and pointer shape, and it does nothing when the
 * choice equals the stored isUp and gravity.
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
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class StorageLineMarkerView @JvmOverloads constructor(context: Context) :
    MarkerView(context, R.layout.layout_chart_storage_line_marker) {

    private var isUp = false
    private var gravity = 0
    /**
     * Only non-null lookups are cached, so a missing id is searched again each time.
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
            Typeface.createFromAsset(context.assets, "dinot-cond.ttf")
        )
        // -1 matches none of CENTER, START or END, so the first changeShape call always applies
        // its layout.
        gravity = -1
    }

    private fun getPointHeight(): Int {
        // Uses the down point view's height, or the up one's when that reads zero.
        var pointHeight = findCachedView(R.id.tv_point_down)!!.measuredHeight
        if (pointHeight == 0) {
            pointHeight = findCachedView(R.id.tv_point_up)!!.measuredHeight
        }
        return pointHeight
    }

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        (findCachedView(R.id.tv_content) as TextView).text = "${e.y}GB"
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Default placement is centred horizontally, with the bottom edge half a point height
        // below the entry.
        return MPPointF((-(width / 2)).toFloat(), (-height + getPointHeight() / 2).toFloat())
    }

    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset = getOffset()
        val mChartWidth = chartView.width.toFloat()
        val mWidth = width.toFloat()
        val mHeight = height.toFloat()
        val pointHeight = (getPointHeight() / 2).toFloat()
        val widthHalf = mWidth / 2

        var up = true
        var gravity = Gravity.CENTER
        // Example with height 100 and point height 20 (half 10): posY 50 is under 90, so y is -10
        // and the bubble hangs below; posY 200 gives y -90, so the bubble sits above with its
        // bottom 10 past the entry.
        if (posY < mHeight - pointHeight) {
            up = true
            offset.y = -pointHeight

        } else {
            up = false
            offset.y = -(mHeight - pointHeight)
        }

        // Horizontal alignment reuses half the point height: with width 200 and chart width 1000,
        // posX 950 gives x -190, posX 50 gives -10, and anything between gives -100.
        if (posX > mChartWidth - widthHalf) {
            gravity = Gravity.END
            offset.x = -mWidth + pointHeight
        } else if (posX < widthHalf) {
            gravity = Gravity.START
            offset.x = -pointHeight
        } else {
            offset.x = -widthHalf
        }
        changeShape(up, gravity)
        return offset
    }

    private fun changeShape(isUp: Boolean, gravity: Int) {
        // Nothing changes when side and alignment match the last call.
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
