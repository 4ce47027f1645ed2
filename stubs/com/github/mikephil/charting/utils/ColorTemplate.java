// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): turns the "#RRGGBB" strings the
// app uses for pie slices into colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /**
     * "#12DCDC" gives an opaque colour; any alpha digits in the string are dropped, as in the library.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return Color.rgb(r, g, b);
    }
}
