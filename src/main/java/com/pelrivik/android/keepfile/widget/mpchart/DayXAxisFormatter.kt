/*
 * Labels an axis value counted in seconds as hours and minutes.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class DayXAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val seconds = value.toInt()
        // Leftover seconds are dropped: 3725 gives hh 1 and mi 2, shown as 01:02.
        val mi = seconds % 3600 / 60
        val hh = seconds / 3600
        return "${padTwoDigits(hh)}:${padTwoDigits(mi)}"
    }

    private fun padTwoDigits(value: Int): String {
        return if (value in 0..9) {
            "0$value"
        } else {
            value.toString()
        }
    }

}
