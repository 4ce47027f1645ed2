/*
 * Marker for chart points whose offset centres the layout on the highlighted point, so a 40 by 30
 * view is shifted by (-20, -15).
 */
package com.pelrivik.android.keepfile.widget.mpchart

import android.content.Context
import com.cylerix.android.keepfile.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.utils.MPPointF

/**
 * 点 MarkerView
 */
class PointMarkerView(context: Context): MarkerView(context, R.layout.layout_chart_point_marker) {

    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height / 2).toFloat())
    }
}
