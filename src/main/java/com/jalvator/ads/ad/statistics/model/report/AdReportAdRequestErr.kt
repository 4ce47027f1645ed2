/*
 * Models an ad-request failure event and serializes it to JSON for reporting. It carries the same
 * request fields as a successful request plus an error code, a third-party error code and the
 * error message. toJson adds all of them to the base object from toBaseJson and, when a message
 * exists, asks the adapter registered for adPlatform for an error position. equals and hashCode
 * cover the eleven constructor properties but not that derived position.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import com.jalvator.ads.optActualAd.ad.ActualAdAdapterControl
import java.util.UUID

class AdReportAdRequestErr @JvmOverloads constructor(
    override val event: AdReportEnum? = AdReportEnum.AD_REQUEST_ERR,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0L,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adErrCode: Int = 0,
    var adThirdErrCode: Int = 0,
    var adErrMsg: String? = null,
) : AdReport() {

    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()
        jsonObject.addValue("ad_id", adId)
        jsonObject.addValue("uuid", uuid)
        jsonObject.addValue("instance_id", instanceId)
        jsonObject.addValue("ad_placement_id", adPlacementId)
        jsonObject.addValue("ad_platform", adPlatform)
        jsonObject.addValue("ad_step", adStep)
        jsonObject.addValue("ad_type", adType)
        jsonObject.addValue("ad_err_code", adErrCode)
        jsonObject.addValue("ad_third_err_code", adThirdErrCode)
        jsonObject.addValue("ad_err_msg", adErrMsg)
        // error_position is only reported when there is an error message
        adErrMsg?.let {
            // The message is lowercased before the lookup, so "Timeout" and "timeout" reach the
            // adapter as the same text. If getAdapter finds no adapter for adPlatform, or the
            // adapter returns null, the key is still written with an empty string.
            val errorPosition = ActualAdAdapterControl.getAdapter(adPlatform)?.getErrorPosition(it.lowercase())
                ?: ""
            jsonObject.addValue("error_position", errorPosition)
        }
        return jsonObject
    }

    /**
     * Equality ignores error_position. It is recomputed on every toJson call from adErrMsg and
     * adPlatform, and both of those already take part in this comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRequestErr) return false
        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adStep != other.adStep) return false
        if (adType != other.adType) return false
        if (adErrCode != other.adErrCode) return false
        if (adThirdErrCode != other.adThirdErrCode) return false
        if (adErrMsg != other.adErrMsg) return false
        return true
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, with null
     * counting as 0. Int arithmetic wraps silently on overflow.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + adErrCode
        result = 31 * result + adThirdErrCode
        result = 31 * result + (adErrMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdReportAdRequestErr(event=$event, adId=$adId, uuid=$uuid, instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adStep=$adStep, adType=$adType, adErrCode=$adErrCode, adThirdErrCode=$adThirdErrCode, adErrMsg=$adErrMsg)"
    }


}
