/*
 * Decides whether and when to show a weather notification, fetches or reuses cached weather data,
 * and builds and posts either a today-weather or a multi-day forecast notification. weatherPush
 * runs the gates and picks a path by time of day: todayWeatherPush or futureWeatherPush, then
 * handleTodayWeather or handleFutureWeather, then showTodayWeather or showFutureWeather. The show
 * methods hand off to NotificationPostTool.postNotify, and the post methods build RemoteViews and
 * call postNotification. Preference keys such as last_weather_data_fetch_time,
 * last_weather_push_show_time, last_weather_push_show_date, last_future_weather_push_show_date,
 * KEY_LAST_WEATHER_PUSH_SHOW and LAST_FETCH_WEATHER_DATA carry state between calls. These keys
 * throttle fetching, limit pushes per day and compare the current weather with the last one
 * pushed.
 */
package com.cylerix.android.keepclean.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.cylerix.android.keepclean.data.model.weather.DateUtils
import com.cylerix.android.keepclean.data.model.weather.WeatherInfo
import com.cylerix.android.keepclean.notification.newui.BasePushActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepclean.util.formatIntTemperature
import com.cylerix.android.keepclean.util.getTemperatureUnit
import com.cylerix.android.keepclean.weather.LocationHelper
import com.cylerix.android.keepclean.weather.WeatherHelper
import com.cylerix.android.keepclean.weather.WeatherPushActivity
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.syvitia.common.MLog
import com.syvitia.libs.base.utils.GsonUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.SPHelperKt
import com.pelrivik.android.keepfile.FileApplication
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stateless apart from job and the preferences, so every entry point re-reads its throttling state
 * from SPHelper on each call.
 */
object WeatherPushManager {
    /**
     * Holds the most recent delayed show coroutine and is set back to null when that coroutine
     * finishes; launching a new one overwrites the reference without cancelling the previous one.
     */
    var job: Job? = null

    /**
     * Builds the header line from the current clock, for example the morning string plus " 09:15"
     * at 09:15, or the afternoon string plus " 14:05" at 14:05.
     */
    val greetingTime: String
        get() {
            // A new formatter is made on each read, so no SimpleDateFormat instance is shared
            // between threads; it uses the default locale.
            val dateFormat = SimpleDateFormat("HH:mm")
            val c = Calendar.getInstance()
            // Calendar.AM_PM splits the day at noon, so 12:00 to 23:59 all count as afternoon.
            return if (c.get(Calendar.AM_PM) == Calendar.AM) {
                BaseApp.instance.application.getString(R.string.AutoClean_Morning) + " " + dateFormat.format(Date())
            } else {
                // 下午等于1
                BaseApp.instance.application.getString(R.string.AutoClean_Afternoon) + " " + dateFormat.format(Date())
            }
        }

    /**
     * Network fetches are throttled to at most one per three times Constants.expireMillis; between
     * fetches the callers fall back to the cached LAST_FETCH_WEATHER_DATA.
     */
    private fun canFetchWeatherData(): Boolean {
        val expireHours = Constants.expireMillis
        val curtime = System.currentTimeMillis()
        // Defaults to 0 when no fetch has ever been stored, so the first call always allows a
        // fetch.
        val lastTime = SPHelper.instance.getLong("last_weather_data_fetch_time", 0)
        L.logError("weatherPush >> lastTime:${lastTime}")

        // Inclusive bound: exactly three intervals after the last fetch already counts as expired.
        return curtime - lastTime >= expireHours * 3
    }

