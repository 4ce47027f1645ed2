/*
 * Pairs an optional current weather entry with an integer timezone.
 */
package com.cylerix.android.keepclean.data.model.weather

data class WeatherCurrentRsp(
        val current:WeatherInfo?,val timezone:Int
)
