/*
 * Formats the default time zone's standard UTC offset as signed whole hours, such as "+8", "-5" or
 * "0".
 */
package com.cylerix.android.keepclean.util

import java.util.Calendar
import java.util.Locale

class CleanTimeUtil {

    companion object {

        public fun getTimeZoneOffset(): String {

            val calendar = Calendar.getInstance(Locale.getDefault())

            val zoneOffset = calendar.get(Calendar.ZONE_OFFSET)

            val dstOffset = calendar.get(Calendar.DST_OFFSET)

            // Integer division truncates toward zero, so a +5:30 zone (19800000 ms) gives 5 and
            // yields "+5".
            val tmpOffset = zoneOffset / (60 * 60 * 1000)

            val tmpDstOffset = dstOffset / (60 * 60 * 1000)

           if (tmpOffset > 0) {
                return "+" + tmpOffset
            }
            return "" + tmpOffset
        }
    }
}
