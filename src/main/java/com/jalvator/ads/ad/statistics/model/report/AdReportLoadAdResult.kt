/*
 * Collects the fields of one ad load result, filled in through setters once the object exists, and
 * serializes them into a JSON object built on AdReport's base fields. equals and hashCode are
 * hand-written over the constructor properties, so two separate instances holding the same values
 * count as equal.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

/**
 * ad_load_result event.
 */
class AdReportLoadAdResult(
    override val event: AdReportEnum? = AdReportEnum.AD_LOAD_RESULT,

    private var adId: String? = null,
    private var uuid: UUID? = null,
    private var adPlacementId: String? = null,
    private var adPlatform: Int = 0,
    private var adUsingCacheUnitId: String? = null,
    private var adStep: String? = null,
    private var adType: Int = 0,
    private var loadTime: Long = 0L,
    private var status: Int = 0,
    private var instanceId: Long = 0L,
    private var firstLoadedAdDataTime: Long = 0L

) : AdReport() {

    fun setAdId(adId: String?) {
        this.adId = adId
    }

    fun setUuid(uuid: UUID?) {
        this.uuid = uuid
    }

    fun setAdPlacementId(adPlacementId: String?) {
        this.adPlacementId = adPlacementId
    }

    fun setAdPlatform(adPlatform: Int) {
        this.adPlatform = adPlatform
    }

    fun setAdStep(adStep: String?) {
        this.adStep = adStep
    }

    fun setAdType(adType: Int) {
        this.adType = adType
    }

    fun setLoadTime(loadTime: Long) {
        this.loadTime = loadTime
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setInstanceId(instanceId: Long) {
        this.instanceId = instanceId
    }

    fun setFirstLoadedAdDataTime(firstLoadedAdDataTime: Long) {
        this.firstLoadedAdDataTime = firstLoadedAdDataTime
    }

    override fun toJson(): JsonObject {
        // Starts from the base JSON, then adds each load field under a snake_case key. Numeric
        // fields keep their default of 0 when no setter ran.
        return super.toBaseJson().apply {
            addValue("ad_id", adId)
            addValue("uuid", uuid)
            addValue("ad_placement_id", adPlacementId)
            addValue("ad_platform", adPlatform)
            addValue("ad_step", adStep)
            addValue("ad_type", adType)
            addValue("load_time", loadTime)
            addValue("status", status)
            addValue("instance_id", instanceId)
            // The key here is first_loaded_ad_time, not a name matching firstLoadedAdDataTime, so
            // anything reading the JSON must look for this key.
            addValue("first_loaded_ad_time", firstLoadedAdDataTime)
        }
    }

    /**
     * Returns false at the first differing field. Nullable fields compare with Kotlin's ==, so two
     * nulls are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportLoadAdResult) return false

        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adUsingCacheUnitId != other.adUsingCacheUnitId) return false
        if (adStep != other.adStep) return false
        if (adType != other.adType) return false
        if (loadTime != other.loadTime) return false
        if (status != other.status) return false
        if (instanceId != other.instanceId) return false
        if (firstLoadedAdDataTime != other.firstLoadedAdDataTime) return false

        return true
    }

    override fun hashCode(): Int {
        // event is nullable, and Kotlin's hashCode on a null reference gives 0, matching the ?: 0
        // used for the other nullable fields. Int fields are added directly, and Long fields use
        // their own hashCode.
        var result = event.hashCode()
        // With every field after event at its default, each step adds 0, so the result is
        // event.hashCode() multiplied by 31 eleven times, wrapping on Int overflow.
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adUsingCacheUnitId?.hashCode() ?: 0)
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + loadTime.hashCode()
        result = 31 * result + status
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + firstLoadedAdDataTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdReportLoadAdResult(event=$event, adId=$adId, uuid=$uuid, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adUsingCacheUnitId=$adUsingCacheUnitId, adStep=$adStep, adType=$adType, loadTime=$loadTime, status=$status, instanceId=$instanceId, firstLoadedAdDataTime=$firstLoadedAdDataTime)"
    }


}
