/*
 * Converts dp to pixels and reports the screen size from the system Resources display metrics,
 * which need no Context.
 */
package com.syvitia.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {

	public static int dpToPx(float dpSize) {
		// The float result is truncated: 1.5 dp at density 3.0 gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize, getDisplayMetrics());
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		return Resources.getSystem().getDisplayMetrics();
	}
}
