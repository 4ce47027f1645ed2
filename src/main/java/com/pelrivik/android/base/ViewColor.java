package com.pelrivik.android.base;

import android.content.Context;
import android.content.res.Resources;

public class ViewColor {

    /**
     * Height of the system status bar in pixels, 0 if the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
