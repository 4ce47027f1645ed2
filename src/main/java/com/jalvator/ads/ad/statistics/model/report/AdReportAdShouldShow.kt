/*
 * Records placement, position, ad type, a set of Int size counters and an interval for an
 * ad-should-show event, and serialises them for reporting. toJson appends these values to the base
 * object from AdReport.toBaseJson through addValue. equals and hashCode compare and combine all
 * eleven properties in declaration order. The counters after cacheSize and intervalTime are vals
 * fixed at construction, while the two ids, adType and cacheSize can be reassigned.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

/**
 * intervalTime defaults to Int.MAX_VALUE rather than 0, so a report built without it serialises
 * interval_time as 2147483647; all size counters default to 0.
 */
class AdReportAdShouldShow(
    override val event: AdReportEnum? = AdReportEnum.AD_SHOULD_SHOW,
    var adPlacementId: String? = null,
    var adPositionId: String? = null,
    var adType: Int = 0,
    var cacheSize: Int = 0,
    val singleUseSize: Int = 0,
    val currentUseSize: Int = 0,
    val otherUseSize: Int = 0,
    val loadingSize: Int = 0,
    val specialCacheSize: Int = 0,
    val intervalTime: Int = Int.MAX_VALUE,
) : AdReport() {
    /**
     * ad_position_id comes before ad_placement_id and special_cache_size before loading_size,
     * unlike the declaration order; JsonObject keeps insertion order, so the output follows these
     * lines.
     */
    override fun toJson(): JsonObject {
        val json = toBaseJson()
        addValue(json, "ad_position_id", adPositionId)
        addValue(json, "ad_placement_id", adPlacementId)
        addValue(json, "ad_type", adType)
        addValue(json, "cache_size", cacheSize)
        addValue(json, "single_use_size", singleUseSize)
        addValue(json, "current_use_size", currentUseSize)
        addValue(json, "other_use_size", otherUseSize)
        addValue(json, "special_cache_size", specialCacheSize)
        addValue(json, "loading_size", loadingSize)
        addValue(json, "interval_time", intervalTime)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdShouldShow) return false

        if (event != other.event) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPositionId != other.adPositionId) return false
        if (adType != other.adType) return false
        if (cacheSize != other.cacheSize) return false
        if (singleUseSize != other.singleUseSize) return false
        if (currentUseSize != other.currentUseSize) return false
        if (otherUseSize != other.otherUseSize) return false
        if (loadingSize != other.loadingSize) return false
        if (specialCacheSize != other.specialCacheSize) return false
        if (intervalTime != other.intervalTime) return false

        return true
    }

    /**
     * Int fields are added directly without hashing and the arithmetic wraps on overflow, so with
     * intervalTime at Int.MAX_VALUE the last step 31 * result + 2147483647 simply wraps to another
     * Int without error.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + (adPositionId?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + cacheSize
        result = 31 * result + singleUseSize
        result = 31 * result + currentUseSize
        result = 31 * result + otherUseSize
        result = 31 * result + loadingSize
        result = 31 * result + specialCacheSize
        result = 31 * result + intervalTime
        return result
    }

    /**
     * The label placementId in this text stands for the adPlacementId property.
     */
    override fun toString(): String {
        return "AdReportAdShouldShow(event=$event, placementId=$adPlacementId, " +
                "adPositionId=$adPositionId, adType=$adType, cacheSize=$cacheSize, " +
                "singleUseSize=$singleUseSize, currentUseSize=$currentUseSize, " +
                "otherUseSize=$otherUseSize, loadingSize=$loadingSize, " +
                "specialCacheSize=$specialCacheSize, intervalTime=$intervalTime)"
    }

}
