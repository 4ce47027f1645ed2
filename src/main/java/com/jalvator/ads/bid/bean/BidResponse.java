/*
 * Gson model of the bid reply. Callers read getCode, then go through getData and getResults to
 * reach each instance's result.
 */
package com.jalvator.ads.bid.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of POST /v4/bidv1: one result per bid instance.
 */
@Keep
public class BidResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("data")
    private Data data;

    public int getCode() {
        return code;
    }

    /**
     * Null when the reply has no data object, so check it before reading the results.
     */
    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {
        @SerializedName("results")
        private List<BidS2SResultResponse> results;

        public List<BidS2SResultResponse> getResults() {
            return results;
        }
    }
}
