/*
 * Shows a weather card as a full-screen activity for a pushed weather notification, in today mode
 * (style 1) or tomorrow mode (style 2). createIntent packs the mode and a tag into the intent.
 * onCreate records show times and dates, cancels notification 1108, reads the mode and calls
 * setupContent. setupContent fills the card from WeatherHelper's cached weather and wires the
 * swipe, tap and close actions. Every exit except onPause and a missing forecast goes through
 * close(), which plays the exit animation on layout_bg and then finishes.
 */
package com.cylerix.android.keepclean.weather

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.cylerix.android.keepclean.data.model.weather.DateUtils
import com.cylerix.android.keepclean.data.model.weather.WeatherInfo
import com.cylerix.android.keepclean.data.model.weather.toPx
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.WeatherPushManager
import com.cylerix.android.keepclean.notification.newui.BasePushActivity
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.widget.SwipeBackLayout
import com.cylerix.android.keepclean.util.formatIntTemperature
import com.cylerix.android.keepclean.util.getTemperatureUnit
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import kotlinx.android.synthetic.main.layout_weather__notification_activity.*

class WeatherPushActivity : BasePushActivity() {

    // Read from the intent in onCreate before setupContent runs; every value other than 1 is
    // treated as the tomorrow layout and click type.
    private var style = 1   // 1今天， 2明天
    // Set in setupContent once the current weather loads; the swipe onClick reads it later to add
    // the "from" extra for abnormal weather.
    private var weatherInfo: WeatherInfo? = null
    // Stays null if the layout has no lly_body, and in that case setupContent fills nothing.
    private var bodyView: View? = null


