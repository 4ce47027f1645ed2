/*
 * Small View extensions: dp to pixels, rounded by adding 0.5 before truncating (1.3 dp at density
 * 3 gives 4 px), and color lookup through ContextCompat.
 */
package com.cylerix.android.keepclean.widget

import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun View.dpToPx(dp: Float) = (context.resources.displayMetrics.density * dp + 0.5).toInt()

@ColorInt
fun View.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(context, colorRes)
}
