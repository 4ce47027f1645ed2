/*
 * Pairs an optional weather detail with an optional location in one response.
 */
package com.cylerix.android.keepclean.data.model.weather

data class WeatherDetailRsp(
    val detail: WeatherDetail?,
    val location: WeatherLocation?
)