    companion object {
        /**
         * The intent carries style 1 for true and 2 for false; NEW_TASK is needed because the
         * intent is built from the application context rather than from an activity.
         */
        fun createIntent(isTodayWeather: Boolean, tag: String): Intent {
            val activityIntent = Intent(BaseApp.getInstance().application, WeatherPushActivity::class.java)
            activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activityIntent.putExtra("intent_key_style", if (isTodayWeather) 1 else 2)
            activityIntent.putExtra("INTENT_KEY_TAG", tag)
            return activityIntent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        // A missing tag becomes "", which falls into the else branch below and records only the
        // show date.
        val tag = intent.getStringExtra("INTENT_KEY_TAG") ?: ""
        NotificationPostTool.onActivityShown(tag) {
            // Only the tomorrow push stores the exact show time and the future-push date; every
            // tag stores today's date under last_weather_push_show_date.
            if (tag == "weather_tomorrow") {
                SPHelper.getInstance().putLong(
                    "last_weather_push_show_time",
                    System.currentTimeMillis()
                )
                SPHelper.getInstance()
                    .putString(
                        "last_future_weather_push_show_date",
                        DateUtils.getDate(System.currentTimeMillis())
                    )
                SPHelper.getInstance().putString(
                    "last_weather_push_show_date",
                    DateUtils.getDate(System.currentTimeMillis())
                )
            } else {
                SPHelper.getInstance().putString(
                    "last_weather_push_show_date",
                    DateUtils.getDate(System.currentTimeMillis())
                )
            }
        }
        // Clears the matching system notification so it does not stay in the shade while the card
        // is on screen.
        notificationManagerCompat.cancel(1108)
        MRKT.setNotifyId(1108)
        inflateContent(R.layout.layout_weather__notification_activity)
        // Must be read before setupContent, which picks the layout branch, the click type and the
        // shown event from it.
        style = intent.getIntExtra("intent_key_style", 1)
        setupContent {
            hideView(layout_bg, 300L)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back runs close() so the exit animation plays before finish, instead of the default
        // immediate finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground for any reason ends the activity at once, with no exit animation.
        finish()
    }

    // onFinished runs only after all views are filled; if bodyView is missing or no current
    // weather is cached, it is never called.
    fun setupContent(onFinished: () -> Unit) {
        bodyView = findViewById(R.id.lly_body)
        setupWindow()
        layout_bg.setBackgroundResource(R.drawable.bg_c1_16_radius)
        val layoutParams = layout_bg.layoutParams
        // The card is the screen width minus 18f.toPx; for example, a 1080 px wide screen with
        // 18f.toPx being 54 gives 1026 px.
        layoutParams.width = DisplayUtil.getScreenWidth() - 18f.toPx.toInt()
        layout_bg.layoutParams = layoutParams
        val layoutSwipe: SwipeBackLayout? = findViewById(R.id.layout_swipe)
        layoutSwipe?.setSwipeBackListener(object : SwipeBackLayout.SwipeBackListener {
            override fun onSlide(v: Float) {

            }

            // A tap on the card opens NotifySplashActivity with type 13 for today or 14 for
            // tomorrow, then closes this card with its animation.
            override fun onClick() {
                val notificationManagerCompat = NotificationManagerCompat.from(this@WeatherPushActivity)
                notificationManagerCompat.cancel(1108)
                MRKT.setNotifyId(1108)
                val intent = Intent(this@WeatherPushActivity, NotifySplashActivity::class.java)
                intent.putExtra(
                    "type", if (style == 1) 13
                    else 14
                )
                // weatherInfo is null only if the tap comes before setupContent loaded the
                // weather, and in that case the "from" extra is left off.
                if (weatherInfo != null && weatherInfo!!.isAbnormalWeather()) {
                    intent.putExtra("from", "weather_warm")
                }
                intent.putExtra("notifyId", 1108)
                startActivity(intent)
                close()
            }

            override fun onFinish() {
                finish()
            }
        })
        bodyView?.let { body ->
            body.setBackgroundResource(R.drawable.bg_noti_16_radius)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                val notificationManagerCompat = NotificationManagerCompat.from(this@WeatherPushActivity)
                notificationManagerCompat.cancel(1108)
                MRKT.setNotifyId(1108)
                close()
            }
            // Without cached current weather nothing can be shown, so the activity ends without
            // animation and onFinished is skipped.
            val info = WeatherHelper.getCurrentWeather()
            if (info == null) {
                finish()
                return
            }
            weatherInfo = info
            // Events are keyed by what is actually shown, so a today push with abnormal weather is
            // counted as "weather_warm". The null callback means the show-time writes come only
            // from the call in onCreate.
            if (style == 1) {
                if (info.isAbnormalWeather()) {
                    NotificationPostTool.onActivityShown("weather_warm", null)
                } else {
                    NotificationPostTool.onActivityShown("weather_today", null)
                }
            } else {
                NotificationPostTool.onActivityShown("weather_tomorrow", null)
            }
            val city = LocationHelper.getLastCity()
            findViewById<TextView>(R.id.tv_location).text = city
            findViewById<TextView>(R.id.tv_time).text = WeatherPushManager.greetingTime
            findViewById<TextView>(R.id.tv_weather_desc).text = info.weather?.description ?: ""
            findViewById<TextView>(R.id.tv_weather_detail).text = info.main?.getRangTempDes() ?: ""
            // A missing temperature shows as 0, and toInt truncates, so 23.7 becomes 23.
            findViewById<TextView>(R.id.tv_temperature).text =
                formatIntTemperature(info.main?.temp?.toInt() ?: 0, this@WeatherPushActivity)
            findViewById<TextView>(R.id.unit).text = getTemperatureUnit(this@WeatherPushActivity)
            findViewById<ImageView>(R.id.img_temperature).setImageResource(info.getResId())
            // The warning icon follows the same abnormal check that selects the "weather_warm"
            // event and extra.
            findViewById<ImageView>(R.id.iv_warn).visibility = if (info.isAbnormalWeather()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            L.logError("weatherpush cityName=$city")
            if (style == 2) {
                val todayList = ArrayList<WeatherInfo>()
                val nextList = ArrayList<WeatherInfo>()
                // Fills the two lists passed in; only nextList is used here.
                WeatherHelper.getWeatherForcastFromLocal(todayList, nextList)
                // The forecast row needs four entries, one per slot. With three or fewer the row
                // is hidden, and entries past index 3 are ignored.
                if (nextList.size < 4) {
                    findViewById<LinearLayout>(R.id.lly_next).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lly_next).visibility = View.VISIBLE
                    // Index 0 fills the "present" slot and indexes 1 to 3 fill next1 to next3,
                    // each with weekday, icon and temperature text.
                    var dayWeather = nextList[0]
                    findViewById<TextView>(R.id.tv_present_time).text = getString(dayWeather.showWeekDayResId)
                    findViewById<ImageView>(R.id.img_present).setImageResource(dayWeather.getResId())
                    findViewById<TextView>(R.id.tv_present_temperature).text = dayWeather.getTempStr()
                    dayWeather = nextList[1]
                    findViewById<TextView>(R.id.tv_time_next1).text = getString(dayWeather.showWeekDayResId)
                    findViewById<ImageView>(R.id.img_next1).setImageResource(dayWeather.getResId())
                    findViewById<TextView>(R.id.tv_next1_temperature).text = dayWeather.getTempStr()
                    dayWeather = nextList[2]
                    findViewById<TextView>(R.id.tv_time_next2).text = getString(dayWeather.showWeekDayResId)
                    findViewById<ImageView>(R.id.img_next2).setImageResource(dayWeather.getResId())
                    findViewById<TextView>(R.id.tv_next2_temperature).text = dayWeather.getTempStr()
                    dayWeather = nextList[3]
                    findViewById<TextView>(R.id.tv_time_next3).text = getString(dayWeather.showWeekDayResId)
                    findViewById<ImageView>(R.id.img_next3).setImageResource(dayWeather.getResId())
                    findViewById<TextView>(R.id.tv_next3_temperature).text = dayWeather.getTempStr()
                }
                onFinished.invoke()
            } else {
                onFinished.invoke()
            }
        }
    }

    override fun close() {
        // The exit animation runs on layout_bg for 300 ms, and the activity finishes only when it
        // ends, so views stay on screen until then.
        startExitAnimation(layout_bg, 300L, true, object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                finish()
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }
}
