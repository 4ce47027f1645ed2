package com.pelrivik.android.base.coustom;

import android.content.Context;

/**
 * dp to px conversion with the density of the given context.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel. At density 3, 2 dp gives 6 px.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
