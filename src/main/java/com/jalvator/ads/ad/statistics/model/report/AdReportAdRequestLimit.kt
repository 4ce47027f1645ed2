/*
 * Models a request-limit event for an ad placement, holding the limit type and its status, and
 * serializes it to JSON for reporting. Unlike the other request reports it has no uuid or adStep,
 * and adPlacementId and requestLimitType are non-null strings that default to empty. toJson
 * extends the base object from toBaseJson, while equals, hashCode and toString use the same eight
 * properties.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

class AdReportAdRequestLimit @JvmOverloads constructor(
    override val event: AdReportEnum? = AdReportEnum.AD_REQUEST_LIMIT,
    var adId: String? = null,
    var instanceId: Long = 0L,
    var adPlacementId: String = "",
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var requestLimitType: String = "",
    var limitStatus: Int = 0,
) : AdReport() {

    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()
        jsonObject.addValue("ad_id", adId)
        jsonObject.addValue("instance_id", instanceId)
        jsonObject.addValue("ad_placement_id", adPlacementId)
        jsonObject.addValue("ad_platform", adPlatform)
        jsonObject.addValue("ad_type", adType)
        jsonObject.addValue("request_limit_type", requestLimitType)
        jsonObject.addValue("limit_status", limitStatus)
        return jsonObject
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRequestLimit) return false
        if (event != other.event) return false
        if (adId != other.adId) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adType != other.adType) return false
        if (requestLimitType != other.requestLimitType) return false
        if (limitStatus != other.limitStatus) return false
        return true
    }

    /**
     * Because adPlacementId and requestLimitType can never be null, their hashCode is called
     * directly with no null fallback. Worked example: let r be the value after adPlacementId. Then
     * adPlatform = 2 followed by adType = 3 gives 31 * (31 * r + 2) + 3 = 961 * r + 65.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + adPlacementId.hashCode()
        result = 31 * result + adPlatform
        result = 31 * result + adType
        result = 31 * result + requestLimitType.hashCode()
        result = 31 * result + limitStatus
        return result
    }

    override fun toString(): String {
        return "AdReportAdRequestLimit(event=$event, adId=$adId, instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adType=$adType, requestLimitType=$requestLimitType, limitStatus=$limitStatus)"
    }
}
