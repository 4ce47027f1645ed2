// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the data sets of a candle-stick
// chart.
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData(CandleDataSet... dataSets) {
        super(dataSets);
    }
}
