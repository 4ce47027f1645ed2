/*
 * Wraps the Facebook Audience Network RewardedVideoAd in the AdsRewarded contract. Each load
 * creates a new RewardedVideoAd from the global context and builds a config that carries the
 * callback handler with cache-failure reporting turned on. The bid variant also adds the bid
 * payload. The handler maps load, click, impression, completion and close events onto the base
 * class's notify methods. destroy releases and clears the held ad.
 */
package com.jalvator.ads.adapter.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class FaceBookRewardVideoAd extends AdsRewarded<RewardedVideoAd> {
    private static final String logTag = "FaceBookRewardVideoAd";
    /**
     * Replaced on every load and set to null by destroy.
     */
    private RewardedVideoAd rewardedVideoAd;
    public FaceBookRewardVideoAd(IAdsAction action) {
        super(action);
    }

    @Override
    public void loadWithExtras(String placementId, Map<String, Object> extras) {
        AdLog.d(logTag + " load : " + placementId);
        Context context = OptAdGlobalConfig.getInstance().getContext();
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
        RewardAdCallBackHandler mCallBack = new RewardAdCallBackHandler();
        // withFailOnCacheFailureEnabled(true) has the SDK report a media cache failure through
        // onError instead of treating the load as finished.
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig().withAdListener(mCallBack).withFailOnCacheFailureEnabled(true).build();
        rewardedVideoAd.loadAd(config);
    }

    @Override
    public void destroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {
        AdLog.d(logTag + " loadWithBid : " + placementId + " | bidInfo.getBidid() :" + bidInfo.getReason());
        Context context = OptAdGlobalConfig.getInstance().getContext();
        rewardedVideoAd = new RewardedVideoAd(context, placementId);
        RewardAdCallBackHandler mCallBack = new RewardAdCallBackHandler();
        // The config matches the plain load except for withBid, whose value comes from
        // BidInfo.getReason().
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig().withBid(bidInfo.getReason()).withAdListener(mCallBack).withFailOnCacheFailureEnabled(true).build();
        rewardedVideoAd.loadAd(config);

    }

    @Override
    public String getPlatformName() {
        return null;
    }

    //回调
    private class RewardAdCallBackHandler implements S2SRewardedVideoAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // -1001 is passed first, then the SDK error code and its message.
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }

        /**
         * A single SDK impression yields two notifications, shown first and then impression.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
            notifyShown();
            notifyImpression();
        }

        @Override
        public void onRewardedVideoClosed() {
            // Closing the video is the only path in this handler that reports closed.
            notifyClosed();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Completion of the video is reported as notifyStatus(1), not through a separate
            // reward call.
            notifyStatus(1);
        }

        @Override
        public void onRewardServerSuccess() {

        }

        @Override
        public void onRewardServerFailed() {
            AdLog.i(logTag, "onRewardServerFailed: ");
        }
    }
}
