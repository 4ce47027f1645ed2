/*
 * Captures an ad show failure and serialises it for reporting, with one value computed during
 * serialisation instead of stored. toJson builds on AdReport.toBaseJson, writes the error fields
 * first, then asks ActualAdAdapterControl for the adapter of adPlatform to map the error message
 * to an error_position, and finally appends the ids. equals, hashCode and toString cover the
 * twelve stored properties; error_position takes no part in equality because it is derived. Since
 * the adapter lookup runs on each toJson call, the same report can give a different error_position
 * if the adapter returned for adPlatform differs between calls.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import com.jalvator.ads.optActualAd.ad.ActualAdAdapterControl
import java.util.Locale
import java.util.UUID

/**
 * adErrCode and adThirdErrCode are separate Int fields that both default to 0, so a 0 in the
 * output looks the same as an unset code.
 */
class AdReportAdShowErr(
    override val event: AdReportEnum? = AdReportEnum.AD_SHOW_ERR,
    var adErrMsg: String? = null,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adType: Int = 0,
    var adErrCode: Int = 0,
    var adStep: String? = null,
    var adPositionId: String? = null,
    var adThirdErrCode: Int = 0,
) : AdReport() {
    /**
     * Output key order is error fields, then error_position, then ids, because JsonObject keeps
     * insertion order.
     */
    override fun toJson(): JsonObject {
        val json = toBaseJson()
        addValue(json, "ad_err_msg", adErrMsg)
        addValue(json, "ad_platform", adPlatform)
        addValue(json, "ad_type", adType)
        addValue(json, "ad_err_code", adErrCode)
        addValue(json, "ad_third_err_code", adThirdErrCode)
        // The platform's adapter resolves the error position from the lowercased message
        adErrMsg?.let { errMsg ->
            val adapter = ActualAdAdapterControl.getAdapter(adPlatform)
            // Stays "" when no adapter is registered for adPlatform or getErrorPosition returns null,
            // so the key is still present whenever adErrMsg is.
            var errorPosition = ""
            adapter?.let {
                // Lowercasing with Locale.ROOT keeps the match independent of the device locale,
                // so a Turkish locale cannot turn 'I' into a dotless 'ı'; the inner it shadows the
                // adapter and is the returned position string.
                it.getErrorPosition(errMsg.lowercase(Locale.ROOT))?.let {
                    errorPosition = it
                }
            }
            // When adErrMsg is null the whole let block is skipped and no error_position key is
            // written at all.
            addValue(json, "error_position", errorPosition)
        }
        addValue(json, "ad_id", adId)
        addValue(json, "uuid", uuid)
        addValue(json, "ad_step", adStep)
        addValue(json, "instance_id", instanceId)
        addValue(json, "ad_placement_id", adPlacementId)
        addValue(json, "ad_position_id", adPositionId)
        return json
    }

    /**
     * Checks fields in declaration order and returns false at the first difference; a null or
     * differently typed other returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdShowErr) return false

        if (event != other.event) return false
        if (adErrMsg != other.adErrMsg) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adType != other.adType) return false
        if (adErrCode != other.adErrCode) return false
        if (adStep != other.adStep) return false
        if (adPositionId != other.adPositionId) return false
        if (adThirdErrCode != other.adThirdErrCode) return false

        return true
    }

    /**
     * Mirrors equals field for field, adding 0 for null references and using Long.hashCode for
     * instanceId, so equal reports always produce equal hashes.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adErrMsg?.hashCode() ?: 0)
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + adType
        result = 31 * result + adErrCode
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + (adPositionId?.hashCode() ?: 0)
        result = 31 * result + adThirdErrCode
        return result
    }

    override fun toString(): String {
        return "AdReportAdShowErr(event=$event, adErrMsg=$adErrMsg, adId=$adId, uuid=$uuid, " +
                "instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, " +
                "adType=$adType, adErrCode=$adErrCode, adStep=$adStep, " +
                "adPositionId=$adPositionId, adThirdErrCode=$adThirdErrCode)"
    }
}