    /**
     * Debug entry point that skips the switch, screen and time-of-day gates in weatherPush and
     * passes test = true with empty callbacks. The fetch throttle and the show-interval gate in
     * handleTodayWeather still apply.
     */
    fun testTodayWeatherPush() {
        // Runs on an unscoped IO coroutine, so nothing cancels it if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            todayWeatherPush(true, false, onShowFail = {

            },
                onShowSuccess = {

                })
        }
    }

    /**
     * Forecast counterpart of testTodayWeatherPush; test = true only skips the once-per-day
     * forecast check in handleFutureWeather.
     */
    fun testfutureWeatherPush() {
        CoroutineScope(Dispatchers.IO).launch {
            futureWeatherPush(true, false, onShowFail = {

            }, onShowSuccess = {

            })
        }
    }

    /**
     * Gets today's weather either from a fresh request, when the fetch throttle allows one, or
     * from the cached fetch, and then passes it to handleTodayWeather. If the cache is absent or
     * unreadable, neither callback is invoked.
     */
    private suspend fun todayWeatherPush(
        test: Boolean,
        isNext: Boolean,
        onShowFail: () -> Unit,
        onShowSuccess: (() -> Unit)?
    ) {
        L.logError("weatherPush >>  getCurWeatherFromNet")
        // The fresh and cached branches are exclusive: within the throttle window nothing is
        // requested, even if the cache turns out to be empty.
        if (canFetchWeatherData()) {
            // The fetch time and the cache are written inside the callback before
            // handleTodayWeather runs, so a later call inside the window finds the new cache.
            WeatherHelper.requestWeatherNow { _, weatherInfo, todayList, foreList ->
                MLog.info("weatherPush >>  7点-18点期间 todayWeatherPush")

                // 存上次获取天气数据时间
                SPHelper.instance.putLong("last_weather_data_fetch_time", System.currentTimeMillis())
                // 保存天气数据
                val weatherFetchData = WeatherFetchData()
                // Only the current conditions and the forecast list are cached; the today list is
                // not kept.
                weatherFetchData.weatherInfo = weatherInfo
                weatherFetchData.weatherList = foreList
                // The else branch reads this key back with Gson as a WeatherFetchData, so whatever
                // putObject writes here has to stay readable by that parse.
                SPHelperKt.putObject("LAST_FETCH_WEATHER_DATA", weatherFetchData)

                // 处理当前天气
                handleTodayWeather(
                    test,
                    weatherInfo = weatherInfo,
                    isNext,
                    onShowFail,
                    onShowSuccess,
                )
            }
        } else {
            // A missing or malformed cache ends up as null through the catch or the safe calls
            // below, and the method then returns silently.
            val weatherFetchData = SPHelper.instance.getString("LAST_FETCH_WEATHER_DATA", "")
            val weatherFetchDataCache: WeatherFetchData? = try {
                GsonUtils.gson.fromJson(weatherFetchData, WeatherFetchData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // 处理当前天气
            weatherFetchDataCache?.weatherInfo?.let {
                // Runs only when the cache holds non-null weatherInfo; a cache that has only a
                // forecast list is ignored on this path.
                handleTodayWeather(
                    test,
                    weatherInfo = it,
                    isNext,
                    onShowFail,
                    onShowSuccess,
                )
            }
        }
    }

    /**
     * Same fetch-or-cache flow as todayWeatherPush, but the whole WeatherFetchData goes to
     * handleFutureWeather, because it needs the forecast list as well as today's conditions.
     */
    private suspend fun futureWeatherPush(
        test: Boolean,
        isNext: Boolean,
        onShowFail: () -> Unit,
        onShowSuccess: (() -> Unit)?
    ) {
        L.logError("weatherPush >>  18点-24点期间 futureWeatherPush")

        // Shares last_weather_data_fetch_time with todayWeatherPush, so a fetch by either path
        // throttles both.
        if (canFetchWeatherData()) {
            WeatherHelper.requestWeatherNow { _, weatherInfo, todayList, foreList ->

                // 存上次获取天气数据时间
                SPHelper.instance.putLong("last_weather_data_fetch_time", System.currentTimeMillis())
                // 保存天气数据
                val weatherFetchData = WeatherFetchData()
                weatherFetchData.weatherInfo = weatherInfo
                weatherFetchData.weatherList = foreList
                SPHelperKt.putObject("LAST_FETCH_WEATHER_DATA", weatherFetchData)

                // The freshly built object is passed directly rather than read back from
                // preferences.
                handleFutureWeather(
                    test,
                    weatherFetchData,
                    isNext,
                    onShowFail,
                    onShowSuccess,
                )
            }
        } else {
            // Reads the same cache written by either push path.
            val weatherFetchData = SPHelper.instance.getString("LAST_FETCH_WEATHER_DATA", "")
            val weatherFetchDataCache: WeatherFetchData? = try {
                GsonUtils.gson.fromJson(weatherFetchData, WeatherFetchData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            weatherFetchDataCache?.let {
                // The object is passed even when both of its fields are null; handleFutureWeather
                // then shows nothing and calls no callback.
                handleFutureWeather(
                    test,
                    weatherFetchDataCache,
                    isNext,
                    onShowFail,
                    onShowSuccess,
                )
            }
        }
    }

    /**
     * Entry point that returns false, after calling onShowFail, when a synchronous gate fails.
     * Returning true only means the asynchronous time-of-day check was started, and onShowFail or
     * onShowSuccess may still be called later from that coroutine.
     */
    fun weatherPush(isNext: Boolean,
                    onShowFail: () -> Unit,
                    onShowSuccess: (() -> Unit)?): Boolean {
        // The switch defaults to on when it has never been stored.
        val weatherOn = SPHelper.instance.getBoolean("SHOW_WEATHER_NOTIFICATION", true)
        // 如果没开国家开关
        if (!weatherOn) {
            L.logError("weatherPush >> 没开国家开关")
            onShowFail()
            return false
        }
        // All three conditions must hold to continue: the screen is on, FileApplication.appState
        // equals 1, and this is not a cold start.
        if (!ScreenOnReceiver.isScreenOn || FileApplication.appState != 1 || FileApplication.isColdStart) {
            L.logError("weatherPush >>  ScreenOnReceiver.isScreenOn=${ScreenOnReceiver.isScreenOn}  canFetchWeatherData()=${canFetchWeatherData()} 间隔1小时时间未到")
            onShowFail()
            return false
        }
        L.logError("weatherPush >>  start")
        // Fire-and-forget IO coroutine; the Boolean result is returned before any fetch or
        // time-window decision happens.
        CoroutineScope(Dispatchers.IO).launch {
            // The bounds are compared as seconds of the day: 25200 is 7 × 3600 and 61200 is 17 ×
            // 3600. For example, 09:30 gives 34200 and takes the today path, 20:00 gives 72000 and
            // takes the forecast path, and 03:00 gives 10800, which matches neither branch and
            // falls through to onShowFail.
            val todayOverTimeS = DateUtils.getTodayOverTimeS()
            // 如果当前时间 7点-16点59 分
            if (todayOverTimeS < 61200 && todayOverTimeS >= 25200) {
                L.logError("weatherPush >>  7点-17点期间")
                todayWeatherPush(false, isNext, onShowFail, onShowSuccess)
                return@launch
            }
            // 如果当前时间 17点-23点59 分
            if (todayOverTimeS >= 61200 && todayOverTimeS < 86400) {
                L.logError("weatherPush >>  17点-24点期间")
                futureWeatherPush(false, isNext, onShowFail, onShowSuccess)
                return@launch
            }
            // 除了以上两个时间段不弹天气推送
            onShowFail()
        }
        // Reaching this line says nothing about whether a notification will actually appear.
        return true
    }

    /**
     * Applies the show-interval and once-per-day rules for today's weather, then launches the show
     * on the main thread. When the interval since the last weather push is too short, it returns
     * without calling either callback.
     */
    private fun handleTodayWeather(
        test: Boolean,
        weatherInfo: WeatherInfo,
        isNext: Boolean,
        onShowFail: () -> Unit,
        onShowSuccess: (() -> Unit)?
    ) {
        // last_weather_push_show_time is written by postWeatherNotification and showFutureWeather,
        // so a forecast push also blocks a today push for three times Constants.expireMillis, and
        // the reverse is true as well.
        if (System.currentTimeMillis() - SPHelper.instance.getLong("last_weather_push_show_time", 0) < Constants.expireMillis * 3) {
            return
        }

        // 当天展示过天气时，只有异常天气且跟上次不一样才展示
        if (DateUtils.getDate(System.currentTimeMillis()) == SPHelper.instance.getString("last_weather_push_show_date", "")) {
            // This branch is reached only if a weather push was already shown today.
            // last_weather_push_show_date is written by both show methods, so a forecast shown
            // earlier today also sends a today push down this path.
            val lastWeatherInfo = SPHelper.instance.getString("KEY_LAST_WEATHER_PUSH_SHOW", "")
            val lastWeatherInfoCache: WeatherInfo? = try {
                GsonUtils.gson.fromJson(lastWeatherInfo, WeatherInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            MLog.info("weatherPush >>  7点-18点期间 todayWeatherPush 定时刷新 curType${weatherInfo.weather?.main}   lastType=${lastWeatherInfoCache?.weather?.main}")

            // 如果定时刷新当前天气不为异常天气或者和上次相同不推送（测试时总是推送）
            if (test || (weatherInfo.isAbnormalWeather() && weatherInfo.weather?.main != lastWeatherInfoCache?.weather?.main)) {
                // Repeats on the same day are allowed only for abnormal weather whose main type
                // differs from the last pushed one. For example, if rain was already pushed today,
                // a second rain reading is refused but a change to a different abnormal type is
                // shown.
                MLog.info("weatherPush >>  7点-18点期间 todayWeatherPush 异常天气，且跟上次不一样")
                // MainScope runs the show on the main thread; the coroutine is not tied to any
                // lifecycle.
                job = MainScope().launch {
                    if (isNext) {
                        // For a follow-up push (isNext), the show waits 5 × 60 × 1000 = 300000 ms,
                        // which is five minutes.
                        delay(5 * 60 * 1000)
                    }
                    showTodayWeather(weatherInfo)
                    onShowSuccess?.invoke()
                    job = null
                }
            } else {
                onShowFail()
            }
        } else {
            MLog.info("weatherPush >>  7点-18点期间 todayWeatherPush 首次push main=${weatherInfo.weather?.main}  description=${weatherInfo.weather?.description}")
            // First push of the day: no abnormal-weather or change check applies, only the
            // interval gate above.
            job = MainScope().launch {
                if (isNext) {
                    delay(5 * 60 * 1000)
                }
                showTodayWeather(weatherInfo)
                onShowSuccess?.invoke()
                job = null
            }
        }
    }

    /**
     * The from tag chooses between the warning and plain today variants, and it is used both for
     * tracking and as the notification type and showTag.
     */
    fun showTodayWeather(weatherInfo: WeatherInfo) {
        val from = if (weatherInfo.isAbnormalWeather()) {
            "weather_warm"
        } else {
            "weather_today"
        }
        // Passes two lambdas to NotificationPostTool.postNotify: one posts the system notification
        // and the other starts WeatherPushActivity in today mode. The shown code does not decide
        // which of the two runs.
        NotificationPostTool.postNotify(1108, {
            // Without notification permission, nothing is recorded or posted, so the show date is
            // not updated and a later call still counts as the first push of the day.
            if (!PermissionsHelper.isNotificationEnabled(BaseApp.instance.application)) {
                //用户未开启通知权限
                TrackEvent.trackPushFailNoPermission()
                L.logDebug("未开启通知使用权限, 不弹")
                return@postNotify
            }
            // The show is tracked before posting; postWeatherNotification swallows any exception,
            // so a tracked show may still not appear.
            TrackEvent.trackPushShow(from)
            // 当天展示过天气 用于判断是否当天展示过天气
            SPHelper.instance.putString("last_weather_push_show_date", DateUtils.getDate(System.currentTimeMillis()))
            // Writes last_weather_push_show_time and KEY_LAST_WEATHER_PUSH_SHOW; the date key was
            // already written just above.
            postWeatherNotification(weatherInfo, from)
        },
            {
                // startActivity is called on the application context, so any flag needed to start
                // an activity from a non-activity context has to be set by
                // WeatherPushActivity.createIntent.
                val intent =
                    WeatherPushActivity.createIntent(true, from)
                BaseApp
                    .instance
                    .application
                    .applicationContext
                    .startActivity(intent)
            }, showTag = from)
    }

    /**
     * Forecast counterpart of showTodayWeather with the fixed tag weather_tomorrow; the activity
     * lambda starts WeatherPushActivity in forecast mode.
     */
    fun showFutureWeather(weatherInfo: WeatherInfo, weatherList: List<WeatherInfo>) {
        val from = "weather_tomorrow"
        NotificationPostTool.postNotify(1108, {
            if (!PermissionsHelper.isNotificationEnabled(BaseApp.instance.application)) {
                //用户未开启通知权限
                TrackEvent.trackPushFailNoPermission()
                L.logDebug("未开启通知使用权限, 不弹")
                return@postNotify
            }
            TrackEvent.trackPushShow(from)
            // All three throttle keys are written here before the notification is built. If
            // buildFutureNotification later returns null because the list is too short, the push
            // still counts as shown.
            SPHelper.instance.putLong("last_weather_push_show_time", System.currentTimeMillis())
            SPHelper.instance.putString("last_future_weather_push_show_date", DateUtils.getDate(System.currentTimeMillis()))
            SPHelper.instance.putString("last_weather_push_show_date", DateUtils.getDate(System.currentTimeMillis()))
            // Also writes KEY_LAST_WEATHER_PUSH_SHOW with today's conditions, which the next
            // abnormal-weather comparison then uses.
            postFutureNotification(weatherInfo, weatherList, from)
        }, {
            val intent =
                WeatherPushActivity.createIntent(false, from)
            BaseApp
                .instance
                .application
                .applicationContext
                .startActivity(intent)
        }, showTag = from)
    }

    /**
     * Records the push and then posts it. Any Throwable from channel setup, building or posting is
     * caught and dropped, so a failed post leaves the show time and last-weather keys already
     * updated.
     */
    private fun postWeatherNotification(weatherInfo: WeatherInfo, type: String) {
        try {
            val app = BaseApp.instance.application

            // Written before building, so the three-interval gate in the handle methods starts
            // from this moment even if posting fails.
            SPHelper.instance.putLong("last_weather_push_show_time", System.currentTimeMillis())
            // 记录上次推送的天气
            SPHelperKt.putObject("KEY_LAST_WEATHER_PUSH_SHOW", weatherInfo)

            // The channel must exist before posting, because the builder targets weather_channel2.
            createWeatherChannel(app)
            val builder = buildTodayNotification(app.applicationContext, weatherInfo)
            // The type string is passed through as the notification type to MRKT.showNotification.
            postNotification(app, builder, type)
        } catch (e: Throwable) {
            // ignore exception
        }
    }

    /**
     * On Android O and later, removes the old weather_channel id and creates weather_channel2 with
     * high importance, no sound and no vibration. On earlier versions, per-notification settings
     * in the builders take the place of the channel.
     */
    private fun createWeatherChannel(app: Application) {
        val notificationManager = NotificationManagerCompat.from(app)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The number suffix must match the literal weather_channel2 used by both builders and
            // by postNotification; changing it in only one place posts to a channel that does not
            // exist.
            val number = "2"
            val channel2 = NotificationChannel("weather_channel$number", "weather_channel", NotificationManager.IMPORTANCE_HIGH)
            // Deleting the old id here removes that channel and its user settings from the system.
            notificationManager.deleteNotificationChannel("weather_channel")
            // The platform keeps user-changed settings when an existing channel is created again,
            // which is why postNotification re-reads the channel's sound and vibration instead of
            // assuming these values.
            channel2.vibrationPattern = null
            channel2.setSound(
                null,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build(),
            )
            channel2.enableVibration(false)
            channel2.description = app.getString(R.string.Notification_Catalog_Important_Describe)
            channel2.setShowBadge(true)
            // Creating a channel that already exists leaves the user's importance, sound and
            // vibration choices in place.
            notificationManager.createNotificationChannel(channel2)
        }
    }

    /**
     * Posts only when notifications are enabled. On Android O and later, for a high or max
     * importance channel, it plays the default notification ringtone when the channel has no
     * sound, and vibrates for 300 ms when the channel does not vibrate and the remote shake
     * control is not 0.
     */
    private fun postNotification(app: Application, builder: NotificationCompat.Builder, type: String) {
        val number = "2"

        val notificationManager = NotificationManagerCompat.from(app)
        // The screen wake at the end runs whether or not this check passes.
        if (notificationManager.areNotificationsEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A null result, for example when the channel was never created, skips the manual
                // sound and vibration but still posts.
                val notificationChannel: NotificationChannel? = notificationManager.getNotificationChannel("weather_channel$number")
                if (notificationChannel != null) {
                    val importance: Int = notificationChannel.importance
                    L.logInfo("NotifyDispUtils, importance:$importance")
                    // Channels the user has lowered below high importance get neither the manual
                    // ringtone nor the manual vibration.
                    if (importance == NotificationManager.IMPORTANCE_HIGH ||
                        importance == NotificationManager.IMPORTANCE_MAX
                    ) {
                        // A channel created by createWeatherChannel has a null sound, so this
                        // plays unless the user has assigned one.
                        if (notificationChannel.sound == null) {
                            //如果渠道没有设置声音,自己添加
                            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            val r = RingtoneManager.getRingtone(app, uri)
                            r.play()
                        }
                        // Both conditions must hold: the channel does not vibrate on its own, and
                        // the remote configuration value is nonzero.
                        if (!notificationChannel.shouldVibrate() &&
                            RemoteConfigUtils.getPushShakeControl() != 0
                        ) {
                            //如果渠道没有设置震动,自己添加
                            BasePushActivity.vibrate(app, 300)
                        }
                    }
                }
            }
            // The reset is called right before every show; both calls go through MRKT with the
            // fixed id 1108 and RemoteConfigUtils.sameNum.
            MRKT.resetNotifyId()
            MRKT.showNotification(builder, 1108, type, RemoteConfigUtils.sameNum, "weather_channel$number")
        }
        // Called after every post attempt, including when notifications are disabled.
        wakeScreen(app.applicationContext)
    }

    /**
     * Chooses between an abnormal-weather today push and the daily forecast push. When the show
     * interval has not passed, or when today's weather or the forecast list is null, it returns
     * without calling either callback.
     */
    private fun handleFutureWeather(
        test: Boolean,
        weatherFetchData: WeatherFetchData,
        isNext: Boolean,
        onShowFail: () -> Unit,
        onShowSuccess: (() -> Unit)?
    ) {
        // Same shared three-interval gate as in handleTodayWeather.
        if (System.currentTimeMillis() - SPHelper.instance.getLong("last_weather_push_show_time", 0) < Constants.expireMillis * 3) {
            return
        }

        // The last pushed weather may come from either kind of push, because both post methods
        // write this key.
        val lastWeatherInfo = SPHelper.instance.getString("KEY_LAST_WEATHER_PUSH_SHOW", "")
        val lastWeatherInfoCache: WeatherInfo? = try {
            GsonUtils.gson.fromJson(lastWeatherInfo, WeatherInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        // Both fields may be null when they come from an older or partial cache; the checks below
        // guard each use.
        val todayWeather = weatherFetchData.weatherInfo
        val foreCastList = weatherFetchData.weatherList

        // 18-24点期间异常天气且跟上次不一样，推送今日天气
        if (todayWeather != null && todayWeather.isAbnormalWeather() && todayWeather.weather?.main != lastWeatherInfoCache?.weather?.main) {
            // Abnormal weather that differs from the last pushed type takes priority over the
            // forecast, even when a forecast was already shown today, and test mode does not
            // change this branch.
            MLog.info("weatherPush >>  18点-24点期间 todayWeatherPush 异常天气，且跟上次不一样")
            job = MainScope().launch {
                if (isNext) {
                    delay(5 * 60 * 1000)
                }
                showTodayWeather(todayWeather)
                onShowSuccess?.invoke()
                job = null
            }
            // Only a today push is launched on this path, so last_future_weather_push_show_date is
            // not set and a forecast can still follow later the same day.
            return
        }

        // 当天已展示过未来天气则不再展示
        if (!test && DateUtils.getDate(System.currentTimeMillis()) == SPHelper.instance.getString("last_future_weather_push_show_date", "")) {
            // Without test mode, at most one forecast push per calendar day, going by the string
            // from DateUtils.getDate.
            onShowFail()
            return
        }

        // Both today's weather and the list are needed; the list length is not checked here, only
        // in buildFutureNotification.
        todayWeather?.let { todayW ->
            foreCastList?.let {
                MLog.info("weatherPush >>  18点-24点期间 futureWeatherPush 首次push  main=${todayW.weather?.main}  description=${todayW.weather?.description}  futureWeather size =${it.size}")
                job = MainScope().launch {
                    if (isNext) {
                        delay(5 * 60 * 1000)
                    }
                    showFutureWeather(todayW, it)
                    onShowSuccess?.invoke()
                    job = null
                }
            }
        }
    }

    /**
     * Records the last weather before building, so a list shorter than five still updates
     * KEY_LAST_WEATHER_PUSH_SHOW but posts nothing.
     */
    private fun postFutureNotification(weatherInfo: WeatherInfo, futureList: List<WeatherInfo>, type: String) {
        // 写入上次的天气对象
        SPHelperKt.putObject("KEY_LAST_WEATHER_PUSH_SHOW", weatherInfo)

        val application = BaseApp.instance.application
        // Unlike postWeatherNotification, nothing here is wrapped in a try, so exceptions reach
        // the caller of the postNotify lambda.
        createWeatherChannel(application)
        val builder = buildFutureNotification(application, weatherInfo, futureList)
        // A null builder means too few forecast entries; in that case postNotification and its
        // screen wake are skipped.
        builder?.let { notiBuilder ->
            postNotification(application, notiBuilder, type)
        }
    }

    /**
     * Briefly turns the screen on when ScreenOnReceiver reports it is off; it does nothing when
     * the screen is already on. Errors are logged and swallowed.
     */
    fun wakeScreen(context: Context) {
        try {
            // weatherPush already requires the screen to be on, so this mainly matters for pushes
            // delayed by five minutes, during which the screen may have turned off.
            if (!ScreenOnReceiver.isScreenOn) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and
                // ON_AFTER_RELEASE keeps it on for a short time after release; the tag is the
                // context's class name.
                val wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        or PowerManager.FULL_WAKE_LOCK
                        or PowerManager.ACQUIRE_CAUSES_WAKEUP
                        or PowerManager.ON_AFTER_RELEASE, context.javaClass.name)
                L.logError("PushNotifyTask 点亮屏幕")
                // The lock is acquired with a 100 ms timeout and released at once, so it is never
                // held past this call.
                wl.acquire(100)
                wl.release()
            }
        } catch (e: Throwable) {
            L.logError("PushNotifyTask 点亮屏幕 err:" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Builds up to three RemoteViews with the same content: an expanded view, a collapsed view,
     * and on Android 12 and later a compact view. It wires them into a builder on weather_channel2
     * together with delete and tap intents.
     */
    fun buildTodayNotification(context: Context, weather: WeatherInfo): NotificationCompat.Builder {
        // The full layout is used for the collapsed view only on Android Q and later on non-Xiaomi
        // devices; other devices get the _64 variant.
        val collapsedLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.isXiaomi()) {
            R.layout.layout_weather_present_notification
        } else {
            R.layout.layout_weather_present_notification_64
        }

        // The city is read once and shared by all views, so they always agree.
        val lastCity = LocationHelper.getLastCity()
        // The expanded view always uses the full layout, whatever collapsedLayout resolved to.
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_weather_present_notification)
        // 定位
        remoteViews.setTextViewText(R.id.tv_location, lastCity)
        remoteViews.setTextViewText(R.id.tv_time, greetingTime)
        remoteViews.setTextViewText(R.id.tv_weather_desc, weather.weather?.description ?: "")
        remoteViews.setTextViewText(R.id.tv_weather_detail, weather.main?.getRangTempDes() ?: "")
        // 温度
        val temperature = weather.main?.temp ?: 0.0F
        // toInt truncates toward zero, so a temperature of 23.7 shows as 23 and −3.6 shows as −3;
        // a missing temperature shows as 0.
        val formatIntTemperature = formatIntTemperature(temperature.toInt(), context)
        remoteViews.setTextViewText(R.id.tv_temperature, formatIntTemperature)
        remoteViews.setTextViewText(R.id.unit, getTemperatureUnit(context))

        remoteViews.setImageViewResource(R.id.img_temperature, weather.getResId())
        if (weather.isAbnormalWeather()) {
            remoteViews.setViewVisibility(R.id.iv_warn, View.VISIBLE)
        }

        // Same content as the expanded view, in the device-dependent collapsed layout.
        val remoteViews2 = RemoteViews(context.packageName, collapsedLayout)
        // 定位
        remoteViews2.setTextViewText(R.id.tv_location, lastCity)
        remoteViews2.setTextViewText(R.id.tv_time, greetingTime)
        remoteViews2.setTextViewText(R.id.tv_weather_desc, weather.weather?.description ?: "")
        remoteViews2.setTextViewText(R.id.tv_weather_detail, weather.main?.getRangTempDes() ?: "")
        // 温度
        val temperature2 = weather.main?.temp ?: 0.0F
        val formatIntTemperature2 = formatIntTemperature(temperature2.toInt(), context)
        remoteViews2.setTextViewText(R.id.tv_temperature, formatIntTemperature2)
        remoteViews2.setTextViewText(R.id.unit, getTemperatureUnit(context))

        remoteViews2.setImageViewResource(R.id.img_temperature, weather.getResId())
        if (weather.isAbnormalWeather()) {
            remoteViews2.setViewVisibility(R.id.iv_warn, View.VISIBLE)
        }

        // Stays null below Android 12, and that selects the else branch when the views are
        // attached.
        var remoteView48: RemoteViews? = null
        // The compact layout has no time field, so the greeting is not set on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // android system version >= 12
            remoteView48 = RemoteViews(context.packageName, R.layout.layout_weather_present_notification_48)
            // 定位
            remoteView48.setTextViewText(R.id.tv_location, lastCity)
            remoteView48.setTextViewText(R.id.tv_weather_desc, weather.weather?.description ?: "")
            remoteView48.setTextViewText(R.id.tv_weather_detail, weather.main?.getRangTempDes() ?: "")
            // 温度
            val temperature = weather.main?.temp ?: 0.0F
            val formatIntTemperature = formatIntTemperature(temperature.toInt(), context)
            remoteView48.setTextViewText(R.id.tv_temperature, formatIntTemperature)
            remoteView48.setTextViewText(R.id.unit, getTemperatureUnit(context))

            remoteView48.setImageViewResource(R.id.img_temperature, weather.getResId())
            if (weather.isAbnormalWeather()) {
                remoteView48.setViewVisibility(R.id.iv_warn, View.VISIBLE)
            }
        }
        // When enabled, title and content text colors from NotificationCompatColor are applied to
        // the chosen view ids; otherwise the layouts keep their own colors.
        if (NotificationCompatColor.isEnabled()) {
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.unit)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_weather_detail)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.unit)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_location)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_time)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_weather_desc)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_weather_detail)

            remoteView48?.let {
                NotificationCompatColor.from(context).setTitleTextColor(it, R.id.tv_temperature)
                NotificationCompatColor.from(context).setTitleTextColor(it, R.id.unit)
                NotificationCompatColor.from(context).setContentTextColor(it, R.id.tv_weather_detail)
            }
        }
        // The channel id is a literal and must stay equal to the id created in
        // createWeatherChannel.
        val builder = NotificationCompat.Builder(
            context,
            "weather_channel2",
        )
        builder.setSmallIcon(R.mipmap.ic_notice)
        // The current time in the group key puts each post in its own group, so weather posts are
        // not bundled together.
        builder.setGroup("push_" + System.currentTimeMillis())
        // On Android 12 and later, the compact view is used both as the heads-up and the collapsed
        // content, and the full view as the expanded content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && remoteView48 != null) {
            builder.setCustomHeadsUpContentView(remoteView48)
            builder.setCustomContentView(remoteView48)
            builder.setCustomBigContentView(remoteViews)
        } else {
            builder.setCustomContentView(remoteViews2)
            builder.setCustomBigContentView(remoteViews)
        }
        // The dismiss broadcast carries notifyId 1108, the same id used when showing, so the
        // receiver can tell which notification was cleared.
        val deleteIntent = Intent(context, NotificationCleanReceiver::class.java)
        deleteIntent.putExtra("notifyId", 1108)
        // With the same request code and intent target, FLAG_UPDATE_CURRENT replaces the extras of
        // an existing PendingIntent instead of creating a second one.
        val pendingIntentDismiss = PendingIntent.getBroadcast(
            context,
            1108, deleteIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setDeleteIntent(pendingIntentDismiss)
        // The today notification always opens with fromPresent true, so the tap intent carries
        // type 13 and a from of weather_warm or weather_now, depending on the weather.
        builder.setContentIntent(createPushIntent(
            context,
            30005,
            true,
            weather.isAbnormalWeather())
        )
        // 保持优先级最高
        builder.priority = 1000
        builder.setOnlyAlertOnce(false)
        // Below Android O there are no channels, so lights, sound and vibration are set on the
        // builder itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            builder.setSound(BasePushActivity.getResourceUri(context, R.raw.empty_audio))
            // Vibration pattern entries alternate wait and vibrate durations starting with a wait,
            // so every vibrate duration in this pattern is 0 ms.
            val longs = longArrayOf(0, 0, 100, 0, 100)
            builder.setVibrate(longs)
        }
        return builder
    }

    /**
     * Returns null when the forecast list has fewer than five entries. Otherwise it fills the
     * expanded and _64 layouts from indices 1 to 4 of the list, builds a compact view on Android
     * 12 and later, and wires the same intents as the today notification.
     */
    fun buildFutureNotification(context: Context, weather: WeatherInfo, weatherList: List<WeatherInfo>): NotificationCompat.Builder? {
        // Five entries are required because indices 1 through 4 are read below; for example, a
        // list of five fills the present slot from index 1 and the next1 to next3 slots from
        // indices 2 to 4. Index 0 is never shown.
        if (weatherList.size < 5) {
            return null
        }
        val lastCity = LocationHelper.getLastCity()
        // 显示最近四天的天气
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_weather_forecast_notification)
        // 定位
        remoteViews.setTextViewText(R.id.tv_location, lastCity)
        remoteViews.setTextViewText(R.id.tv_time, greetingTime)
        remoteViews.setTextViewText(R.id.tv_weather_desc, weather.weather?.description ?: "")
        remoteViews.setTextViewText(R.id.tv_weather_detail, weather.main?.getRangTempDes() ?: "")
        // 温度
        val temperature = weather.main?.temp ?: 0.0F
        val formatIntTemperature = formatIntTemperature(temperature.toInt(), context)
        remoteViews.setTextViewText(R.id.tv_temperature, formatIntTemperature)
        remoteViews.setTextViewText(R.id.unit, getTemperatureUnit(context))
        remoteViews.setImageViewResource(R.id.img_temperature, weather.getResId())
        if (weather.isAbnormalWeather()) {
            remoteViews.setViewVisibility(R.id.iv_warn, View.VISIBLE)
        }

        // present
        val presentWeather = weatherList[1]
        // showWeekDayResId must be a valid string resource; getString throws if it is not.
        remoteViews.setTextViewText(R.id.tv_present_time, context.getString(presentWeather.showWeekDayResId))
        remoteViews.setImageViewResource(R.id.img_present, presentWeather.getResId())
        remoteViews.setTextViewText(R.id.tv_present_temperature, presentWeather.getTempStr())
        // next1
        val next1 = weatherList[2]
        remoteViews.setTextViewText(R.id.tv_time_next1, context.getString(next1.showWeekDayResId))
        remoteViews.setImageViewResource(R.id.img_next1, next1.getResId())
        remoteViews.setTextViewText(R.id.tv_next1_temperature, next1.getTempStr())
        // next2
        val next2 = weatherList[3]
        remoteViews.setTextViewText(R.id.tv_time_next2, context.getString(next2.showWeekDayResId))
        remoteViews.setImageViewResource(R.id.img_next2, next2.getResId())
        remoteViews.setTextViewText(R.id.tv_next2_temperature, next2.getTempStr())
        // next3
        val next3 = weatherList[4]
        remoteViews.setTextViewText(R.id.tv_time_next3, context.getString(next3.showWeekDayResId))
        remoteViews.setImageViewResource(R.id.img_next3, next3.getResId())
        remoteViews.setTextViewText(R.id.tv_next3_temperature, next3.getTempStr())


        // The _64 variant shows separate max and min temperatures per day, while the expanded
        // layout uses a single getTempStr value.
        val remoteViews2 = RemoteViews(context.packageName, R.layout.layout_weather_forecast_notification_64)
        // 定位
        remoteViews2.setTextViewText(R.id.tv_location, lastCity)
        val temperature2 = weather.main?.temp ?: 0.0F
        val formatIntTemperature2 = formatIntTemperature(temperature2.toInt(), context)
        remoteViews2.setTextViewText(R.id.tv_temperature, formatIntTemperature2)
        remoteViews2.setTextViewText(R.id.unit, getTemperatureUnit(context))
        remoteViews2.setImageViewResource(R.id.img_temperature, weather.getResId())
        if (weather.isAbnormalWeather()) {
            remoteViews2.setViewVisibility(R.id.iv_warn, View.VISIBLE)
        }

        // present
        val presentWeather2 = weatherList[1]
        remoteViews2.setTextViewText(R.id.tv_present_time, context.getString(presentWeather2.showWeekDayResId))
        remoteViews2.setImageViewResource(R.id.img_present, presentWeather2.getResId())
        // The max value goes to the first temperature field and the min value to the field ending
        // in 2.
        remoteViews2.setTextViewText(R.id.tv_present_temperature, presentWeather2.getMaxTempStr())
        remoteViews2.setTextViewText(R.id.tv_present_temperature2, presentWeather2.getMinTempStr())
        // next1
        val next21 = weatherList[2]
        remoteViews2.setTextViewText(R.id.tv_time_next1, context.getString(next21.showWeekDayResId))
        remoteViews2.setImageViewResource(R.id.img_next1, next21.getResId())
        remoteViews2.setTextViewText(R.id.tv_next1_temperature, next21.getMaxTempStr())
        remoteViews2.setTextViewText(R.id.tv_next1_temperature2, next21.getMinTempStr())
        // next2
        val next22 = weatherList[3]
        remoteViews2.setTextViewText(R.id.tv_time_next2, context.getString(next22.showWeekDayResId))
        remoteViews2.setImageViewResource(R.id.img_next2, next22.getResId())
        remoteViews2.setTextViewText(R.id.tv_next2_temperature, next22.getMaxTempStr())
        remoteViews2.setTextViewText(R.id.tv_next2_temperature2, next22.getMinTempStr())
        // next3
        val next23 = weatherList[4]
        remoteViews2.setTextViewText(R.id.tv_time_next3, context.getString(next23.showWeekDayResId))
        remoteViews2.setImageViewResource(R.id.img_next3, next23.getResId())
        remoteViews2.setTextViewText(R.id.tv_next3_temperature, next23.getMaxTempStr())
        remoteViews2.setTextViewText(R.id.tv_next3_temperature2, next23.getMinTempStr())

        // Reuses the today compact layout; the location text is not set on it in this method.
        var remoteView48: RemoteViews? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // android system version >= 12
            remoteView48 = RemoteViews(context.packageName, R.layout.layout_weather_present_notification_48)
            remoteView48.setTextViewText(R.id.tv_weather_desc, weather.weather?.description ?: "")
            remoteView48.setTextViewText(R.id.tv_weather_detail, weather.main?.getRangTempDes() ?: "")
            // 温度
            val temperature = weather.main?.temp ?: 0.0F
            val formatIntTemperature = formatIntTemperature(temperature.toInt(), context)
            remoteView48.setTextViewText(R.id.tv_temperature, formatIntTemperature)
            remoteView48.setTextViewText(R.id.unit, getTemperatureUnit(context))
            remoteView48.setImageViewResource(R.id.img_temperature, weather.getResId())
            if (weather.isAbnormalWeather()) {
                remoteView48.setViewVisibility(R.id.iv_warn, View.VISIBLE)
            }
        }

        // Both the expanded and the _64 view get colors here, because either one can become the
        // collapsed content below.
        if (NotificationCompatColor.isEnabled()) {
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.unit)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_location)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_time)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_weather_desc)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_weather_detail)
            // present
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_present_time)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_time_next1)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_time_next2)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_time_next3)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_present_temperature)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_next1_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_next2_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews2, R.id.tv_next3_temperature)

            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_present_temperature2)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_next1_temperature2)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_next2_temperature2)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews2, R.id.tv_next3_temperature2)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.unit)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_location)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_time)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_weather_desc)
            NotificationCompatColor.from(context).setContentTextColor(remoteViews, R.id.tv_weather_detail)
            // present
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_present_time)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_time_next1)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_time_next2)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_time_next3)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_present_temperature)

            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_next1_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_next2_temperature)
            NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_next3_temperature)

            remoteView48?.let {
                NotificationCompatColor.from(context).setTitleTextColor(it, R.id.tv_temperature)
                NotificationCompatColor.from(context).setTitleTextColor(it, R.id.unit)
                NotificationCompatColor.from(context).setContentTextColor(it, R.id.tv_weather_detail)
            }
        }
        // Must match the channel created in createWeatherChannel.
        val builder = NotificationCompat.Builder(
            context,
            "weather_channel2",
        )
        builder.setSmallIcon(R.mipmap.ic_notice)
        builder.setGroup("push_" + System.currentTimeMillis())
        // Same Android 12 arrangement as the today notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && remoteView48 != null) {
            builder.setCustomHeadsUpContentView(remoteView48)
            builder.setCustomContentView(remoteView48)
            builder.setCustomBigContentView(remoteViews)
        } else {
            // Below Android 12, the device check chooses the view directly: the full view on Q and
            // later on non-Xiaomi devices, otherwise the _64 view.
            builder.setCustomContentView(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.isXiaomi()) {
                remoteViews
            } else {
                remoteViews2
            })
            builder.setCustomBigContentView(remoteViews)
        }

        // Uses the same dismiss wiring and notifyId as the today notification, so both kinds share
        // one pending broadcast.
        val deleteIntent = Intent(context, NotificationCleanReceiver::class.java)
        deleteIntent.putExtra("notifyId", 1108)
        val pendingIntentDismiss = PendingIntent.getBroadcast(
            context,
            1108, deleteIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setDeleteIntent(pendingIntentDismiss)
        // The forecast tap intent passes fromPresent false, so it carries type 14 and no from
        // extra.
        builder.setContentIntent(createPushIntent(context, 30005, false, false))
        // 保持优先级最高
        builder.priority = 1000
        builder.setOnlyAlertOnce(false)
        // Same pre-O sound and vibration settings as the today notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            builder.setSound(BasePushActivity.getResourceUri(context, R.raw.empty_audio))
            val longs = longArrayOf(0, 0, 100, 0, 100)
            builder.setVibrate(longs)
        }
        return builder
    }

    /**
     * Cache record stored under LAST_FETCH_WEATHER_DATA and restored with Gson; it has mutable
     * nullable fields and a no-argument constructor so the restore can fill it.
     */
    class WeatherFetchData {
        /**
         * Current conditions; used by both the today and the forecast paths.
         */
        var weatherInfo: WeatherInfo? = null
        /**
         * Forecast list as returned by the weather request; buildFutureNotification needs at least
         * five entries.
         */
        var weatherList: List<WeatherInfo>? = null
    }

    /**
     * Builds the tap PendingIntent for NotifySplashActivity. It returns null, after printing the
     * stack trace, if creating the PendingIntent throws; setContentIntent then receives null.
     */
    fun createPushIntent(context: Context, requestCode: Int, fromPresent: Boolean, isAbNormal: Boolean): PendingIntent? {
        val intent = Intent(context, NotifySplashActivity::class.java)
        // type is 13 for today notifications and 14 for forecast notifications.
        intent.putExtra("type", if (fromPresent) 13 else 14)
        if (fromPresent) {
            intent.putExtra("from", if (isAbNormal) "weather_warm" else "weather_now")
        }
        // FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT so the extras of an existing intent
        // with the same request code are replaced while the intent stays immutable.
        return try {
            PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        }
    }

}
