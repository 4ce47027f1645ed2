/*
 * Describes an ad-load report by placement, ad type, an isActivity flag stored as an Int, and a
 * UUID, and writes these onto the base JSON. equals, hashCode and toString cover those four plus
 * event.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import java.util.UUID

class AdReportAdLoad constructor(
    event: AdReportEnum? = AdReportEnum.AD_LOAD,
    var adPlacementId: String? = null,
    var adType: Int = 0,
    var isActivity: Int = 0,
    var uuid: UUID? = null,
) : AdReport() {

    override val event: AdReportEnum? = event


    override fun toJson(): JsonObject {
        val obj = toBaseJson()
        addValue(obj, "ad_placement_id", adPlacementId)
        addValue(obj, "ad_type", adType)
        addValue(obj, "is_activity", isActivity)
        // The UUID object is handed to addValue unchanged, so a null uuid reaches addValue as null
        // rather than as text.
        addValue(obj, "uuid", uuid)
        return obj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdLoad) return false

        if (event != other.event) return false
        if (adPlacementId != other.adPlacementId) return false
        if (adType != other.adType) return false
        if (isActivity != other.isActivity) return false
        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Null fields and zero Ints add nothing. With every field at its default and a null event, the
     * result stays 0 through all four steps.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + adType
        result = 31 * result + isActivity
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdReportAdLoad(event=$event, adPlacementId=$adPlacementId, adType=$adType, isActivity=$isActivity, uuid=$uuid)"
    }


}
