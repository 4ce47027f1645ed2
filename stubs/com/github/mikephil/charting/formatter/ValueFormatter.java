// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): turns axis and data values into
// label text. The app's x-axis formatters override getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /**
     * Label for a value on an axis; by default the same text as getFormattedValue.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
