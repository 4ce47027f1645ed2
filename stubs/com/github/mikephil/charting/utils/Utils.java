// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting, JitPack only): the SDK level check the app
// makes before giving a chart fill a drawable.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
