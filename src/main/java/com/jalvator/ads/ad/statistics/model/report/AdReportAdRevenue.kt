/*
 * Holds the values of an ad revenue event and serialises them to a Gson JsonObject for reporting,
 * building on AdReport.toBaseJson and the addValue helper. toJson writes ten fields after the base
 * ones and passes uuid as the UUID object itself, leaving its conversion to addValue. equals and
 * hashCode cover all twelve properties in declaration order and agree with each other, including
 * for the Double revenue field.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

/**
 * adUsingCacheUnitId is a val set only through the constructor, while the other non-event fields
 * can be reassigned after construction.
 */
class AdReportAdRevenue(
    override val event: AdReportEnum? = AdReportEnum.AD_REVENUE,

    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    val adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var revenue: Double = 0.0,
    var currency: String? = null,
    var precision: Int = 0
) : AdReport() {
    override fun toJson(): JsonObject {
        val json = toBaseJson()
        addValue(json, "ad_id", adId)
        addValue(json, "uuid", uuid)
        addValue(json, "instance_id", instanceId)
        addValue(json, "ad_placement_id", adPlacementId)
        addValue(json, "ad_platform", adPlatform)
        addValue(json, "ad_step", adStep)
        addValue(json, "ad_type", adType)
        addValue(json, "revenue", revenue)
        addValue(json, "currency", currency)
        addValue(json, "precision", precision)
        return json
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdRevenue) return false

        if (event != other.event) return false
        if (adId != other.adId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adPlatform != other.adPlatform) return false
        if (adUsingCacheUnitId != other.adUsingCacheUnitId) return false
        if (adStep != other.adStep) return false
        if (adType != other.adType) return false
        // Double.compareTo is used instead of != so that NaN equals NaN and 0.0 differs from -0.0;
        // this matches revenue.hashCode(), which is derived from the bit pattern, so equal reports
        // always hash alike. With plain != two reports holding NaN revenue would never be equal to
        // each other or to themselves.
        if (revenue.compareTo(other.revenue) != 0) return false
        if (currency != other.currency) return false
        if (precision != other.precision) return false

        return true
    }

    /**
     * Nullable fields add 0 when null and Int fields are added directly, so two reports differing
     * only in a null versus empty currency still hash differently.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adId?.hashCode() ?: 0)
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + instanceId.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adPlatform
        result = 31 * result + (adUsingCacheUnitId?.hashCode() ?: 0)
        result = 31 * result + (adStep?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + revenue.hashCode()
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + precision
        return result
    }

    override fun toString(): String {
        return "AdReportAdRevenue(event=$event, adId=$adId, uuid=$uuid, " +
                "instanceId=$instanceId, adPlacementId=$adPlacementId, adPlatform=$adPlatform, " +
                "adUsingCacheUnitId=$adUsingCacheUnitId, adStep=$adStep, adType=$adType, " +
                "revenue=$revenue, currency=$currency, precision=$precision)"
    }

}
