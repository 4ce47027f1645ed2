// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the line chart as a fill formatter
// is handed it; the app's fill formatters ignore it.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
