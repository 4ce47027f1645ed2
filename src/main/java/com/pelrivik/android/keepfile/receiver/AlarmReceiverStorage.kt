/*
 * Records storage on a repeating one-minute cycle. Each "ACTION_STORAGE_HOUR_LOG" broadcast lets
 * SpaceModule decide whether to record, then arms an alarm that sends the same broadcast a minute
 * later, so the chain goes on only while every broadcast arrives and rearms it. The first
 * broadcast must come from outside this class; KeepAliveService sends one when it is created.
 */
package com.pelrivik.android.keepfile.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.cylerix.android.keepclean.util.LogUtil
import com.pelrivik.android.keepfile.module.SpaceModule
import com.pelrivik.android.keepfile.uitls.PendingIntentCompat
import java.util.concurrent.TimeUnit

class AlarmReceiverStorage : BroadcastReceiver() {
    private fun scheduleNextAlarm(context: Context) {
        try {
            val delay = TimeUnit.MINUTES.toMillis(1)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // The package restriction keeps the broadcast inside this app, and its action is the
            // one onReceive handles.
            val intent = Intent("ACTION_STORAGE_HOUR_LOG").setPackage(context.packageName)
            LogUtil.logDebug(className, "registerNextTime")
            // With request code 0 and FLAG_UPDATE_CURRENT every call gets the same PendingIntent,
            // so arming again replaces the pending alarm instead of adding another.
            val pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentCompat.defaultFlags())
            // For example, a wall clock of 10:00:00.000 gives a trigger at 10:01:00.000. RTC uses
            // wall-clock time and does not wake the device.
            val nextTriggerAt = System.currentTimeMillis() + delay
            if (alarmManager != null) {
                // Below API 19 set is used; on 19 to 22 setExact; from 23
                // setExactAndAllowWhileIdle, which also fires in Doze. From API 31 it needs
                // exact-alarm permission, and without it no alarm is armed and the cycle stops.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC, nextTriggerAt, pi)
                } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC, nextTriggerAt, pi)
                } else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, nextTriggerAt, pi)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.logDebug(className, "onReceive调用")
        when (intent.action) {
            "ACTION_STORAGE_HOUR_LOG" -> {
                if (SpaceModule().shouldRecordStorage()) {
                    SpaceModule().recordStorage()
                }
                // The alarm is rearmed whether or not anything was recorded.
                scheduleNextAlarm(context)
            }
            else -> Unit
        }
    }

    companion object {
        private val className = AlarmReceiverStorage::class.java.simpleName
    }
}
