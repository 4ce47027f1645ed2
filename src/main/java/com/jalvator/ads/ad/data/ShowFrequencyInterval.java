package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * At most limit shows per interval seconds; going over blocks showing for blockDuration.
 */
@Keep
public class ShowFrequencyInterval {
    @SerializedName("interval")
    private int interval;

    @SerializedName("limit")
    private int limit;

    @SerializedName("block_duration")
    private int blockDuration;

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    public int getBlockDuration() {
        return blockDuration;
    }
}
