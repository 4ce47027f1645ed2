/*
 * Weather payload mapped by Gson: the current conditions, a timezone defaulting to 0, and lists
 * read from the today_list and next_list keys.
 */
package com.cylerix.android.keepclean.data.model.weather

import com.google.gson.annotations.SerializedName

data class WeatherDetail(val current: WeatherInfo?, val timezone: Int = 0,
                         @SerializedName("today_list") val todayList: List<WeatherInfo>?,
                         @SerializedName("next_list") val nextList: List<WeatherInfo>?
                         )
