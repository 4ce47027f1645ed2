// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): told which entry a chart
// highlighted. The library's onNothingSelected is left out: the app's listener does not implement it.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);
}
