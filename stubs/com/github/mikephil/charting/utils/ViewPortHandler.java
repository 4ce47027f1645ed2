// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): holds the size a chart draws in.
// The chart sets it when it is laid out; the app sets it itself to draw a pie chart into a bitmap.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float mChartWidth = 0f;
    private float mChartHeight = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }
}
