// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): one pie slice, keeping its value
// (held as the entry's y, as in the library) and label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }
}
