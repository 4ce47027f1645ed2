/*
 * Turns timestamps into day labels and counts calendar days, all through Calendar in the default
 * time zone. formatDateLabel chooses between today, yesterday, "MM-dd" and "yyyy-MM-dd".
 * daysSinceFirstInstall reads a stored value in seconds from NotifyPreferences. daysBetween
 * truncates both dates to local midnight before it compares them.
 */
package com.cylerix.android.keepclean.util

import android.content.Context
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 日期格式化帮助类
 */
class DateUtil {
    companion object {

        /**
         * 从时间戳中获取日期
         */
        fun formatDateLabel(context: Context, timeStamp: Long): String {

            val mCalendar = Calendar.getInstance()
            val nowCalendar = Calendar.getInstance()

            mCalendar.timeInMillis = timeStamp
            nowCalendar.timeInMillis = System.currentTimeMillis()

            val mYear = mCalendar.get(Calendar.YEAR)
            val mDay = mCalendar.get(Calendar.DAY_OF_YEAR)

            val nowYear = nowCalendar.get(Calendar.YEAR)
            val nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR)

            // The yesterday branch also matches when today is January 1 and the stamp falls on the
            // last day of the previous year, whether that year had 365 or 366 days. A future stamp
            // in the current year falls through to "MM-dd".
            if (mYear == nowYear && mDay == nowDay) {
                return context.getString(R.string.filepage_txt_today)
            } else if (mYear == nowYear && mDay == nowDay - 1
                || mYear == nowYear - 1 && nowDay == 1
                && mDay == mCalendar.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                return context.getString(R.string.Yesterday)
            } else if (mYear == nowYear) {
                return SimpleDateFormat("MM-dd").format(Date(timeStamp))
            }
            return SimpleDateFormat("yyyy-MM-dd").format(Date(timeStamp))
        }

        fun daysSinceFirstInstall(): Int {
            // The stored value is multiplied by 1000, so it is kept in seconds and converted here
            // to milliseconds.
            val firstInstallTime = NotifyPreferences.getActiveDayTime(BaseApp.getInstance().application) * 1000
            LogUtil.logInfo("DateUtil", "firstInstallTime为" + Date(firstInstallTime))
            val calendar = Calendar.getInstance()
            calendar.setTime(Date())
            // Measuring to 23:59:59 today means an install made earlier today gives 0 whole days,
            // plus 1 → day 1. An install at 10:00 yesterday is about 38 hours before that point,
            // which gives 1 and returns 2.
            calendar.set(Calendar.HOUR_OF_DAY, 23)
            calendar.set(Calendar.MINUTE, 59)
            calendar.set(Calendar.SECOND, 59)
            val days = ((calendar.timeInMillis - firstInstallTime) / (24 * 60 * 60 * 1000)).toInt()
            return days + 1
        }

        /**
         * 获取两个时间戳之间相差天数
         */
        fun daysBetweenMillis(firstMillis: Long, secondMillis: Long): Int {

            return daysBetween(Date(firstMillis), Date(secondMillis))
        }

        /**
         * 获取两个日期之间相差天数
         * [startDate] 第一个时间
         * [endDate] 第二个时间
         * return 返回两个日期间的时间差
         */

        fun daysBetween(startDate: Date, endDate: Date): Int {
            // Both dates are cut to local midnight, and the difference is rounded, so a 23-hour or
            // 25-hour day around a DST change still counts as one. The result is negative when
            // endDate comes before startDate.
            var cal: Calendar = Calendar.getInstance()
            cal.time = startDate
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)

            val time1 = cal.timeInMillis
            cal = Calendar.getInstance()
            cal.time = endDate
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val time2 = cal.time.time

            val between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24))

            return between_days.toInt()
        }
    }
}
