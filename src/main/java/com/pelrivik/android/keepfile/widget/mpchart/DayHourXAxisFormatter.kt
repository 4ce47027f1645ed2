/*
 * Labels an axis value as a whole hour, dropping the fraction and padding 0..9 with a zero: 7.8
 * becomes 07:00 and 13 becomes 13:00.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class DayHourXAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return "${padTwoDigits(value.toInt())}:00"
    }

    private fun padTwoDigits(value: Int): String {
        return if (value in 0..9) {
            "0$value"
        } else {
            value.toString()
        }
    }

}
