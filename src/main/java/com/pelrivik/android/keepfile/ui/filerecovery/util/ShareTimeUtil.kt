/*
 * Turns a duration in seconds into a colon-separated clock string such as "01:02:05".
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util

class ShareTimeUtil {
    companion object {
        //将秒转换成时间格式
        fun formatDuration(duration: Long): String? {
            // Splits seconds into days, hours, minutes and seconds by successive division. 90061
            // gives 1, 1, 1, 1 and "01:01:01:01", while 3725 gives 1 hour, 2 minutes, 5 seconds
            // and "01:02:05".
            var remaining = duration
            var day: Long = remaining / (24 * 60 * 60)
            remaining -= day * 24 * 60 * 60
            val hour: Long = remaining / (60 * 60)
            remaining -= hour * (60 * 60)
            val minute: Long = remaining / 60
            remaining -= minute * (60 * 1L)
            val second: Long = remaining / 1
            // When days, hours, minutes and seconds are all zero, such as for 0, "0:01" is returned
            // instead of "00:00".
            if (minute == 0L && second == 0L && hour == 0L && day == 0L) {
                return "0:01"
            }
            val sb = StringBuffer()
            if (day in 1..9) {
                sb.append("0$day" + ":")
            } else if (day >= 10) {
                sb.append(day.toString() + ":")
            }
            // Hours are left out only when days and hours are both zero, so 59 gives "00:59",
            // while 86400 gives "01:00:00:00" because a day forces the "00" hour field.
            if (hour in 1..9 || (hour == 0L && day > 0L)) {
                sb.append("0$hour" + ":")
            } else if (hour >= 10) {
                sb.append(hour.toString() + ":")
            }
            if (minute in 1..9) {
                sb.append("0$minute" + ":")
            } else if (minute >= 10) {
                sb.append(minute.toString() + ":")
            } else {
                sb.append("00:")
            }
            // Values of 10 or more are printed unpadded. A negative input matches none of the
            // positive ranges, so its parts fall to the zero branches; -5 gives "00:00".
            if (second in 1..9) {
                sb.append("0$second")
            } else if (second >= 10) {
                sb.append(second.toString())
            } else {
                sb.append("00")
            }
            return sb.toString()
        }
    }
}
