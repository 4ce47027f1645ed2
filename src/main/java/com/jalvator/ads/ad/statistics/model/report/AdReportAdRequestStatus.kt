/*
 * Models an ad-request status event and serializes it to JSON for reporting. Beyond the common
 * request fields it carries adSource, adRequestTime and requestStatus. toJson extends the base
 * object from toBaseJson with ten keys. equals, hashCode and toString cover all eleven constructor
 * properties in declaration order, so adding a field means updating all four methods.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

class AdReportAdRequestStatus @JvmOverloads constructor(
    override val event: AdReportEnum? = AdReportEnum.AD_REQUEST_STATUS,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0L,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adSource: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var adRequestTime: Long = 0L,
    var requestStatus: Int = 0,
) : AdReport() {
    /**
     * The ten keys follow the base fields in declaration order. event is not written here.
     */
    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()
        jsonObject.addValue("ad_id", adId)
        jsonObject.addValue("uuid", uuid)
        jsonObject.addValue("instance_id", instanceId)
        jsonObject.addValue("ad_placement_id", adPlacementId)
        jsonObject.addValue("ad_platform", adPlatform)
        jsonObject.addValue("ad_source", adSource)
        jsonObject.addValue("ad_step", adStep)
        jsonObject.addValue("ad_type", adType)
        jsonObject.addValue("ad_request_time", adRequestTime)
        jsonObject.addValue("request_status", requestStatus)
        return jsonObject
    }


    /**
     * Every property that hashCode uses is also compared here, which keeps equal objects with
     * equal hash codes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRequestStatus) return false
        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adSource != other.adSource) return false
        if (adStep != other.adStep) return false
        if (adType != other.adType) return false
        if (adRequestTime != other.adRequestTime) return false
        return requestStatus == other.requestStatus
    }

    /**
     * Long fields are folded to Int by Long.hashCode, which XORs the high and low 32 bits. For
     * example, adRequestTime = 4294967297 (2^32 + 1) hashes to 1 xor 1 = 0.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adSource?.hashCode() ?: 0)
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + adRequestTime.hashCode()
        result = 31 * result + requestStatus
        return result
    }

    override fun toString(): String {
        return "AdReportAdRequestStatus(event=$event, adId=$adId, uuid=$uuid, instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adSource=$adSource, adStep=$adStep, adType=$adType, adRequestTime=$adRequestTime, requestStatus=$requestStatus)"
    }


}
