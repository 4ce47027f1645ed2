package com.pelrivik.android.keepfile.widget.mpchart

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DateFormatSymbols

class WeekXAxisFormatter : ValueFormatter() {
    // Index 1 (Sunday) .. 7 (Saturday), the same numbering as Calendar.DAY_OF_WEEK.
    private val weekdays = DateFormatSymbols.getInstance().shortWeekdays

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        // The x values are days of the week, e.g. 2 gives "Mon". The padding slots 0 and 8 get an
        // empty label.
        val day = value.toInt()
        return if (day in 1..7) weekdays[day] else ""
    }

}
