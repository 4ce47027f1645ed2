/*
 * Reads Firebase Remote Config values, keeps some of them in memory for short windows, and copies
 * others into SPHelper preferences. fetchAndActivate is the entry point. It runs init to register
 * fetch settings and defaults, then starts a fetch. When the fetch succeeds, onFetchComplete
 * re-reads the ad position mode, kf notice type and mr home page, and persists push loading time,
 * charge ad reload and shake control. Getters for the persisted keys read only SPHelper, so they
 * return 0 while nothing has been saved. sameNum, getHomePushTime and getInsertTime share one
 * throttle timestamp, so a call to one can keep the others on their cached values.
 */
package com.pelrivik.android.keepfile.uitls

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.model.AdPositionMode
import org.json.JSONObject

object RemoteConfigUtils {
    private val TAG = RemoteConfigUtils::class.java.simpleName

    /**
     * Set only after init has registered settings and defaults. While it is false, unforced
     * getKfNoticeType and isMrHomePage return hard-coded fallbacks.
     */
    @Volatile
    private var initialized: Boolean = false

    /**
     * Parsed ab_ad_position_mode. getAdPositionMode replaces it on each real read and clears it
     * when parsing fails.
     */
    private var adPositionMode: AdPositionMode? = null
    /**
     * Last read of score_feedback_entry_switch, where 1 means on. It starts at 0, so the switch
     * counts as off until it is read.
     */
    private var scoreFeedbackSwitch: Int = 0

    /**
     * The single timestamp behind isRequestThrottled. sameNum, getHomePushTime and getInsertTime
     * all move it, and 0 means no request yet.
     */
    private var lastRequestTime = 0L

    private var cachedHomePushTime: Long? = null
    private var cachedInsertTime: Int? = null
    private var cachedKfNoticeType: String? = null
    /**
     * Timestamp for isKfCheckThrottled, which guards cachedKfNoticeType.
     */
    private var lastKfCheckTime: Long = 0

    private var cachedMrHomePage: Long? = null
    /**
     * Timestamp for isChargeCheckThrottled, which guards cachedMrHomePage.
     */
    private var lastChargeCheckTime: Long = 0

    private var cachedSameNum: Int? = null

    /**
     * 获取 t_same_num，30 秒内复用上次的结果
     */
    val sameNum: Int
        get() {
            val valueCache = cachedSameNum
            // The null check short-circuits, so the first call reads t_same_num (default 10)
            // without consulting or moving the shared timestamp.
            if (valueCache != null && isRequestThrottled()) {
                return valueCache
            }

            val value = getSameNumConfig()
            cachedSameNum = value
            return value
        }

    /**
     * 是否为快速请求，30 秒内连续请求，判定为快速请求
     */
    fun isRequestThrottled(): Boolean {
        val now = System.currentTimeMillis()
        val delta = now - lastRequestTime
        // A delta of 0 (same millisecond) or a negative delta counts as not throttled. Example:
        // last at 10000 and now 25000 gives 15000, so the call is throttled and the timestamp
        // stays. At 41000 the delta is 31000, so the call refreshes and the timestamp becomes
        // 41000.
        if (delta in 1L until 30000L) {
            return true
        }

        // Only an unthrottled call moves the timestamp, so the 30-second window counts from the
        // last refresh, not from the last call.
        lastRequestTime = now
        return false
    }

    @JvmStatic
    fun getHomePushTime(): Long {
        var homePushTime = cachedHomePushTime
        // The cached value is reused only while isRequestThrottled() returns true.
        if (null == homePushTime || !isRequestThrottled()) {
            homePushTime = getHomePushTimeConfig().toLong()
            cachedHomePushTime = homePushTime
        }

        // The cache holds the unscaled config value and the scaling happens on every call. The
        // default 30 returns 1800.
        return homePushTime * 60
    }

    @JvmStatic
    fun getInsertTime(): Int {
        var insertTime = cachedInsertTime
        // Same reuse rule as getHomePushTime, but the value is returned unscaled, with default 30.
        if (null == insertTime || !isRequestThrottled()) {
            insertTime = getInsertTimeConfig()
            cachedInsertTime = insertTime
        }

        return insertTime
    }


    /**
     * 充电的广告是否开启预缓存
     */
    @JvmStatic
    fun isChargeAdReload(): Boolean {
        // Reads the copy that saveChargeAdReload stored after a fetch, not Remote Config itself.
        // Any value other than 1 means off.
        val chargeAdReload = SPHelper.getInstance().getInt("charge_ad_reload", 0)
        L.logDebug("$TAG init charge ad reload : $chargeAdReload")

        return chargeAdReload == 1
    }

