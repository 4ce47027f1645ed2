/*
 * Report for an ad click, combining the AdReport base fields with the ad's identity, position,
 * placement, platform, step, type and click time. toJson builds on toBaseJson, so the shared
 * fields come first.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

data class AdReportAdClick(
    /**
     * 埋点
     */
    override val event: AdReportEnum? = AdReportEnum.AD_CLICK,

    var adId: String? = null,
    var uuid: UUID? = null,
    var instanceId: Long = 0,
    var adPositionId: String? = null,
    var adPlacementId: String? = null,
    var adPlatform: Int = 0,
    val adUsingCacheUnitId: String? = null,
    var adStep: String? = null,
    var adType: Int = 0,
    var adClickTime: Long = 0,

) : AdReport() {


    override fun toJson(): JsonObject {
        val jsonObject = toBaseJson()

        addValue(jsonObject, "ad_id", adId)
        // A UUID is neither a string nor a number, so addValue writes its string form.
        addValue(jsonObject, "uuid", uuid)
        addValue(jsonObject, "instance_id", instanceId)
        addValue(jsonObject, "ad_position_id", adPositionId)
        addValue(jsonObject, "ad_placement_id", adPlacementId)
        addValue(jsonObject, "ad_platform", adPlatform)
        addValue(jsonObject, "ad_step", adStep)
        addValue(jsonObject, "ad_type", adType)
        // Written even when left at its default of 0, since numbers are never skipped.
        addValue(jsonObject, "ad_click_time", adClickTime)
        return jsonObject
    }
}
