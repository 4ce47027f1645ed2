/*
 * Describes one server-to-server bid round: the placement, the request text, when it was sent, and
 * the bids returned per instance id. toJson flattens the sparse array of BidInfo into a JSON array
 * of per-instance objects inside the base report JSON.
 */
package com.jalvator.ads.ad.statistics.model.report

import android.util.LongSparseArray
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvator.ads.ad.statistics.model.AdReportEnum
import com.jalvator.ads.bid.BidInfo

/**
 * S2S bid event, 用来描述竞价报告
 */
class AdReportS2SBid(
    override val event: AdReportEnum? = AdReportEnum.S2S_BID,

    private var adPlacementId: String? = null,

    private var requestString: String = "",

    private var bidInfoMap: LongSparseArray<BidInfo>? = null,

    private var requestTime: Long = 0L

) :
    AdReport() {
    fun setBidInfoMap(bidInfoMap: LongSparseArray<BidInfo>?) {
        this.bidInfoMap = bidInfoMap
    }

    fun setRequestString(requestString: String) {
        this.requestString = requestString
    }

    fun setAdPlacementId(adPlacementId: String?) {
        this.adPlacementId = adPlacementId
    }

    fun setRequestTime(requestTime: Long) {
        this.requestTime = requestTime
    }

    override fun toJson(): JsonObject {
        return super.toBaseJson().apply {
            addValue("request_string", requestString)
            addValue("ad_placement_id", adPlacementId)
            addValue("request_time", requestTime)
            // The array is built even when bidInfoMap is null or empty, and is passed to addValue
            // either way, then as an empty array.
            val responseArray = JsonArray()
            bidInfoMap?.let {
                // LongSparseArray keeps its keys sorted, so entries come out in ascending instance
                // id order; for keys 7 and 3, the entry for 3 comes first.
                for (i: Int in 0 until it.size()) {
                    val bidInfo = JsonObject()
                    val value = it.valueAt(i)
                    bidInfo.addProperty("instance_id", it.keyAt(i))
                    bidInfo.addProperty("ecpm", value.price)
                    bidInfo.addProperty("currency", value.currency)
                    // reason is written under the key payLoad and price under ecpm, so readers of
                    // the JSON see these names rather than the BidInfo property names.
                    bidInfo.addProperty("payLoad", value.reason)
                    responseArray.add(bidInfo)
                }
            }
            addValue("response_array", responseArray)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportS2SBid) return false

        if (event != other.event) return false
        if (adPlacementId != other.adPlacementId) return false
        if (requestString != other.requestString) return false
        if (bidInfoMap != other.bidInfoMap) return false
        if (requestTime != other.requestTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + (adPlacementId?.hashCode() ?: 0)
        result = 31 * result + requestString.hashCode()
        result = 31 * result + (bidInfoMap?.hashCode() ?: 0)
        result = 31 * result + requestTime.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints requestTime under the label time rather than its field name.
        return "AdReportS2SBid(event=$event, adPlacementId=$adPlacementId, requestString=$requestString, bidInfoMap=$bidInfoMap, time=$requestTime)"
    }


}
