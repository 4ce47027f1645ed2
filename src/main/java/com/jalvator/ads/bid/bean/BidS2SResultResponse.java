package com.jalvator.ads.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Bid result for one instance; data is null when the instance got no bid.
 */
@Keep
public class BidS2SResultResponse {
    @SerializedName("instance_id")
    private long instanceId;

    @SerializedName("data")
    private BidS2SResultDataResponse data;

    public long getInstanceId() {
        return instanceId;
    }

    public BidS2SResultDataResponse getData() {
        return data;
    }
}
