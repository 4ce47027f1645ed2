/*
 * Base for ad analytics reports that are turned into Gson JSON objects. Each subclass names its
 * event and builds toJson, and the two subclasses here start from toBaseJson. That way every
 * report carries the event name, timestamp, app key, test flag and the shared strategy, request
 * and location fields before adding its own. applyExtraInfo fills those shared fields from an
 * AdExtraInfo and must run before serialization for its values to appear. addValue decides what is
 * written: null and empty strings are dropped, while numeric defaults such as -1 and 0 are kept.
 */
package com.jalvator.ads.ad.statistics.model.report

import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalvator.ads.ad.data.AdExtraInfo
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr

abstract class AdReport {
    /**
     * 埋点
     */
    abstract val event: AdReportEnum?

    open var strategyId: Long = -1
    open var strategyVersion: Long = -1
    var country: String? = ""
    /**
     * Captured when the report object is built, not when toJson runs.
     */
    open val timestamp: Long = System.currentTimeMillis()

    var requestId: String? = ""
    var isLocal: Int = -1

    /**
     * mcc
     */
    var mcc: Int = 0

    /**
     * mnc
     */
    var mnc: Int = 0

    /**
     * Null input leaves every field unchanged. Otherwise it overwrites country, strategyId,
     * strategyVersion, requestId and isLocal with sourceName, timestamp, expireTime, sourceId and
     * level, in that order.
     */
    fun applyExtraInfo(extraInfo: AdExtraInfo?){
        if(extraInfo==null){
            return
        }
        country = extraInfo.sourceName
        strategyId = extraInfo.timestamp
        strategyVersion = extraInfo.expireTime
        requestId= extraInfo.sourceId
        isLocal=extraInfo.level

    }

    abstract fun toJson(): JsonObject

    open fun toBaseJson(): JsonObject {
        val jsonObject = JsonObject()

        jsonObject.addProperty("event", event?.eventName)
        jsonObject.addProperty("timestamp", timestamp)

        // Gson's addProperty stores a JSON null when the value is null, so ad_app_id (and event)
        // stay present as null if no config exists. pool_test is left out entirely when configBean
        // is null.
        val appKey: String? = OptAdSdkMgr.getInstance().config?.appKey
        jsonObject.addProperty("ad_app_id", appKey)
        OptAdConfigMgr.getInstance().configBean?.let {
            jsonObject.addProperty(
                "pool_test",
                it.testMode
            )
        }
        addValue(jsonObject, "country", country)
        addValue(jsonObject, "strategy_id", strategyId)
        addValue(jsonObject, "strategy_version", strategyVersion)
        addValue(jsonObject, "request_id", requestId)

        addValue(jsonObject, "is_local", isLocal)
        addValue(jsonObject, "mcc", mcc)
        addValue(jsonObject, "mnc", mnc)
        return jsonObject
    }

    /**
     * The same as addValue(jsonObject, key, value), written on the JsonObject. Its JVM name differs
     * because both take the same parameters there.
     */
    @JvmName("addValueOn")
    protected fun JsonObject.addValue(key: String?, value: Any?) {
        addValue(this, key, value)
    }

    /**
     * For example, country "" is skipped, but strategyId -1 is written as -1, because only strings
     * are checked for emptiness.
     */
    protected open fun addValue(jsonObject: JsonObject, key: String?, value: Any?) {
        // Null values are skipped, so the key is absent from the JSON rather than set to null.
        if (value == null) {

        } else if (value is String) {
            if (TextUtils.isEmpty(value)) return
            jsonObject.addProperty(key, value)

        } else if (value is Number) {
            jsonObject.addProperty(key, value)

        } else if (value is Boolean) {
            jsonObject.addProperty(key, value)

        } else if (value is Char) {
            if (TextUtils.isEmpty(value.toString())) return
            jsonObject.addProperty(key, value)

        } else if (value is JsonElement) {
            jsonObject.add(key, value)

        } else {
            // Types such as UUID end up here and are written as their string form.
            jsonObject.addProperty(key, value.toString()) // 默认取 toString
        }
    }
}
