/*
 * Runs periodic background jobs, each driven by a one-shot alarm that reschedules itself.
 * onReceive dispatches on the intent action, runs that job, then schedules the next alarm for the
 * same action, so each job's chain goes on only as long as its broadcasts arrive. All alarms go
 * through scheduleAlarm with request code 0, so the PendingIntents differ only by action string.
 * Delays are hours or days normally, and seconds or a minute when TestConstants is enabled. Jobs
 * keep their state in preferences through SPHelper and start scans or cleans through
 * TrashCleanGlobalManager.
 */
package com.cylerix.android.keepclean.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.cylerix.android.keepclean.constants.TestConstants
import com.cylerix.android.keepclean.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepclean.ui.clean.TrashCleanKeepConfig
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.LogUtil
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.UserHelper
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.keepfile.uitls.PendingIntentCompat
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AlarmReceiver : BroadcastReceiver() {

    /**
     * RAM usage percentage above which checkRamAndRom logs: 80 normally, 50 when TestConstants is
     * enabled.
     */
    private val ramThreshold: Int = if (TestConstants.isEnabled()) 50 else 80
    /**
     * Overwritten on every broadcast with the context passed to onReceive.
     */
    private var context: Context? = null

    /**
     * Cancels the alarm for action, which only finds the alarm if the PendingIntent matches the
     * scheduled one by action and request code 0. Any failure is printed and swallowed.
     */
    private fun cancelAlarm(context: Context?, action: String) {
        try {
            // Falls back to the application context when no context is passed.
            val ctx = context ?: BaseApp.getInstance().application
            val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(action)
            val operation = PendingIntent.getBroadcast(
                ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(operation)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Sets a one-shot RTC alarm at triggerAtMillis for action, using the most precise API the
     * device version allows; any exception is swallowed silently.
     */
    private fun scheduleAlarm(context: Context?, triggerAtMillis: Long, action: String) {
        try {
            val ctx = context ?: BaseApp.getInstance().application
            val alarmService = ctx.getSystemService(Context.ALARM_SERVICE)
            val alarmManager: AlarmManager? = if (alarmService is AlarmManager) {
                alarmService
            } else {
                null
            }
            val intent = Intent(action)
            // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the same action, so
            // scheduling again replaces the earlier alarm instead of adding a second one.
            val pending = PendingIntent.getBroadcast(
                ctx, 0, intent,
                PendingIntentCompat.defaultFlags() or PendingIntent.FLAG_UPDATE_CURRENT
            )
            if (alarmManager == null) {
                return
            }

            when {
                // Before KitKat, set fires exactly; from KitKat, set may be batched, so setExact
                // is used below M.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ->
                    alarmManager.set(AlarmManager.RTC, triggerAtMillis, pending)

                Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                    alarmManager.setExact(AlarmManager.RTC, triggerAtMillis, pending)
                }

                // From M, setExactAndAllowWhileIdle fires during idle too. From S, if
                // canScheduleExactAlarms is false, an inexact alarm is set instead.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms() -> {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC,
                        triggerAtMillis,
                        pending
                    )
                }

                else -> alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, triggerAtMillis, pending)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Each register method uses the same pattern: a delay from now, shorter when TestConstants is
     * enabled, passed to scheduleAlarm with that job's own action.
     */
    private fun registerUpdateAlarm(context: Context?) {
        var delay = TimeUnit.HOURS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        LogUtil.logDebug("AlarmService", "registerAlarmUpdate,注册下一站心跳广播")
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "UPDATE")
    }

    /**
     * Heartbeat repeats hourly, or every minute when TestConstants is enabled.
     */
    private fun registerHeartbeatAlarm(context: Context?) {
        var delay = TimeUnit.HOURS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.MINUTES.toMillis(1)
        }
        LogUtil.logDebug("AlarmService", "registerAlarmHearBeat,注册下一站心跳广播")
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "HEARTBEAT")
    }

    private fun registerConfigAlarm(context: Context?) {
        var delay = TimeUnit.HOURS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "CONFIG")
    }

    /**
     * Fires daily so oneDayCheckTrash runs about once a day, and that method's own day check
     * blocks a second run on the same day.
     */
    private fun registerNextDayAlarm(context: Context?) {
        var delay = TimeUnit.DAYS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        LogUtil.logDebug("AlarmService", "registerAlarmNextDay,注册下一站心跳广播")
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "ROM_ONE_DAY_REPEAT")
    }

    /**
     * The RAM and storage check repeats every 30 minutes, or every 15 seconds when TestConstants
     * is enabled.
     */
    private fun registerRamRomAlarm(context: Context?) {
        var delay = TimeUnit.MINUTES.toMillis(30)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        LogUtil.logDebug("AlarmService", "registerAlarmRomAndRam,注册下一站心跳广播")
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "RAM_ROM")
    }

    private fun registerAutoSafeAlarm(context: Context?) {
        var delay = TimeUnit.DAYS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "AUTO_SAFE")
    }

    private fun handleConfig() {
    }

    /**
     * Auto clean needs storage permission; without it the clean is skipped.
     */
    private fun canAutoClean(): Boolean {
        if (!PermissionHelper.hasStoragePermission()) {
            return false
        }
        return true
    }

    /**
     * Cleans junk only for members with storage permission who have the auto_junk_file preference
     * on. Each finished clean adds its size to auto_junk_file_size and increments
     * auto_junk_file_day.
     */
    private fun runAutoJunkClean() {
        L.logDebug("TrashUtil-securityScan`")
        if (!UserHelper.isMember()) {
            return
        }
        L.logDebug("TrashUtil-securityScan1")
        if (!this.canAutoClean()) {
            return
        }
        L.logDebug("TrashUtil-securityScan2")
        // Defaults to false, so nothing is cleaned until the preference is written.
        if (SPHelper.getInstance().getBoolean("auto_junk_file", false)) {
            val config = TrashCleanKeepConfig()
            config.enabled = true
            TrashCleanGlobalManager.getInstance()
                .startClean(object : TrashCleanGlobalManager.CleanCallback {

                    override fun onCleaned(size: Long) {
                        L.logDebug("TrashUtil-securityScan3:$size")
                        // Read-modify-write of the running totals: a stored 500 plus a cleaned
                        // size of 200 stores 700, and the day counter goes from 3 to 4.
                        val cleanSize = SPHelper.getInstance().getLong("auto_junk_file_size", 0)
                        SPHelper.getInstance().putLong("auto_junk_file_size", cleanSize + size)
                        val auto_junk_file_day = SPHelper.getInstance().getInt("auto_junk_file_day", 0)
                        SPHelper.getInstance().putInt("auto_junk_file_day", auto_junk_file_day + 1)
                    }

                    override fun onError(t: Throwable) {
                    }

                }, config)
        }
    }

    private fun registerAutoJunkAlarm(context: Context?) {
        var delay = TimeUnit.DAYS.toMillis(1)
        if (TestConstants.isEnabled()) {
            delay = TimeUnit.SECONDS.toMillis(15)
        }
        this.scheduleAlarm(context, System.currentTimeMillis() + delay, "AUTO_JUNK_FILE")
    }

    private fun resetAutoSafe(context: Context?) {
        if (!UserHelper.isMember()) {
            return
        }
        SPHelper.getInstance().getBoolean("auto_safe", false)
    }

    /**
     * A null context throws at the !! before any branch runs. Each branch does its work first and
     * then schedules the next alarm of the same action. An unknown or null action does nothing and
     * schedules nothing, which ends that chain.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        this.context = context!!
        when (intent?.action) {
            "UPDATE" -> {
                this.checkUpdate()
                this.registerUpdateAlarm(context)
            }

            "ROM_ONE_DAY_REPEAT" -> {
                this.oneDayCheckTrash()
                this.registerNextDayAlarm(context)
            }

            "AUTO_JUNK_FILE" -> {
                this.runAutoJunkClean()
                this.registerAutoJunkAlarm(context)
            }

            "HEARTBEAT" -> {
                LogUtil.logDebug("AlarmService", "HeartbeatService，提交example后台")
                RemoteConfigUtils.fetchAndActivate(context)
                this.cancelAlarm(context, "HEARTBEAT")
                this.registerHeartbeatAlarm(context)
            }

            "AUTO_SAFE" -> {
                this.resetAutoSafe(context)
                this.registerAutoSafeAlarm(context)
            }

            "RAM_ROM" -> {
                this.checkRamAndRom()
                this.registerRamRomAlarm(context)
            }

            "CONFIG" -> {
                this.handleConfig()
                this.registerConfigAlarm(context)
            }
        }
    }

    private fun hasPermission(): Boolean {
        return PermissionHelper.hasStoragePermission()
    }

    /**
     * Reads RAM usage as an integer percentage and only logs when it is above ramThreshold; for
     * example, 85 logs against 80. A trash scan starts only with storage permission.
     */
    private fun checkRamAndRom() {
        LogUtil.logDebug("AlarmService", "checkRamAndRom执行")
        val ram = CleanUtils.getInstance().getUsagePercentInt(true)
        if (ram > this.ramThreshold) {
            LogUtil.logDebug("AlarmService", "内存超出阈值")
        }
        if (this.hasPermission()) {
            TrashCleanGlobalManager.getInstance()
                .startScan(true, object : TrashCleanGlobalManager.ScanCallback {
                    override fun onComplete() {
                    }

                    override fun onError(t: Throwable) {
                    }
                })
        }
    }

    private fun checkUpdate() {
        LogUtil.logDebug("AlarmService", "checkUpdate执行")
        val last =
            SPHelper.getInstance().getString("last_check_version_date", "")
        val currentDay = TimeUtil.formatDate(System.currentTimeMillis())

        if (last == currentDay) {

        }
    }

    /**
     * Runs a trash scan at most once per calendar day, and on completion stores
     * TrashCleanGlobalManager's total size through StorageUtil. Today's time is saved before the
     * permission check, so the day counts as done even when no scan starts.
     */
    private fun oneDayCheckTrash() {
        LogUtil.logDebug("AlarmService", "oneDayCheckTrash执行")
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = SPHelper.getInstance().getLong("one_day_check_trash_time", 0)
        val calendarNow = Calendar.getInstance()
        calendarNow.timeInMillis = System.currentTimeMillis()
        // Only DAY_OF_YEAR is compared, so a last run on day 40 of one year also blocks day 40 of
        // the next. The default 0 maps to the epoch's day in the local time zone, so a first run
        // goes ahead unless today has that day number.
        if (calendar[Calendar.DAY_OF_YEAR] != calendarNow[Calendar.DAY_OF_YEAR]) {
            SPHelper.getInstance().putLong("one_day_check_trash_time", calendarNow.timeInMillis)
            if (this.hasPermission()) {
                TrashCleanGlobalManager.getInstance()
                    .startScan(true, object : TrashCleanGlobalManager.ScanCallback {
                        override fun onComplete() {

                            StorageUtil.updateTrashSize(
                                TrashCleanGlobalManager.getInstance()
                                    .totalSize
                            )

                        }

                        override fun onError(t: Throwable) {
                        }
                    })
            }
            LogUtil.logDebug("AlarmService", "今天内没弹过窗，弹窗")
        } else {
            LogUtil.logDebug("AlarmService", "今天内已经弹过窗，不弹窗")
        }
    }

    companion object
}
