// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the candle-stick chart of the
// storage week, month and year screens; it keeps its CandleData and settings and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;

public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
