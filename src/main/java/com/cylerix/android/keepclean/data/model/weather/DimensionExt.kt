package com.cylerix.android.keepclean.data.model.weather

import android.content.res.Resources
import android.util.TypedValue

/**
 * This many dp in pixels, on the screen's density.
 */
val Number.toPx: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
