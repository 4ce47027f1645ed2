/*
 * Gson model of one instance's result data: the currency code next to the bid that carries the
 * price, payload and notice URLs.
 */
package com.jalvator.ads.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Currency and winning bid of one instance.
 */
@Keep
public class BidS2SResultDataResponse {
    @SerializedName("cur")
    private String cur;

    @SerializedName("bid")
    private BidS2SBidResponse bid;

    public String getCur() {
        return cur;
    }

    public BidS2SBidResponse getBid() {
        return bid;
    }
}
