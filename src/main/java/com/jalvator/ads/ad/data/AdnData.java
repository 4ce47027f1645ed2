package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Settings of one ad network (adn) from the config reply. Every instance's adn_id must have an
 * entry. Maps are keyed by ad type as a string, or "global" for all types ("0" for the weights).
 */
@Keep
public class AdnData {
    @SerializedName("adn_id")
    private int adnId;

    @SerializedName("cpm_value_weights")
    private Map<String, Double> cpmValueWeights;

    @SerializedName("consumption_config")
    private Map<String, ConsumptionConfig> consumptionConfig;

    @SerializedName("request_frequency_interval")
    private RequestFrequencyInterval requestFrequencyInterval;

    @SerializedName("request_retry_interval")
    private Map<String, Integer> requestRetryInterval;

    @SerializedName("impression_frequency_interval")
    private Map<String, ShowFrequencyInterval> showFrequencyIntervalMap;

    public int getAdnId() {
        return adnId;
    }

    public Map<String, Double> getCpmValueWeights() {
        return cpmValueWeights;
    }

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

    @Override
    public String toString() {
        return "AdnData{adnId=" + adnId + '}';
    }
}
