/*
 * Loads and refreshes weather data, caching it in SPHelper as JSON: the current weather, the
 * previous current weather, up to 8 items for today and up to 5 upcoming items. fetchWeather can
 * emit the cached data first with the flag false, then always asks the network.
 * handleWeatherResponse saves the reply and emits it with the flag true, followed by
 * completeEmitter(0); failures end in completeEmitter(-1). requestWeatherNow instead falls back to
 * the cached data on failure and has no completion callback. Every loaded item gets setInfo with
 * the stored timezone offset.
 */
package com.cylerix.android.keepclean.weather

import android.text.TextUtils
import com.cylerix.android.keepclean.data.model.weather.WeatherDetailRsp
import com.cylerix.android.keepclean.data.model.weather.WeatherInfo
import com.cylerix.android.keepclean.data.model.weather.WeatherLocation
import com.google.gson.reflect.TypeToken
import com.syvitia.libs.base.utils.GsonUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.SPHelperKt
import com.pelrivik.android.keepfile.data.DataManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object WeatherHelper {

    /**
     * The offset is written by handleWeatherResponse and read with SPHelper's own default.
     */
    fun getTimezoneOffset(): Int {
        return SPHelper.getInstance().getInt("KEY_WEATHER_CURRENT_TIMEZONE_OFFSET")
    }

    /**
     * An empty or unparsable cache yields null, because the parse error is caught.
     */
    fun getCurrentWeather(): WeatherInfo? {
        var info: WeatherInfo? = null
        try {
            val data = SPHelper.getInstance().getString("KEY_CACHE_WEATHER_CURRENT", "")
            info = GsonUtils.gson.fromJson(data, WeatherInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        info?.setInfo(getTimezoneOffset())
        return info
    }

    /**
     * Holds the current weather as it was before the latest network reply overwrote it.
     */
    fun getLastWeather(): WeatherInfo? {
        var info: WeatherInfo? = null
        try {
            val data = SPHelper.getInstance().getString("KEY_CACHE_WEATHER_LAST", "")
            info = GsonUtils.gson.fromJson(data, WeatherInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        info?.setInfo(getTimezoneOffset())
        return info
    }

    /**
     * Each list is read from a count under the "_array_index" key and entries under the key plus
     * 0, 1 and so on. Empty entries are skipped, and a parse error ends that list while keeping
     * the items read before it. Items are appended to the caller's lists without clearing them,
     * and setInfo then runs on every item in those lists.
     */
    fun getWeatherForcastFromLocal(todayList: ArrayList<WeatherInfo>, nextList: ArrayList<WeatherInfo>) {
        val todayListCache = ArrayList<WeatherInfo>()
        try {
            val size = SPHelper.getInstance().getInt("KEY_CACHE_WEATHER_TODAY" + "_array_index")
            for (i in 0 until size) {
                var curStr = SPHelper.getInstance().getString("KEY_CACHE_WEATHER_TODAY" + i, "")
                if (!TextUtils.isEmpty(curStr)) {
                    val info = GsonUtils.gson.fromJson<WeatherInfo>(curStr, object : TypeToken<WeatherInfo>() {
                    }.getType())
                    todayListCache.add(info)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        todayList.addAll(todayListCache)
        val nextListCache = ArrayList<WeatherInfo>()
        try {
            val size = SPHelper.getInstance().getInt("KEY_CACHE_WEATHER_NEXT" + "_array_index")
            for (i in 0 until size) {
                var curStr = SPHelper.getInstance().getString("KEY_CACHE_WEATHER_NEXT" + i, "")
                if (!TextUtils.isEmpty(curStr)) {
                    val info = GsonUtils.gson.fromJson<WeatherInfo>(curStr, object : TypeToken<WeatherInfo>() {
                    }.getType())
                    nextListCache.add(info)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        nextList.addAll(nextListCache)
        val timezone = getTimezoneOffset()
        for (weatherInfo in todayList) {
            weatherInfo.setInfo(timezone)
        }
        for (weatherInfo in nextList) {
            weatherInfo.setInfo(timezone)
        }
    }

    fun fetchWeather(
        useCache: Boolean,
        updateEmitter: (Boolean, WeatherInfo, List<WeatherInfo>, List<WeatherInfo>) -> Unit,
        completeEmitter: (Int) -> Unit
    ) {
        // Cached data is emitted only when a current entry exists, and the network request follows
        // in every case, so updateEmitter can fire twice.
        if (useCache) {
            var curInfo = getCurrentWeather()
            var todayList = ArrayList<WeatherInfo>()
            var nextList = ArrayList<WeatherInfo>()
            if (curInfo != null) {
                getWeatherForcastFromLocal(todayList, nextList)
                updateEmitter(false, curInfo, todayList, nextList)
            }
        }
        getWeatherForcastFromNet(updateEmitter, completeEmitter)
    }

    fun getWeatherForcastFromNet(
        updateEmitter: (Boolean, WeatherInfo, List<WeatherInfo>, List<WeatherInfo>) -> Unit,
        completeEmitter: (Int) -> Unit
    ) {
        val lastLocation = LocationHelper.getLastLocation()
        // The -1000.0 value from LocationHelper fails the -999 test and gives a null location.
        val location: WeatherLocation? = if (lastLocation.first < -999 || lastLocation.second < -999) null else
            WeatherLocation("", lastLocation.first, lastLocation.second)
        DataManager.getInstance().getWeatherDetail(location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { response ->
                    if (response.code == 0 && response.data != null) {
                        // Requires code 0 and non-null data; anything else counts as a failure.
                        handleWeatherResponse(response.data!!, updateEmitter, completeEmitter)
                    } else {
                        L.logDebug("WeatherHelper", "getWeatherForcastFromNet Fail code != 0")
                        completeEmitter(-1)
                    }
                },
                Consumer { throwable ->
                    L.logDebug("WeatherHelper", "getWeatherForcastFromNet Fail $throwable")
                    completeEmitter(-1)
                }
            )
    }

    private fun handleWeatherResponse(
        data: WeatherDetailRsp,
        updateEmitter: (Boolean, WeatherInfo, List<WeatherInfo>, List<WeatherInfo>) -> Unit,
        completeEmitter: (Int) -> Unit
    ) {
        val weather = data.detail
        val todayList = ArrayList<WeatherInfo>()
        val nextList = ArrayList<WeatherInfo>()
        val location = data.location
        if (location != null) {
            // The city is saved even when no detail arrives, and completeEmitter(0) is reached
            // even without weather or current data.
            SPHelper.getInstance().putString("KEY_LAST_LOCATION_CITY", location.name)
        }
        if (weather != null) {
            L.logError("WeatherHelper", "getWeatherForcastFromNet Suc $weather")
            SPHelper.getInstance().putInt("KEY_WEATHER_CURRENT_TIMEZONE_OFFSET", weather.timezone)
            val lastWeather = getCurrentWeather()
            val currentWeather = weather.current
            if (currentWeather != null) {
                SPHelperKt.putObject("KEY_CACHE_WEATHER_CURRENT", currentWeather)
            }
            if (lastWeather != null) {
                SPHelperKt.putObject("KEY_CACHE_WEATHER_LAST", lastWeather)
            }
            val today = weather.todayList
            if (today != null) {
                todayList.clear()
                // 24 items give 8 and 3 items give 3; with 0 items nothing is saved and the old
                // today cache remains.
                var end = 8.coerceAtMost(today.size)
                if (end > 0) {
                    todayList.addAll(today.subList(0, end))
                    SPHelperKt.putList("KEY_CACHE_WEATHER_TODAY", todayList)
                }
            }
            val next = weather.nextList
            if (next != null) {
                nextList.clear()
                // The current weather takes the first of the five forecast slots
                if (currentWeather != null) {
                    nextList.add(currentWeather)
                    // With current weather and 7 upcoming items this gives 1 + 4 = 5. With no
                    // upcoming items the list holds only the current weather and is emitted but
                    // not saved.
                    val end = 4.coerceAtMost(next.size)
                    if (end > 0) {
                        nextList.addAll(next.subList(0, end))
                        SPHelperKt.putList("KEY_CACHE_WEATHER_NEXT", nextList)
                    }
                } else {
                    val end = 5.coerceAtMost(next.size)
                    if (end > 0) {
                        nextList.addAll(next.subList(0, end))
                        SPHelperKt.putList("KEY_CACHE_WEATHER_NEXT", nextList)
                    }
                }
            }
            // setInfo runs after the lists were saved; the loaders apply it again when reading
            // from the cache.
            for (weatherInfo in todayList) {
                weatherInfo.setInfo(weather.timezone)
            }
            for (weatherInfo in nextList) {
                weatherInfo.setInfo(weather.timezone)
            }
            if (currentWeather != null) {
                // Nothing is emitted without current weather, though completion still follows.
                updateEmitter(true, currentWeather, todayList, nextList)
            }
        }
        completeEmitter(0)
    }

    fun requestWeatherNow(updateEmitter: (Boolean, WeatherInfo, List<WeatherInfo>, List<WeatherInfo>) -> Unit) {
        // The cache is read before the request and serves as the fallback if the request fails.
        val curInfo = getCurrentWeather()
        val todayList = ArrayList<WeatherInfo>()
        val nextList = ArrayList<WeatherInfo>()
        if (curInfo != null) {
            getWeatherForcastFromLocal(todayList, nextList)
        }
        val lastLocation = LocationHelper.getLastLocation()
        val location: WeatherLocation? = if (lastLocation.first < -999 || lastLocation.second < -999) null else
            WeatherLocation("", lastLocation.first, lastLocation.second)
        DataManager.getInstance().getWeatherDetail(location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { response ->
                    if (response.code == 0 && response.data != null) {
                        // An empty completion lambda is passed because this path has no completion
                        // callback.
                        handleWeatherResponse(response.data!!, updateEmitter) {}
                    } else {
                        L.logDebug("WeatherHelper", "getWeatherForcastFromNet Fail code != 0")
                        // Fall back to the cached weather
                        if (curInfo != null) {
                            updateEmitter(true, curInfo, todayList, nextList)
                        }
                    }
                },
                Consumer { throwable ->
                    L.logDebug("WeatherHelper", "getWeatherForcastFromNet Fail $throwable")
                    // A thrown error uses the same cached fallback, and nothing is emitted when
                    // the cache is empty.
                    if (curInfo != null) {
                        updateEmitter(true, curInfo, todayList, nextList)
                    }
                }
            )
    }
}
