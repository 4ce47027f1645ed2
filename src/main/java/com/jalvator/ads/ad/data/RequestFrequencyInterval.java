/*
 * Gson fills these two read-only numbers from a request_frequency_interval object, used in both
 * AdnData and GlobalConfig.
 */
package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * At most limit requests per interval seconds.
 */
@Keep
public class RequestFrequencyInterval {
    @SerializedName("interval")
    private int interval;

    /**
     * A key missing from the reply leaves 0, the int default.
     */
    @SerializedName("limit")
    private int limit;

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "RequestFrequencyInterval{interval=" + interval + ", limit=" + limit + '}';
    }
}
