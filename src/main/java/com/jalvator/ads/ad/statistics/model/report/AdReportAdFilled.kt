/*
 * Holds the fields of an ad-filled report, including revenue with its currency, precision and
 * forecast level, and adds them to the base JSON from AdReport. toJson writes all thirteen var
 * fields. equals and hashCode cover those thirteen plus event, so the three methods must stay in
 * step when a field is added.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

class AdReportAdFilled constructor(
    event: AdReportEnum? = AdReportEnum.AD_FILLED,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adStep: String? = null,
    var adType: Int = 0,
    var adFilledTime: Long = 0,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0,
    var forecastLevel: Int = 0
) : AdReport() {

    /**
     * The event comes from the constructor argument, defaults to AD_FILLED and is read-only.
     * toJson adds no event key itself.
     */
    override val event: AdReportEnum? = event
    override fun toJson(): JsonObject {
        val obj = toBaseJson()

        addValue(obj,"ad_id", adId)
        addValue(obj,"ad_platform", adPlatform)
        // Unlike the exception report, this passes the UUID object itself, so addValue decides how
        // a UUID or a null is encoded.
        addValue(obj,"uuid", uuid)
        addValue(obj,"instance_id", instanceId)
        addValue(obj,"ad_position_id", adPositionId)
        addValue(obj,"ad_placement_id", adPlacementId)
        addValue(obj,"ad_step", adStep)
        addValue(obj,"ad_type", adType)
        addValue(obj,"ad_filled_time", adFilledTime)
        addValue(obj,"revenue", revenue)
        addValue(obj,"currency", currency)
        addValue(obj,"precision", precision)
        addValue(obj,"forecast_level", forecastLevel)
        return obj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdFilled) return false

        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPositionId != other.adPositionId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adStep != other.adStep) return false
        if (adType != other.adType) return false
        if (adFilledTime != other.adFilledTime) return false
        // Boxed Double equality: compares bit patterns
        if (revenue.toBits() != other.revenue.toBits()) return false
        if (currency != other.currency) return false
        if (precision != other.precision) return false
        if (forecastLevel != other.forecastLevel) return false

        return true
    }

    /**
     * Fields are folded in the same order that equals compares them. The Long fields instanceId
     * and adFilledTime go through Long.hashCode, which XORs the high and low 32 bits, so an
     * adFilledTime of 2^32 contributes 1.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPositionId?.hashCode() ?: 0)
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + adFilledTime.hashCode()
        // Double.hashCode is derived from the same bit pattern that toBits returns, so it agrees
        // with the bitwise revenue check in equals. Revenues of 0.0 and -0.0 compare unequal and
        // give different hashes, while two NaN revenues compare equal.
        result = 31 * result + revenue.hashCode()
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + precision
        result = 31 * result + forecastLevel
        return result
    }

    override fun toString(): String {
        return "AdReportAdFilled(event=$event, adId=$adId, uuid=$uuid, instanceId=$instanceId, adPositionId=$adPositionId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, adStep=$adStep, adType=$adType, adFilledTime=$adFilledTime, revenue=$revenue, currency=$currency, precision=$precision, forecastLevel=$forecastLevel)"
    }


}
