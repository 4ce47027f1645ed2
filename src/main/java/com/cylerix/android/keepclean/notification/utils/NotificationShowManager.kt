package com.cylerix.android.keepclean.notification.utils

import android.app.Notification
import android.content.Context
import com.cylerix.android.keepclean.notification.newui.NotifyCleanOverActivity
import com.cylerix.android.keepclean.notification.newui.NotifyScanOverActivity
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.statistics.UpEventUtil
import java.util.Calendar

/**
 * 弹出通知管理类
 */
object NotificationShowManager {

    /**
     * 每日达到10次之后，将不再弹出通知
     */
    private var dailyShowCount = 0
    /**
     * Only the day of the month is stored and compared, and it is saved under
     * "TIMER_NOTI_SHOW_DATE".
     */
    private var currentDay = 0

    /**
     * Restores today's count from SPHelper, or zeroes both keys when the stored day differs. A
     * failure is printed and leaves the count at 0.
     */
    init {
        try {
            currentDay = Calendar.getInstance().get(Calendar.DATE)
            if (currentDay == SPHelper.getInstance().getInt("TIMER_NOTI_SHOW_DATE")) {
                dailyShowCount = SPHelper.getInstance().getInt("TIMER_NOTI_SHOW_COUNT")
            } else {
                // 第二天
                dailyShowCount = 0
                SPHelper.getInstance().putInt("TIMER_NOTI_SHOW_COUNT", 0)
                SPHelper.getInstance().putInt("TIMER_NOTI_SHOW_DATE", currentDay)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * @return 是否在每日限制以内
     */
    fun isUnderDailyLimit(): Boolean {
        // Rolls the count over when the day has changed since the last check, so this should run
        // before incrementShowCount.
        try {
            val day = Calendar.getInstance().get(Calendar.DATE)
            if (day != currentDay) {
                // The stored count is reset here along with the date. incrementShowCount overwrites it on the next
                // show.
                currentDay = day
                SPHelper.getInstance().putInt("TIMER_NOTI_SHOW_COUNT", 0)
                SPHelper.getInstance().putInt("TIMER_NOTI_SHOW_DATE", currentDay)
                dailyShowCount = 0
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // A count of 9 returns true, and 10 or more returns false.
        return dailyShowCount < 10
    }

    fun incrementShowCount() {
        // Pre-increments, so a count of 3 becomes 4 and 4 is stored; the day is not re-checked
        // here.
        SPHelper.getInstance().putInt("TIMER_NOTI_SHOW_COUNT", ++dailyShowCount)
    }

    fun markShown() {
        buildNotification(true)
        UpEventUtil.noopFlush()
    }

    fun showOverActivity(context: Context, type: Int, data: String?) {
        try {
            // Type 10 shows the clean-over screen. Type 11 shows the scan-over screen, with the
            // "Excellent" variant when data is null and the "Danger" variant otherwise. Any other
            // type does nothing.
            when (type) {
                10 -> NotifyCleanOverActivity.show(context, "JunkFile_Scaned")
                11 -> if (data == null) NotifyScanOverActivity.show(context, "Safe_Scaned_Excellent", 4) else NotifyScanOverActivity.show(context, "Safe_Scaned_Danger", 5)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A launch failure is tracked as a missing-permission push failure.
            com.cylerix.android.keepclean.notification.utils.TrackEvent.trackPushFailNoPermission()
        }
    }

    fun buildNotification(testTime: Boolean): Notification? {
        return null
    }
}
