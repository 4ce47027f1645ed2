// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): formats pie values as percents,
// e.g. 12.34f gives "12.3 %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    /**
     * The library looks at the chart only for slice labels, which these charts do not draw.
     */
    public PercentFormatter(PieChart pieChart) {
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
