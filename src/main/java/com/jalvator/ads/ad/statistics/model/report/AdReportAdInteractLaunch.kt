/*
 * Represents an interact-launch report with no fields besides event, so toJson only returns the
 * object from toBaseJson.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

class AdReportAdInteractLaunch constructor(
    event: AdReportEnum? = AdReportEnum.INTERACT_LAUNCH
) : AdReport() {

    override val event: AdReportEnum? = event
    override fun toJson(): JsonObject {
        val obj = toBaseJson()
        return obj
    }

    /**
     * Because no other state exists, two instances are equal whenever their events match,
     * including when both events are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdInteractLaunch) return false

        if (event != other.event) return false
        return true
    }

    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        return "AdReportAdInteractLaunch(event=$event)"
    }


}