    /**
     * push 的 loading 时长
     */
    @JvmStatic
    fun getPushLoadingTime(): Int {
        // Stored by savePushLoadingTime after a successful fetch.
        return SPHelper.getInstance().getInt("push_loading_time", 0)
    }

    @JvmStatic
    fun isScoreFeedbackSwitchOn(): Boolean {
        // The last read value is reused while isResidentDoubleClick30s returns true. Otherwise
        // score_feedback_entry_switch is re-read and kept.
        if (isResidentDoubleClick30s()) {
            return scoreFeedbackSwitch == 1
        }

        scoreFeedbackSwitch = getScoreFeedbackSwitch()
        return scoreFeedbackSwitch == 1
    }

    /**
     * 推送是否需要检测手机摇一摇
     */
    @JvmStatic
    fun getPushShakeControl(): Int {
        // savePushShakeControl writes here the value of the Remote Config key shake_control, under
        // this different preference key.
        return SPHelper.getInstance().getInt("PUSH_SHAKE_CONTROL", 0)
    }

    /**
     * 获取firabase存储的adPositionModeStr
     */
    private fun getAdPositionModeStr(): String {
        // An empty result stands for an unset or empty key, and getAdPositionMode treats it as no
        // mode.
        return getConfigStringOrDefault("ab_ad_position_mode", "")
    }

    /**
     * 获取home_push_time,默认30
     */
    private fun getHomePushTimeConfig(): Int {
        return getConfigIntOrDefault("home_push_time", 30)
    }

    private fun getInsertTimeConfig(): Int {
        return getConfigIntOrDefault("insert_time", 30)
    }

    /**
     * 充电广告预缓存
     */
    private fun saveChargeAdReload() {
        // Stores 0 when the key is missing or not an integer, so isChargeAdReload then reports
        // off.
        val chargeAdReload = getConfigIntOrDefault("charge_ad_reload", 0)
        L.logDebug("$TAG init charge ad reload : $chargeAdReload")

        val spHelper = SPHelper.getInstance()
        spHelper.putInt("charge_ad_reload", chargeAdReload)
    }

    /**
     * get remote config singleton
     */
    private fun getRemoteConfig(): FirebaseRemoteConfig {
        // If getInstance throws, FirebaseApp.initializeApp is called with the application and
        // getInstance is tried once more; a second failure reaches the caller.
        try {
            return FirebaseRemoteConfig.getInstance()
        } catch (ignore: Throwable) {
            FirebaseApp.initializeApp(BaseApp.getInstance().application)
        }
        return FirebaseRemoteConfig.getInstance()
    }

    /**
     * push的loading的ab实验
     */
    private fun savePushLoadingTime() {
        // A missing or non-integer value is stored as 0.
        val pushLoadingTime = getConfigIntOrDefault("push_loading_time", 0)

        val spHelper = SPHelper.getInstance()
        spHelper.putInt("push_loading_time", pushLoadingTime)
    }

    /**
     * 分数反馈开关是否开启
     */
    private fun getScoreFeedbackSwitch(): Int {
        return getConfigIntOrDefault("score_feedback_entry_switch", 0)
    }

    /**
     * 摇一摇开关保存
     */
    private fun savePushShakeControl() {
        val pushShakeControl = getConfigIntOrDefault("shake_control", 0)
        val spHelper = SPHelper.getInstance()
        spHelper.putInt("PUSH_SHAKE_CONTROL", pushShakeControl)
    }

    /**
     * 1小时内只更新一次
     */
    private fun isChargeCheckThrottled(): Boolean {
        val now = System.currentTimeMillis()
        // Example: after a refresh at time 0, a check at 3599999 ms is throttled and one at
        // 3600000 refreshes. Because the field starts at 0, the first call with a real clock
        // always refreshes.
        if (now - lastChargeCheckTime < 3600 * 1000) {
            // 1 小时内不更新
            return true
        }

        lastChargeCheckTime = now
        return false
    }

    /**
     * 1小时内只更新一次
     */
    private fun isKfCheckThrottled(): Boolean {
        val now = System.currentTimeMillis()
        // Same one-hour rule as isChargeCheckThrottled, with its own timestamp.
        if (now - lastKfCheckTime < 3600 * 1000) {
            // 1 小时内不更新
            return true
        }

        lastKfCheckTime = now
        return false
    }

    private fun getSameNumConfig(): Int {
        return getConfigIntOrDefault("t_same_num", 10)
    }

