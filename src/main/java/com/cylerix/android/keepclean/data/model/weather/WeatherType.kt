package com.cylerix.android.keepclean.data.model.weather

import com.cylerix.android.keepfile.R

/**
 * One "weather" entry of the server: id is the condition code (2xx thunderstorm, 3xx drizzle,
 * 5xx rain, 6xx snow, 7xx mist/haze/dust..., 800 clear, 801 few clouds, 802 scattered clouds,
 * 803/804 broken clouds), main the group name ("Clear"), description the text shown to the user,
 * icon the server's icon code ("01d"). The night flag comes from WeatherInfo, not from the icon.
 */
data class WeatherType(
    val id: Int = 0,
    val main: String?,
    val description: String?,
    val icon: String?
) {

    fun getResId(night: Boolean): Int {
        return when (id) {
            in 200..299 -> R.drawable.ic_weather_thunderstorm
            in 300..599 -> R.drawable.ic_weather_rain
            in 600..699 -> R.drawable.ic_weather_snow
            in 700..799 -> R.drawable.ic_weather_mist
            800 -> if (night) R.drawable.ic_weather_clear_night else R.drawable.ic_weather_clear
            801 -> if (night) R.drawable.ic_weather_few_cloud_night else R.drawable.ic_weather_few_cloud
            803, 804 -> R.drawable.ic_weather_broken_cloud
            else -> R.drawable.ic_weather_scattered_cloud
        }
    }

    fun getResIdBig(night: Boolean): Int {
        return when (id) {
            in 200..299 -> R.drawable.ic_weather_thunderstorm_big
            in 300..599 -> R.drawable.ic_weather_rain_big
            in 600..699 -> R.drawable.ic_weather_snow_big
            in 700..799 -> R.drawable.ic_weather_mist_big
            800 -> if (night) R.drawable.ic_weather_clear_night_big else R.drawable.ic_weather_clear_big
            801 -> if (night) R.drawable.ic_weather_few_cloud_night_big else R.drawable.ic_weather_few_cloud_big
            803, 804 -> R.drawable.ic_weather_broken_cloud_big
            else -> R.drawable.ic_weather_scattered_cloud_big
        }
    }

    /**
     * Header background; clear sky and few clouds share one night background.
     */
    fun getBgHeader(night: Boolean): Int {
        return when (id) {
            in 200..299 -> R.drawable.bg_weather_thunderstorm
            in 300..599 -> R.drawable.bg_weather_rain
            in 600..699 -> R.drawable.bg_weather_snow
            in 700..799 -> R.drawable.bg_weather_mist
            800 -> if (night) R.drawable.bg_weather_night else R.drawable.bg_weather_clear
            801 -> if (night) R.drawable.bg_weather_night else R.drawable.bg_weather_few_cloud
            803, 804 -> R.drawable.bg_weather_broken_cloud
            else -> R.drawable.bg_weather_scattered_cloud
        }
    }

    /**
     * Status bar colour resource: the colour of getBgHeader's background.
     */
    fun getStatusColor(night: Boolean): Int {
        return when (id) {
            in 200..299 -> R.color.thunderstorm_top
            in 300..599 -> R.color.rain_top
            in 600..699 -> R.color.snow_top
            in 700..799 -> R.color.mist_top
            800 -> if (night) R.color.night_top else R.color.clear_top
            801 -> if (night) R.color.night_top else R.color.few_cloud_top
            803, 804 -> R.color.broken_cloud_top
            else -> R.color.scattered_cloud_top
        }
    }
}
