// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): gives the y down to which a line
// chart's filled area reaches (the app returns the left axis minimum).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
