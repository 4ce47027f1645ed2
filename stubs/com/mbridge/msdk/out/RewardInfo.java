// Stand-in for the Mintegral SDK's reward result, not the real one: written from the Mintegral adapter's calls.
package com.mbridge.msdk.out;

public class RewardInfo {

    private final boolean completeView;
    private final int rewardAlertStatus;

    public RewardInfo(boolean completeView, int rewardAlertStatus) {
        this.completeView = completeView;
        this.rewardAlertStatus = rewardAlertStatus;
    }

    /**
     * Whether the ad was watched to the end.
     */
    public boolean isCompleteView() {
        return completeView;
    }

    /**
     * One of MBridgeConstans.IVREWARDALERT_STATUS_*.
     */
    public int getRewardAlertStatus() {
        return rewardAlertStatus;
    }

    @Override
    public String toString() {
        return "RewardInfo{completeView=" + completeView + ", rewardAlertStatus=" + rewardAlertStatus + "}";
    }
}
