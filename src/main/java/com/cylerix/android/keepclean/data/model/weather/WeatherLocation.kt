/*
 * Holds a place name with optional coordinates, all mutable after creation.
 */
package com.cylerix.android.keepclean.data.model.weather

data class WeatherLocation(
    var name: String?,
    var lat: Double?,
    var lon: Double?
)
