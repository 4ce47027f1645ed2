/*
 * Holds one waterfall message for the ad_waterfall report and turns it into JSON on top of the
 * shared base fields from AdReport. Equality, hashing and toString cover only the event and the
 * message.
 */
package com.jalvator.ads.ad.statistics.model.report

import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum

/**
 * ad_waterfall event, reports the waterfall message.
 */
class AdReportAdWaterfall(
    override val event: AdReportEnum? = AdReportEnum.AD_WATER_FALL,
    private var waterfallMsg: String? = null
) :
    AdReport() {

    fun setWaterfallMsg(waterfallMsg: String?) {
        this.waterfallMsg = waterfallMsg
    }

    override fun toJson(): JsonObject {
        // Extends the base JSON with waterfall_msg. The message is still null here if
        // setWaterfallMsg was never called and no value was passed to the constructor.
        return toBaseJson().apply {
            addValue("waterfall_msg", waterfallMsg)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportAdWaterfall) return false

        if (event != other.event) return false
        if (waterfallMsg != other.waterfallMsg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + (waterfallMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdReportAdWaterfall(event=$event, waterfallMsg=$waterfallMsg)"
    }

}
