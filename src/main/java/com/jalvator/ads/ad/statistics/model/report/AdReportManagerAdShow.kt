/*
 * Holds the fields reported while an ad is shown, set one by one through setters, and writes them
 * into a JSON object that extends AdReport's base fields. equals and hashCode are written by hand
 * over all ten constructor properties, event included, so reports with equal values match when
 * used as map keys or in sets.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

/**
 * manager_ad_Show event, 展示过程
 */
class AdReportManagerAdShow(
    override val event: AdReportEnum? = AdReportEnum.MANAGER_AD_SHOW,

    private var adShow: Int = 0,
    private var adPlacementId: String? = null,
    private var adPlatform: Int = 0,
    private var adPositionId: String? = null,
    private var adType: Int = 0,
    private var adStep: String? = null,
    private var uuid: UUID? = null,
    private var adId: String? = null,
    private var instanceId: Long = 0

) : AdReport() {

    fun setUuid(uuid: UUID?) {
        this.uuid = uuid
    }

    fun setAdId(adId: String?) {
        this.adId = adId
    }

    fun setInstanceId(instanceId: Long) {
        this.instanceId = instanceId
    }

    fun setAdPlacementId(adPlacementId: String?) {
        this.adPlacementId = adPlacementId
    }

    fun setAdPlatform(adPlatform: Int) {
        this.adPlatform = adPlatform
    }

    fun setAdPositionId(adPositionId: String?) {
        this.adPositionId = adPositionId
    }


    fun setAdShow(adShow: Int) {
        this.adShow = adShow
    }

    fun setAdStep(adStep: String?) {
        this.adStep = adStep
    }

    fun setAdType(adType: Int) {
        this.adType = adType
    }

    override fun toJson(): JsonObject {
        // Adds the show fields after the base ones, each under a snake_case key. The Int and Long
        // fields default to 0, and uuid is passed to addValue as the UUID object, so its written
        // form is up to addValue.
        return super.toBaseJson().apply {
            addValue("ad_show", adShow)
            addValue("ad_placement_id", adPlacementId)
            addValue("ad_platform", adPlatform)
            addValue("ad_position_id", adPositionId)
            addValue("ad_type", adType)
            addValue("ad_step", adStep)
            addValue("uuid", uuid)
            addValue("ad_id", adId)
            addValue("instance_id", instanceId)
        }
    }

    /**
     * Returns false at the first differing field after the identity and type checks. Nullable
     * strings and uuid compare with ==, which treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportManagerAdShow) return false

        if (event != other.event) return false
        if (adShow != other.adShow) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adPositionId != other.adPositionId) return false
        if (adType != other.adType) return false
        if (adStep != other.adStep) return false
        if (uuid != other.uuid) return false
        if (adId != other.adId) return false
        if (instanceId != other.instanceId) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the ten properties in declaration order with multiplier 31. Null values, including
        // a null event, add 0, and instanceId adds its Long hashCode.
        var result = event.hashCode()
        // For example, with event hash h and every other field at its default, the result is h
        // times 31 to the ninth power, since each of the nine steps adds 0.
        result = 31 * result + adShow
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adPositionId?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdReportManagerAdShow(event=$event, adShow=$adShow, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adPositionId=$adPositionId, adType=$adType, adStep=$adStep, uuid=$uuid, adId=$adId, instanceId=$instanceId)"
    }

}
