package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Consumption rate settings of one ad type (or "global"): the share of loaded ads that must be
 * shown, and how many loads are needed before the rate counts.
 */
@Keep
public class ConsumptionConfig {
    @SerializedName("scene_impr_rate")
    private double sceneImprRate;

    @SerializedName("success_threshold")
    private int successThreshold;

    public double getSceneImprRate() {
        return sceneImprRate;
    }

    public int getSuccessThreshold() {
        return successThreshold;
    }
}
