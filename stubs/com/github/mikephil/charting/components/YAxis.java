// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): a left or right y axis of a
// chart, with the colour of its zero line.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    private final AxisDependency mAxisDependency;
    private int mZeroLineColor = Color.GRAY;

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public int getZeroLineColor() {
        return mZeroLineColor;
    }

    public void setZeroLineColor(int color) {
        mZeroLineColor = color;
    }
}
