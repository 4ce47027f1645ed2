/*
 * A background service that, when created, registers broadcast receivers, schedules a periodic job
 * and sends the first heartbeat and storage-log broadcasts. Its companion starts the service and
 * forwards start requests for this app's own services. Receivers on the application context are
 * registered once per process through a static flag. The AlarmReceiver belongs to the service
 * instance and is unregistered in onDestroy. Before starting an intent, route and startGuarded
 * require that it resolve to this package and to a class in serviceClassNames, and they check a
 * nested "extra_target_intent" the same way.
 */
package com.pelrivik.android.keepfile.service

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import com.cylerix.android.keepclean.notification.service.InstallService
import com.cylerix.android.keepclean.notification.service.TimeTickerService
import com.cylerix.android.keepclean.notification.service.UnInstallService
import com.cylerix.android.keepclean.notification.receiver.HomeWatcherReceiver
import com.cylerix.android.keepclean.notification.receiver.TimeTickerReceiver
import com.cylerix.android.keepclean.receiver.BatteryReceiver
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.service.AlarmReceiver
import com.jalvator.ads.admanager.log.AdLog
import com.jalvator.ads.optAdApi.OptAdSdk
import com.pelrivik.android.keepfile.receiver.InstallReceiver
import com.pelrivik.android.base.utils.CommonUtil
import kotlin.jvm.JvmStatic

class KeepAliveService : Service() {
    private var alarmReceiver: AlarmReceiver? = null


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The field is set only after registerReceiver succeeds, so onDestroy unregisters only a
     * receiver that was actually registered.
     */
    private fun registerAlarmReceiver() {
        try {
            val alarmReceiver = AlarmReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("HEARTBEAT")
            intentFilter.addAction("CONFIG")
            intentFilter.addAction("AUTO_JUNK_FILE")
            intentFilter.addAction("AUTO_SAFE")
            registerReceiver(alarmReceiver, intentFilter)
            this.alarmReceiver = alarmReceiver
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The intent names the AlarmReceiver class, so the broadcast goes to that component and not to
     * the instance registered in registerAlarmReceiver. A null context sends nothing.
     */
    fun sendAction(context: Context?, action: String) {
        try {
            val intent = Intent(context, AlarmReceiver::class.java)
            intent.action = action
            context?.sendBroadcast(intent)
        } catch (e: Throwable) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerAlarmReceiver()
        // These receivers are on the application context and outlive the service, so a service
        // created again does not register them a second time.
        if (!receiversRegistered) {
            receiversRegistered = true
            AppInstallReceiver.register(applicationContext)
            HomeWatcherReceiver.registerReceiver(applicationContext)
            InstallReceiver.register(applicationContext)
            BatteryReceiver.register(applicationContext)
            applicationContext.registerReceiver(TimeTickerReceiver(), IntentFilter(Intent.ACTION_TIME_TICK))
        }
        (getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(JobInfo.Builder(1, ComponentName(this, JobSchedulerService::class.java))
            .setPeriodic(TimeTickerReceiver.reminderIntervalMs).build())
        // The storage-log broadcast starts the one-minute alarm chain in AlarmReceiverStorage.
        sendAction(this, "HEARTBEAT")
        sendBroadcast(Intent("ACTION_STORAGE_HOUR_LOG").setPackage(packageName))
        ensureRunning()
    }

    /**
     * Only the per-instance receiver is removed. The application-context receivers stay
     * registered.
     */
    override fun onDestroy() {
        alarmReceiver?.let {
            unregisterReceiver(it)
        }

        OptAdSdk.setLogLevel(AdLog.LOG_LEVEL.warning.value)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureRunning()
        // A "router" start carries the real target in "extra_target_intent", and startGuarded
        // checks that target again before starting it.
        intent?.takeIf { it.action == "router" }?.getParcelableExtra<Intent>("extra_target_intent")?.let { startGuarded(this, it) }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        OptAdSdk.setLogLevel(AdLog.LOG_LEVEL.warning.value)
    }

    fun ensureRunning() {
        if (!mRunning) {
            val sdkInt = Build.VERSION.SDK_INT
        }
    }

    companion object {
        private var mRunning = false
        /**
         * Both flags are static, so they hold for the process, not for one service instance.
         */
        private var receiversRegistered = false
        /**
         * This is the allow-list that startGuarded checks target classes against.
         */
        val serviceClassNames: ArrayList<String> = arrayListOf(
            InstallService::class.java.name,
            UnInstallService::class.java.name,
            TimeTickerService::class.java.name,
            KeepAliveService::class.java.name
        )

        /**
         * 获取service是否已经运行
         */
        fun isRunning(): Boolean {
            return mRunning
        }


        /**
         * 启动服务
         */
        fun start(context: Context) {
            // From API 26 the service is bound with BIND_AUTO_CREATE instead of started. The
            // connection callbacks are empty and the binding is never released, so the service
            // stays created while the caller's binding lasts.
            val intent = Intent(context, KeepAliveService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.bindService(intent, object : ServiceConnection {
                    override fun onServiceConnected(name: ComponentName, service: IBinder) {}

                    override fun onServiceDisconnected(name: ComponentName) {}
                }, Context.BIND_AUTO_CREATE)
            } else {
                context.startService(intent)
            }
        }

        fun startGuarded(context: Context, intent: Intent?) {
            try {
                // For an explicit intent, resolveActivity returns the intent's own component, so
                // these values come from the class the intent names.
                val component = intent?.resolveActivity(context.packageManager)
                val targetPackage = component?.packageName
                val targetClass = component?.className

                val rawTarget = intent?.getParcelableExtra<Intent>("extra_target_intent")
                if (rawTarget != null) {
                    val nestedComponent = rawTarget.resolveActivity(context.packageManager)
                    val nestedPackage = nestedComponent?.packageName
                    val nestedClass = nestedComponent?.className
                    // With a nested target, both the outer intent and the nested intent must name
                    // an allow-listed class in this package. Otherwise nothing starts.
                    if (context.packageName == targetPackage && serviceClassNames.contains(targetClass)) {
                        if (context.packageName == nestedPackage && serviceClassNames.contains(nestedClass)) {
                            context.startService(intent)
                        }
                    }
                } else {
                    if (context.packageName == targetPackage && serviceClassNames.contains(targetClass)) {
                        context.startService(intent)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 分发活动请求
         */
        @JvmStatic
        fun route(context: Context, intent: Intent?) {
            intent?.let {
                // For example, on API 26 and later, when KeepAliveService is not running, the
                // target is wrapped in a "router" intent to KeepAliveService. startGuarded checks
                // both levels, and onStartCommand unwraps the inner intent and checks it again. In
                // every other case the target goes straight to startGuarded. A null intent does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !CommonUtil.isServiceRunning(context, KeepAliveService::class.java.name)) {
                    val serviceIntent = Intent(context, KeepAliveService::class.java)
                    serviceIntent.action = "router"
                    serviceIntent.putExtra("extra_target_intent", it)
                    startGuarded(context, serviceIntent)
                } else {
                    startGuarded(context, it)
                }
            }
        }
    }
}