    /**
     * 从后台获取配置信息
     */
    private fun fetchRemoteConfig() {
        // Calls FirebaseRemoteConfig.getInstance directly, so a missing FirebaseApp throws here
        // and fetchAndActivate handles the retry. The listener runs on completion, whether the
        // fetch succeeded or failed.
        val task = FirebaseRemoteConfig.getInstance().fetchAndActivate()
        task.addOnCompleteListener { task ->
            onFetchComplete(task)
        }
    }

    /**
     * 拉取并激活远程配置
     */
    fun fetchAndActivate(context: Context?) {
        L.logDebug("$TAG fetchAndActivate")
        // When isFastDoubleClick1Min returns true, nothing is initialised or fetched.
        if (isFastDoubleClick1Min()) {
            L.logDebug("$TAG fetchAndActivate - isFastGetAbtest")
            return
        }

        var ctx = context
        if (ctx == null) {
            ctx = BaseApp.getInstance().application
        }

        // Runs before the fetch so that settings and defaults are registered first. After the
        // first success it only repeats Crashlytics.init.
        init(ctx)

        try {
            // On failure, FirebaseApp.initializeApp is called with the context and the request is
            // tried once more; a second failure is only logged.
            fetchRemoteConfig()
        } catch (e: Throwable) {
            L.logDebug("$TAG " + e.message)
            try {
                FirebaseApp.initializeApp(ctx)
                fetchRemoteConfig()
            } catch (e1: Throwable) {
                L.logDebug("$TAG " + e1.message)
            }
        }
    }

    /**
     * 初始化
     */
    private fun init(inputContext: Context?) {
        try {
            L.logDebug("$TAG init")

            var context = inputContext
            if (context == null) {
                context = BaseApp.getInstance().application
            }
            // Runs on every call, before the initialized check.
            Crashlytics.init(context?.applicationContext)

            // The flag is set after the setup below, so a throw during setup is retried by later
            // calls.
            if (initialized) {
                // 已经初始化过
                return
            }

            val config = FirebaseRemoteConfig.getInstance()
            // 12 * 3600 gives a 43200-second minimum fetch interval. A fetch inside that window is
            // served from Remote Config's cached values instead of the backend.
            val settings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(12 * 3600L)
                    .build()

            config.setConfigSettingsAsync(settings)
            // Remote Config returns these values until a fetch delivers others. They match the
            // getters' own fallbacks, for example home_push_time 30 and the same kf_notice_type
            // string as getKfNoticeType.
            val defaultMap = HashMap<String, Any>()
            defaultMap["ab_ad_position_mode"] = ""

            // 插屏预缓存开关
            defaultMap["ab_kc_ad_control"] = 0

            defaultMap["push_permanent_control"] = 0

            // home_push_time控制push相关逻辑的开始时间
            defaultMap["home_push_time"] = 30
            defaultMap["insert_time"] = 30

            // push的loading的触发时间
            defaultMap["push_loading_time"] = 0

            // 充电的广告是否开启预缓存
            defaultMap["charge_ad_reload"] = 0

            // 分数反馈开关
            defaultMap["score_feedback_entry_switch"] = 0

            defaultMap["kf_notice_type"] = "10000000,0"

            defaultMap["kf_time_function"] = -1L

            defaultMap["mr_home_page"] = 1

            defaultMap["shake_control"] = 0

            config.setDefaultsAsync(defaultMap)
            // setConfigSettingsAsync and setDefaultsAsync return tasks that are not awaited, so
            // the flag is set once both calls have been issued.
            initialized = true
        } catch (e: Throwable) {
            e.printStackTrace()
            L.logDebug("$TAG " + e.message)
        }
    }

    fun getConfigString(key: String): String {
        // Throws when Firebase cannot be obtained even after getRemoteConfig's retry. The
        // OrDefault helpers catch that.
        return getRemoteConfig().getString(key)
    }

    private fun getConfigIntOrDefault(key: String, defaultValue: Int): Int {
        var value = defaultValue
        try {
            val valueObj = getConfigString(key)
            // An empty string keeps defaultValue. A non-integer such as "abc" or "1.5" makes toInt
            // throw, the exception is swallowed, and defaultValue is returned.
            if (!valueObj.isNullOrEmpty()) {
                value = valueObj.toInt()
            }
        } catch (ignore: Throwable) {
        }

        L.logDebug("$TAG  $key : $value")
        return value
    }

