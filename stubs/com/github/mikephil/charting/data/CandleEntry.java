// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): one candle of the storage bar
// charts, keeping its high, low, open and close values.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float mShadowHigh;
    private final float mShadowLow;
    private final float mOpen;
    private final float mClose;

    /**
     * As in the library, the entry's y is the middle of the shadow: (shadowH + shadowL) / 2.
     */
    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
        mOpen = open;
        mClose = close;
    }

    public float getOpen() {
        return mOpen;
    }

    public float getClose() {
        return mClose;
    }
}
