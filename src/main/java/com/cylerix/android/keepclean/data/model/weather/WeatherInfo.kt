/*
 * Models one weather reading with its condition, temperatures, wind, sun times and timestamp, and
 * turns them into display values. The timestamp dt and the sunrise and sunset fields are in
 * seconds. timezoneOffset is also in seconds and is divided by 3600 into whole hours before most
 * DateUtils calls. setInfo should run first, because it fills the offset and the derived hour and
 * weekday fields. isNight picks between the day and night resources for the icons, the header
 * background and the status bar color.
 */
package com.cylerix.android.keepclean.data.model.weather

import com.cylerix.android.keepclean.util.formatIntTemperature
import com.cylerix.android.keepclean.util.formatIntTemperatureInverse
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import kotlin.math.roundToInt

data class WeatherInfo constructor(
    val weather: WeatherType?,
    val main: WeatherMain?,
    val wind: WeatherWind?,
    val sys: SunSet?,
    val dt: Long = 0,
    var timezoneOffset: Int = 0,
    var showHour: Int = 0,
    var showWeekDayResId: Int = 0
) {
    companion object {
        /**
         * Checked against the lowercased main condition in isAbnormalWeather, so every entry must
         * be lowercase to match.
         */
        val abnormalWeatherType = arrayOf("thunderstorm", "smoke", "haze", "dust", "sand", "ash", "squall", "tornado")
    }

    fun getResId(): Int {
        return weather?.getResId(isNight()) ?: 0
    }

    fun getBigResId(): Int {
        return weather?.getResIdBig(isNight()) ?: 0
    }

    fun getSunRiseTime(): String {
        return if (sys == null) {
            "--"
        } else {
            // Seconds are turned into milliseconds, and integer division drops fractional hours,
            // so an offset of 19800 becomes 5.
            DateUtils.getHourMin(sys.sunrise * 1000, timezoneOffset / 3600) + "-" + DateUtils.getHourMin(sys.sunset * 1000, timezoneOffset / 3600)
        }
    }

    fun getBgHeadResId(): Int {
        return weather?.getBgHeader(isNight()) ?: R.drawable.bg_weather_scattered_cloud
    }

    fun getStatusBarColor(): Int {
        return weather?.getStatusColor(isNight()) ?: R.color.scattered_cloud_top
    }

    fun getTempStr(): String {
        // A null main reads as 0 degrees, and 21.6 rounds to 22 before formatting.
        return formatIntTemperatureInverse((main?.temp ?: 0f).roundToInt(), BaseApp.getInstance().getApplication())
    }


    fun getMaxTempStr(): String {
        return "${formatIntTemperature((main?.tempMax ?: 0f).roundToInt(), BaseApp.getInstance().getApplication())}°"
    }

    fun getMinTempStr(): String {
        return "/${formatIntTemperature((main?.tempMin ?: 0f).roundToInt(), BaseApp.getInstance().getApplication())}°"
    }

    private fun isNight(): Boolean {
        // Without usable sun times, this falls back to an hour-based check on dt. Otherwise dt,
        // sunrise and sunset are all compared in seconds, and the exact sunrise or sunset second
        // counts as day.
        return if (sys == null || sys.sunrise == 0L) {
            DateUtils.isNight(dt * 1000, timezoneOffset / 3600)
        } else {
            dt < sys.sunrise || dt > sys.sunset
        }
    }

    fun isOneDayOffset(l: Long): Boolean {
        // Unlike the other DateUtils calls, this passes the times and the offset in seconds.
        return DateUtils.isOneDayDiff(dt, l, timezoneOffset)
    }

    /**
     * Until this runs, showHour, showWeekDayResId and timezoneOffset stay at 0, and isNight and
     * getSunRiseTime use a zero offset.
     */
    fun setInfo(timezoneOffset: Int) {
        this.timezoneOffset = timezoneOffset
        val offset = timezoneOffset / 3600
        showHour = DateUtils.getHour(dt * 1000, offset)
        showWeekDayResId = DateUtils.getWeekDay(dt * 1000, offset)
    }

    /**
     * 是否是异常天气
     */
    fun isAbnormalWeather(): Boolean {
        weather?:return false
        // A null main gives null, which is not in the array, so the result is false.
        return weather.main?.toLowerCase() in abnormalWeatherType
    }

    // Equality only considers weather, main and dt
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WeatherInfo) return false
        if (weather != other.weather) return false
        if (main != other.main) return false
        return dt == other.dt
    }

    /**
     * Uses the same three fields as equals, so equal readings always hash alike.
     */
    override fun hashCode(): Int {
        var result = weather?.hashCode() ?: 0
        result = 31 * result + (main?.hashCode() ?: 0)
        result = 31 * result + dt.hashCode()
        return result
    }
}
