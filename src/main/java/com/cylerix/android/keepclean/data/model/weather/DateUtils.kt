/*
 * Converts timestamps into date strings, hours, clock times, weekday string resources and day
 * comparisons. Most helpers take a whole-hour GMT offset as an int and build a zone ID from it.
 * isNight builds on getHour. getHour, getHourMin and getTimeStamp catch failures and return a
 * fallback value instead of throwing.
 */
package com.cylerix.android.keepclean.data.model.weather

import android.text.format.DateFormat
import com.cylerix.android.keepfile.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    fun getDate(timeMills: Long): String {
        // Formats in the device default time zone as day-month-year, with a two-digit day and
        // month.
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.timeInMillis = timeMills
        return DateFormat.format("dd-MM-yyyy", calendar).toString()
    }

    /**
     * 获取时间戳在指定时区的小时
     */
    fun getHour(milliSecond: Long, timeZone: Int): Int {
        var hour: Int
        try {
            val simpleDateFormat = SimpleDateFormat("HH")
            // Positive offsets need an explicit plus sign, while negative ones already carry a
            // minus: 8 gives GMT+8:00, -5 gives GMT-5:00 and 0 gives GMT+0:00.
            var zoneOffset = "+$timeZone"
            if (timeZone < 0) {
                zoneOffset = "$timeZone"
            }
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT$zoneOffset:00")
            val formatHour = simpleDateFormat.format(milliSecond)
            hour = Integer.parseInt(formatHour)
        } catch (e:Exception) {
            e.printStackTrace()
            // Any failure during formatting or parsing yields hour 0.
            hour = 0
        }

        return hour
    }

    fun getHourMin(milliSecond: Long, timeZone: Int): String {
        // Returned unchanged when formatting throws.
        var hourMin = "-:-"
        try {
            val simpleDateFormat = SimpleDateFormat("HH:mm")
            var zoneOffset = "+$timeZone"
            if(timeZone<0){
                zoneOffset = "$timeZone"
            }
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT$zoneOffset:00")
            hourMin = simpleDateFormat.format(milliSecond)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hourMin
    }

    fun getTimeStamp(datetime: String?): Long {
        val formats = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Stays 0 when the text does not match the pattern; parsing uses the device default time
        // zone.
        var timeStamp: Long = 0
        try {
            timeStamp = formats.parse(datetime).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeStamp
    }

    /**
     * 获取指定时区下星期几对应的字符串资源 id，超出范围返回 0
     * @param timeMillis 毫秒时间戳
     */
    fun getWeekDay(timeMillis: Long, timeZone: Int): Int {
        val weeks = intArrayOf(R.string.App_Date_Sunday, R.string.App_Date_Monday, R.string.App_Date_Tuesday, R.string.App_Date_Wednesday, R.string.App_Date_Thursday, R.string.App_Date_Friday, R.string.App_Date_Saturday)
        var zoneOffset = "+$timeZone"
        if(timeZone<0){
            zoneOffset = "$timeZone"
        }
        val zone = TimeZone.getTimeZone("GMT$zoneOffset:00")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        // Setting the zone after the instant makes the calendar compute its fields in that zone
        // rather than the device default.
        calendar.timeZone = zone
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // weeks array; Thursday gives 5-1=4.
        val value = calendar.get(Calendar.DAY_OF_WEEK) - 1
        if (value in 0..6) {
            return weeks[value]
        }
        return 0
    }

    /**
     * 获取今天零点到第n秒 表示第几分钟 num=60为零点1分钟
     */
    @JvmStatic
    fun getTodayOverTimeS(): Long {
        val curTimeMills = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        // Formatting to a date-only string and parsing it back drops the time of day, giving
        // today's midnight in the default zone.
        val date = dateFormat.parse(dateFormat.format(curTimeMills))
        // The gap is turned into whole seconds since midnight, so 00:01:00 gives 60.
        return (curTimeMills - date.time) / 1000 % 86400//从零点开始的秒数

    }

    fun getCurTimeS(): Long {
        return System.currentTimeMillis() / 1000
    }

    /**
     * Milliseconds in one day: 86,400,000.
     */
    const val ONE_DAY = 86400 * 1000L
    /**
     * 判断两个时间是否差一天
     */
    fun isOneDayDiff(first: Long, second: Long, timeZone: Int): Boolean {
        // Adds the offset to each value and integer-divides by 86400 to get a day index. It
        // returns true only when first's index is exactly one greater, e.g. 172800 and 86400 with
        // offset 0 give 2-1=1.
        return (first+timeZone)/3600/24 - (second+timeZone)/3600/24 == 1L
    }

    fun isNight(milliSecond: Long, timeZone: Int): Boolean {
        try {
            val hour = getHour(milliSecond, timeZone)
            // Hours 6 through 17 count as day and all others as night, so 18:00 and 05:59 are
            // night; getHour's fallback of 0 also reads as night.
            if (hour in 6..17) {
                return false
            }
            return true
        } catch (e:Exception) {
            e.printStackTrace()
        }

        return false

    }
}
