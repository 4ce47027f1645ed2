// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the slices of a pie chart with
// the gap between slices and the selection shift the app gives them.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace = 0f;
    private float mShift = 18f;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Gap between slices, kept within 0..20 as in the library.
     */
    public void setSliceSpace(float spaceDp) {
        if (spaceDp > 20f) {
            spaceDp = 20f;
        }
        if (spaceDp < 0f) {
            spaceDp = 0f;
        }
        mSliceSpace = spaceDp;
    }

    /**
     * How far a selected slice moves out of the pie.
     */
    public void setSelectionShift(float shift) {
        mShift = shift;
    }

    public float getSelectionShift() {
        return mShift;
    }
}
