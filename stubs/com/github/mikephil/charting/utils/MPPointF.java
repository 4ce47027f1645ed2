// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the point (x, y) that marker
// views hand back as their drawing offset.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
