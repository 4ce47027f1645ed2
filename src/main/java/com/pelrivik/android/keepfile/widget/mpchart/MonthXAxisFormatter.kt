/*
 * Labels month values from minMonth to maxMonth inclusive as the year prefix, a dot and the
 * two-digit month, so prefix 7 and value 3.9 give 7.03. Values outside that range get an empty
 * label, so no text is drawn for them.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class MonthXAxisFormatter(private val yearPrefix: Int, private val minMonth: Int, private val maxMonth: Int): ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return if (value.toInt() in minMonth..maxMonth){
            "$yearPrefix.${padTwoDigits(value.toInt())}"
        }else{
            ""
        }
    }

    private fun padTwoDigits(value: Int): String {
        return if (value in 0..9) {
            "0$value"
        } else {
            value.toString()
        }
    }

}
