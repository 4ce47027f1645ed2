/*
 * Reports the initialisation of one ad platform as two integers, adPlatform and initializeStatus,
 * which toJson adds to the base JSON. equals and hashCode cover those two plus event.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

class AdReportAdInit constructor(
    event: AdReportEnum? = AdReportEnum.AD_INITIALIZE,
    var adPlatform: Int = 0,
    var initializeStatus: Int = 0,
) : AdReport() {

    override val event: AdReportEnum? = event


    override fun toJson(): JsonObject {
        val obj = toBaseJson()
        addValue(obj, "ad_platform", adPlatform)
        addValue(obj, "initialize_status", initializeStatus)
        return obj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdInit) return false

        if (event != other.event) return false
        if (adPlatform != other.adPlatform) return false
        if (initializeStatus != other.initializeStatus) return false

        return true
    }

    /**
     * For a null event, adPlatform 2 and initializeStatus 1, the hash is 31 * (31 * 0 + 2) + 1 =
     * 63.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        result = 31 * result + adPlatform
        result = 31 * result + initializeStatus
        return result
    }

    override fun toString(): String {
        return "AdReportAdInit(event=$event, adPlatform=$adPlatform, initializeStatus=$initializeStatus)"
    }


}