    private fun getConfigStringOrDefault(key: String, defaultValue: String): String {
        var value = defaultValue
        try {
            val valueObj = getConfigString(key)
            // An empty value or any exception leaves defaultValue.
            if (!valueObj.isNullOrEmpty()) {
                value = valueObj
            }
        } catch (ignore: Throwable) {
        }

        L.logDebug("$TAG  $key : $value")
        return value
    }

    /**
     * 获取本次广告位闭环配置
     */
    @JvmOverloads
    fun getAdPositionMode(): AdPositionMode? {
        val mode = adPositionMode
        // A null cache always triggers a read. An existing one is reused only while
        // isFastDoubleClick5Min returns true.
        if (mode != null && isFastDoubleClick5Min()) {
            return mode
        }

        val adPositionModeStr = getAdPositionModeStr()
        L.logDebug(TAG + " adPositionModeStr:" + adPositionModeStr)

        // Returns null but leaves any previously parsed mode in the cache.
        if (adPositionModeStr.isEmpty()) {
            return null
        }

        try {
            // A new object replaces the cache before parsing. If parsing fails partway, the cache
            // is cleared and null is returned.
            adPositionMode = AdPositionMode()
            adPositionMode!!.config = HashMap()

            // Example: {"id":"a","config":{"x":1,"y":2}} yields id "a" and config {x=1, y=2}. A
            // missing id or config object throws and clears the cache.
            val jsonObject = JSONObject(adPositionModeStr)
            val id = jsonObject.getString("id")
            adPositionMode!!.id = id

            val config = jsonObject.getJSONObject("config")
            val iterator = config.keys()

            while (iterator.hasNext()) {
                val key = iterator.next()
                // getInt throws on a non-integer value, which ends the loop and fails the parse.
                val value = config.getInt(key)

                try {
                    adPositionMode!!.config?.put(key, value)
                } catch (ignore: Throwable) {
                    // ignore
                }
            }
        } catch (e: Throwable) {
            L.logDebug("$TAG adPositionMode:" + e.message)
            adPositionMode = null
        }

        L.logDebug(TAG + " adPositionMode:" + adPositionMode?.toString())
        return adPositionMode
    }

    private fun onFetchComplete(task: Task<*>) {
        if (task.isSuccessful) {
            // For fetchAndActivate, a successful result is a Boolean that is true when newly
            // fetched values were activated.
            val updated = task.result as Boolean?
            L.logDebug("$TAG params updated : $updated")

            // ab_ad_position_mode
            getAdPositionMode()

            // push的loading的触发时间
            savePushLoadingTime()

            // 充电的广告是否开启预缓存
            saveChargeAdReload()

            // Forced calls skip the initialized check and the throttle without moving its
            // timestamp, so their caches take the freshly activated values.
            getKfNoticeType(true)
            isMrHomePage(true)
            savePushShakeControl()
        } else {
            L.logDebug("$TAG params err ")
        }
    }

    @JvmOverloads
    private fun getKfNoticeType(force: Boolean = false): String {
        // Returned when the object is not initialised or when reading the value throws.
        var kfNoticeType = "10000000,0"
        if (!force) {
            if (!initialized) {
                L.logInfo(TAG, "abtest notinited")
                return kfNoticeType
            }

            val value = cachedKfNoticeType
            // The cached string is reused only within an hour of the last unforced refresh.
            if (value != null && isKfCheckThrottled()) {
                return value
            }
        }

        try {
            kfNoticeType = FirebaseRemoteConfig.getInstance().getValue("kf_notice_type").asString()
        } catch (ignore: Throwable) {
        }

        L.logInfo("$TAG kf_notice_type is $kfNoticeType")
        cachedKfNoticeType = kfNoticeType
        return kfNoticeType
    }

    @JvmOverloads
    fun isMrHomePage(force: Boolean = false): Boolean {
        if (!force) {
            if (!initialized) {
                L.logInfo(TAG, "abtest notinited")
                // Before init the answer is true, which matches the registered default
                // mr_home_page = 1.
                return true
            }

            val cachedValue = cachedMrHomePage
            // Shares lastChargeCheckTime through isChargeCheckThrottled. Only a cached 1 counts as
            // true.
            if (cachedValue != null && isChargeCheckThrottled()) {
                return cachedValue == 1L
            }
        }

        var mrHomePage = 1L
        try {
            // asLong throws on a value that cannot be read as a number. The fallback 1 then makes
            // the result true.
            mrHomePage = FirebaseRemoteConfig.getInstance().getValue("mr_home_page").asLong()
        } catch (ignore: Throwable) {
        }

        L.logInfo("$TAG  mr_home_page is $mrHomePage")
        cachedMrHomePage = mrHomePage
        return mrHomePage == 1L
    }
}
