package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * App-wide limits ("global" in the config reply). Maps are keyed by ad type as a string, or
 * "global" for all types; a limit set on an instance or network comes first.
 */
@Keep
public class GlobalConfig {
    @SerializedName("consumption_config")
    private Map<String, ConsumptionConfig> consumptionConfig;

    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;

    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    @SerializedName("impression_frequency_interval")
    private Map<String, ShowFrequencyInterval> showFrequencyIntervalMap;

    public Map<String, ConsumptionConfig> getConsumptionConfig() {
        return consumptionConfig;
    }

    public RequestFrequencyInterval getRequestFrequencyInterval() {
        return requestFrequencyInterval;
    }

    public Map<String, Integer> getRequestRetryInterval() {
        return requestRetryInterval;
    }

    public Map<String, ShowFrequencyInterval> getShowFrequencyIntervalMap() {
        return showFrequencyIntervalMap;
    }
}
