/*
 * Represents a heartbeat report that carries only its event, so toJson returns the object from
 * toBaseJson unchanged.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

class AdReportAdHeartbeat constructor(
    event: AdReportEnum? = AdReportEnum.HEARTBEAT
) : AdReport() {

    override val event: AdReportEnum? = event
    override fun toJson(): JsonObject {
        val obj = toBaseJson()
        return obj
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdHeartbeat) return false

        if (event != other.event) return false
        return true
    }

    /**
     * With event as the only field, the hash is the event's own hash, or 0 when event is null.
     */
    override fun hashCode(): Int {
        var result = event?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        return "AdReportAdHeartbeat(event=$event)"
    }


}
