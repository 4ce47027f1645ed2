// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the data set type line data is
// built from (LineDataSet is the one the app uses).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
