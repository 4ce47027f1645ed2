package com.cylerix.android.keepclean.data.model.weather

import android.content.Context
import com.cylerix.android.keepfile.R

/**
 * The server's "wind" entry: speed, and deg, the direction the wind comes from in degrees
 * (0 north, 90 east).
 */
data class WeatherWind(
    val speed: Float?,
    val deg: Int?
) {
    /**
     * The direction as text, e.g. "South wind" for 180; empty when deg is missing.
     */
    fun getWindDes(context: Context): String {
        deg ?: return ""
        val names = intArrayOf(R.string.wind_north, R.string.wind_northeast, R.string.wind_east, R.string.wind_southeast,
            R.string.wind_south, R.string.wind_southwest, R.string.wind_west, R.string.wind_northwest)
        // Eight 45-degree sectors, each centred on its direction: 338..22 is north.
        val index = Math.floorMod(Math.round(deg / 45f), 8)
        return context.getString(names[index])
    }
}
