// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the pie chart's percent value
// formatter; the app draws no values (setDrawValues(false)), so it is only handed to the data set.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter extends ValueFormatter {

    /**
     * The library looks at the chart only for slice labels, which these charts do not draw.
     */
    public PercentFormatter(PieChart pieChart) {
    }
}
