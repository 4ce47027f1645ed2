/*
 * Models one ad-request statistics event and turns it into a JSON object for reporting. toJson
 * starts from the object built by toBaseJson in AdReport and adds the request fields under
 * snake_case keys. equals, hashCode and toString cover the same eight properties, event included,
 * so two reports with identical values compare equal and fall into the same hash bucket.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

/**
 * All properties are mutable var fields, so an instance stored as a key in a hash-based collection
 * must not be changed while it is stored, because its hashCode would change with it.
 */
class AdReportAdRequest @JvmOverloads constructor(
    override val event: AdReportEnum? = AdReportEnum.AD_REQUEST,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0L,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
) : AdReport() {
    /**
     * Keys are added after the base fields in declaration order, and each value goes through
     * addValue whether it is null or a zero default.
     */
    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()
        jsonObject.addValue("ad_id", adId)
        jsonObject.addValue("uuid", uuid)
        jsonObject.addValue("instance_id", instanceId)
        jsonObject.addValue("ad_placement_id", adPlacementId)
        jsonObject.addValue("ad_platform", adPlatform)
        jsonObject.addValue("ad_step", adStep)
        jsonObject.addValue("ad_type", adType)
        return jsonObject
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRequest) return false
        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adStep != other.adStep) return false
        return adType == other.adType
    }

    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        return result
    }

    override fun toString(): String {
        return "AdReportAdRequest(event=$event, adId=$adId, uuid=$uuid, instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adStep=$adStep, adType=$adType)"
    }


}
