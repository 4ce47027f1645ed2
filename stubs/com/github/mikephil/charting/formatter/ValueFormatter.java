// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): turns axis values into label
// text. The app's x-axis formatters override getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /**
     * Label for a value on an axis; by default the value as text.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
