/*
 * Models an ad-exception report as mutable fields and turns it into a Gson JsonObject. toJson
 * starts from the base object that toBaseJson in AdReport builds and adds each field under a
 * snake_case key. equals, hashCode and toString are written by hand over the same ten values,
 * including event.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

class AdReportAdException constructor(
    event: AdReportEnum? = AdReportEnum.AD_EXCEPTION,
    var placementId: String? = null,
    var adPlatform: Int = 0,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var errorCode: Int = 0,
    var errorMsg: String? = null,
    var errorPosition: String? = null,
    var stack: String? = null,
    var adType: Int = 0
) : AdReport() {

    /**
     * The constructor's event argument is kept only in this read-only override, so event cannot
     * change after construction, unlike the var fields. It defaults to AD_EXCEPTION but may be
     * null.
     */
    override val event: AdReportEnum? = event

    override fun toJson(): JsonObject {
        val obj = toBaseJson()
        addValue(obj,"ad_platform", adPlatform)
        // Calling toString on a nullable UUID uses Kotlin's Any?.toString, so a missing uuid is
        // written as the text "null" and is never passed as null.
        addValue(obj,"uuid", uuid.toString())
        addValue(obj,"instance_id", instanceId)
        addValue(obj,"ad_placement_id", placementId)
        addValue(obj,"error_code", errorCode)
        addValue(obj,"error_msg", errorMsg)
        addValue(obj,"error_position", errorPosition)
        addValue(obj,"stack", stack)
        addValue(obj,"ad_type", adType)
        return obj
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdException) return false

        if (event != other.event) return false
        if (placementId != other.placementId) return false
        if (adPlatform != other.adPlatform) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (errorCode != other.errorCode) return false
        if (errorMsg != other.errorMsg) return false
        if (errorPosition != other.errorPosition) return false
        if (stack != other.stack) return false
        if (adType != other.adType) return false

        return true
    }

    /**
     * Each step multiplies by 31 and adds the next field's hash. A null adds 0, Int overflow
     * wraps, and instanceId uses Long.hashCode, so an instanceId of 1 adds 1. Changing a var after
     * using the report as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (placementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + errorCode
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        result = 31 * result + (errorPosition?.hashCode() ?: 0)
        result = 31 * result + (stack?.hashCode() ?: 0)
        result = 31 * result + adType
        return result
    }



    override fun toString(): String {
        return "AdReportAdException(event=$event, placementId=$placementId, adPlatform=$adPlatform, uuid=$uuid, instanceId=$instanceId, errorCode=$errorCode, errorMsg=$errorMsg, errorPosition=$errorPosition, stack=$stack, adType=$adType)"
    }


}
