package com.jalvator.ads.ad.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of a placement's waterfall: its instances in order and the cloudsmith thresholds that
 * move a network's slot up or down the group.
 */
@Keep
public class GroupData {
    @SerializedName("group_id")
    private long groupId;

    @SerializedName("instances")
    private List<OptAdInfoInner> adList;

    @SerializedName("cloudsmith")
    private Cloudsmith cloudsmith;

    public long getGroupId() {
        return groupId;
    }

    public List<OptAdInfoInner> getAdList() {
        return adList;
    }

    public Cloudsmith getCloudsmith() {
        return cloudsmith;
    }

    /**
     * Success rate above promoteThreshold moves the slot up, below demoteThreshold down, once
     * requestBaseThreshold results are in. defaultLevel is the 1-based starting position.
     */
    @Keep
    public static class Cloudsmith {
        @SerializedName("demote_threshold")
        private double demoteThreshold;

        @SerializedName("promote_threshold")
        private double promoteThreshold;

        @SerializedName("request_base_threshold")
        private int requestBaseThreshold;

        @SerializedName("default_level")
        private int defaultLevel;

        public double getDemoteThreshold() {
            return demoteThreshold;
        }

        public double getPromoteThreshold() {
            return promoteThreshold;
        }

        public int getRequestBaseThreshold() {
            return requestBaseThreshold;
        }

        public int getDefaultLevel() {
            return defaultLevel;
        }
    }
}
