/*
 * Holds one weather sample for a chart. The constructor values are fixed data, while the mutable
 * position fields start at zero or empty until a layout step sets them. weatherSummary joins the
 * weather text with the formatted temperature.
 */
package com.cylerix.android.keepclean.weather.widget

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.cylerix.android.keepclean.util.formatTemperatureInverse
import com.pelrivik.android.base.BaseApp

data class DayWeatherPoint(
    val time: String,
    @param:DrawableRes val weatherRes: Int,
    val weather: String,
    val temperature: Int,
    @param:ColorInt val aqi: Int,
    val wind: Int,
    val windDesc: String
) {
    var chartX: Float = 0f
    /** Left edge of the point's column. */
    var startX: Float = 0f
    var chartY: Float = 0f
    var chartBottom: Float = 0f
    var label: String = ""

    val weatherSummary: String
        get() = "$weather ${formatTemperatureInverse(temperature.toDouble(), BaseApp.instance.application)}"
}
