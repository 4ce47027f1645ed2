package com.jalvator.ads.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One bid: price, the ad markup (payload) and the win, loss and billing notice URLs.
 */
@Keep
public class BidS2SBidResponse {
    @SerializedName("price")
    private double price;

    @SerializedName("payload")
    private String payload;

    @SerializedName("nurl")
    private String nUrl;

    @SerializedName("lurl")
    private String lUrl;

    @SerializedName("burl")
    private String bUrl;

    public double getPrice() {
        return price;
    }

    public String getPayload() {
        return payload;
    }

    public String getnUrl() {
        return nUrl;
    }

    public String getlUrl() {
        return lUrl;
    }

    public String getbUrl() {
        return bUrl;
    }
}
