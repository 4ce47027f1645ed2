/*
 * Holds one day of a week chart with a minimum and a maximum temperature. The position, bar,
 * colour and label fields start at zero or empty, and the code that lays out and draws the chart
 * sets them.
 */
package com.cylerix.android.keepclean.weather.widget

import android.graphics.RectF
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.cylerix.android.keepclean.util.formatTemperatureInverse
import com.cylerix.android.keepclean.util.formatTemperatureNumberInverse
import com.pelrivik.android.base.BaseApp

data class WeekWeatherPoint(
    val time: String,
    @param:DrawableRes val weatherRes: Int,
    val weather: String,
    val minTemperature: Float,
    val maxTemperature: Float,
    @param:ColorInt val aqi: Int,
    val wind: Int,
    val windDesc: String
) {

    var chartX: Float = 0f
    /** Left edge of the point's column. */
    var left: Float = 0f
    var chartY: Float = 0f
    var barTop: Float = 0f
    var barBottom: Float = 0f

    @ColorInt
    var barColor: Int = 0

    @ColorInt
    var lineColor: Int = 0
    val rect = RectF()
    var label = ""

    /**
     * Built again on each read, so it follows the app's current temperature formatting. The
     * minimum goes through the number-only formatter and the maximum through the full one, with a
     * slash between them.
     */
    val temperatureRange: String
        get() {
            return "$weather " +
                    "${formatTemperatureNumberInverse(minTemperature.toDouble(), BaseApp.instance.application)}/${formatTemperatureInverse(maxTemperature.toDouble(), BaseApp.instance.application)}"
        }
}
