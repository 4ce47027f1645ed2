/*
 * Maps index values 0 to 11 to labels 1 to 12, so 0 shows 1 and 11 shows 12; any other value gets
 * an empty label.
 */
package com.pelrivik.android.keepfile.widget.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class YearXAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return if (value.toInt() !in 0..11) "" else "${value.toInt() + 1}"
    }
}
