// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): what chart data asks of each of
// its data sets (entries, value drawing).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    void setDrawValues(boolean enabled);
}
