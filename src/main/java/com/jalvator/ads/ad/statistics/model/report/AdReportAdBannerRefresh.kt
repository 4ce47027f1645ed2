/*
 * Report for a banner refresh, carrying the ad's identity, placement, source, refresh interval and
 * revenue data. Because it is a data class, equals and hashCode compare only these constructor
 * properties, not inherited fields such as timestamp. toJson adds these fields on top of the
 * AdReport base JSON, so null values here are omitted, while numeric zeros are still written.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

data class AdReportAdBannerRefresh(
    /**
     * 埋点
     */
    override val event: AdReportEnum? = AdReportEnum.AD_BANNER_REFRESH,
    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    var adSource: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var bannerRefreshInterval: Long = 0,
    var revenue: Double = 0.0,
    var currency : String? = null,
    var precision: Int = 0
) : AdReport() {

    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()
        addValue(jsonObject, "ad_id", adId)
        addValue(jsonObject, "uuid", uuid)
        addValue(jsonObject, "instance_id", instanceId)
        addValue(jsonObject, "ad_placement_id", adPlacementId)
        addValue(jsonObject, "ad_platform", adPlatform)
        addValue(jsonObject, "ad_source", adSource)
        addValue(jsonObject, "ad_step", adStep)
        addValue(jsonObject, "ad_type", adType)
        addValue(jsonObject, "banner_refresh_interval", bannerRefreshInterval)
        // With default values the JSON holds revenue 0.0 and precision 0, while currency is
        // omitted because it is null.
        addValue(jsonObject, "revenue", revenue)
        addValue(jsonObject, "currency", currency)
        addValue(jsonObject, "precision", precision)
        return jsonObject
    }
}
