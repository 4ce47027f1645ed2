/*
 * Reads screen metrics from the system resources, so sizes cover the whole display and ignore any
 * app-level resource override, and uses them to convert dp to pixels.
 */
package com.jalvator.ads.ad.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕显示相关信息
 *
 */

public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }


    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int dpToPx(float dpValue) {
        DisplayMetrics dm = getDisplayMetrics();
        // applyDimension multiplies by the density and the cast truncates: 10 dp at density 2.75
        // gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);
    }
}
