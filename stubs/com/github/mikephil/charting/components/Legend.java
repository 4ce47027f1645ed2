// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the chart's legend, which the
// app only switches off.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
