package com.cylerix.android.keepclean.weather

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cylerix.android.keepclean.data.model.weather.DateUtils
import com.cylerix.android.keepclean.data.model.weather.WeatherInfo
import com.cylerix.android.keepclean.weather.widget.DayWeatherView
import com.cylerix.android.keepclean.weather.widget.WeekWeatherView
import com.cylerix.android.keepfile.R

/**
 * Weather detail page: current weather of the last city, the 24-hour chart and the week chart.
 * Shows the cached data at once, then refreshes it through WeatherHelper.requestWeatherNow, again once the
 * device's position is known.
 */
class WeatherDetailActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            activity ?: return
            activity.startActivity(Intent(activity, WeatherDetailActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_detail)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }

        val todayList = ArrayList<WeatherInfo>()
        val nextList = ArrayList<WeatherInfo>()
        val current = WeatherHelper.getCurrentWeather()
        if (current != null) {
            WeatherHelper.getWeatherForcastFromLocal(todayList, nextList)
        }
        showWeather(current, todayList, nextList)
        WeatherHelper.requestWeatherNow { _, info, today, next ->
            if (!isFinishing) {
                showWeather(info, today, next)
            }
        }
        // The device's position, once known, is what the weather is asked for (and kept for the weather push)
        LocationHelper.startPositionUpdates(this) {
            LocationHelper.stopPositionUpdates()
            WeatherHelper.requestWeatherNow { _, info, today, next -> if (!isFinishing) showWeather(info, today, next) }
        }
    }

    override fun onDestroy() {
        LocationHelper.stopPositionUpdates()
        super.onDestroy()
    }

    private fun showWeather(info: WeatherInfo?, todayList: List<WeatherInfo>, nextList: List<WeatherInfo>) {
        findViewById<TextView>(R.id.tv_city).text = LocationHelper.getLastCity()
        findViewById<View>(R.id.tv_weather_empty).visibility = if (info == null) View.VISIBLE else View.GONE
        if (info == null) {
            return
        }
        findViewById<ImageView>(R.id.iv_weather).setImageResource(info.getBigResId())
        findViewById<TextView>(R.id.tv_temperature).text = info.getTempStr()
        findViewById<TextView>(R.id.tv_weather_desc).text = info.weather?.description ?: ""
        findViewById<TextView>(R.id.tv_weather_detail).text = info.main?.getRangTempDes() ?: ""

        val dayView = findViewById<DayWeatherView>(R.id.day_weather_view)
        val weekView = findViewById<WeekWeatherView>(R.id.week_weather_view)
        // Both charts size their columns from the view width, so they are filled after layout.
        dayView.post { dayView.setPoints(todayList) }
        val first = nextList.firstOrNull()
        val firstIsYesterday = first != null &&
                DateUtils.isOneDayDiff(DateUtils.getCurTimeS(), first.dt, first.timezoneOffset)
        weekView.post { weekView.setWeatherData(nextList, firstIsYesterday) }
    }
}
