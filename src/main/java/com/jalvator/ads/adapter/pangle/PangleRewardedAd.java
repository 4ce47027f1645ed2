/*
 * Adapts Pangle rewarded ads to the AdsRewarded base in the same way as the native adapter.
 * loadWithExtras loads with an empty request and, on success, runs applyBidInfo before storing the
 * ad and calling notifyLoaded. loadWithBid sends the bid's reason as the ad string and only stores
 * the ad and notifies. applyBidInfo reads a price from the ad's media extra info, reports positive
 * prices as revenue and attaches a ready BidInfo whose callbacks forward auction wins and losses
 * to the Pangle ad.
 */
package com.jalvator.ads.adapter.pangle;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class PangleRewardedAd extends AdsRewarded<PAGRewardedAd> {

    public PangleRewardedAd(IAdsAction actionListener) {
        super(actionListener);
    }


    /**
     * Only drops the reference to the loaded ad; no method is called on the SDK object.
     */
    @Override
    public void destroy() {
        if (this.rewardedAd != null){
            this.rewardedAd = null;
        }
    }

    @Override
    public void loadWithExtras(String adPlacementId, Map<String, Object> extras) {

        // Stays null when extras are null, lack the key, or hold a value of another type; the cast
        // failure is swallowed and bid info is then skipped.
        OptAdInfoInner finalAdInfo = null;
        if (extras != null) {
            try {
                finalAdInfo = (OptAdInfoInner) extras.get(AdShowArg.adDataInfoKey);
            } catch (Exception ignored) {
            }
        }
        final OptAdInfoInner finalAdInfoInner = finalAdInfo;
        PAGRewardedAd.loadAd(adPlacementId, new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                // Price handling runs before the ad is stored and before notifyLoaded, so revenue
                // and bid info are already set when load listeners are called.
                applyBidInfo(pagRewardedAd, finalAdInfoInner);
                rewardedAd = pagRewardedAd;
                notifyLoaded();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // SDK errors pass their code and message through under outer code -1001.
                notifyLoadFailed(-1001, errorCode, errorMsg);
            }
        });
    }

    @Override
    public void loadWithBid(String adPlacementId, BidInfo bidInfo) {
        PAGRewardedRequest request = new PAGRewardedRequest();
        // bidInfo must be non-null, or getReason throws before the request is sent.
        request.setAdString(bidInfo.getReason());
        PAGRewardedAd.loadAd(adPlacementId, request, new PAGRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(PAGRewardedAd pagRewardedAd) {
                rewardedAd = pagRewardedAd;
                notifyLoaded();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                notifyLoadFailed(-1001, errorCode, errorMsg);
            }
        });
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    /**
     * Written by both load paths' success callbacks and cleared by destroy.
     */
    private PAGRewardedAd rewardedAd;

    /**
     * Same flow as the native adapter: a null ad or null extra info logs a non-bidding unit;
     * otherwise a positive price, such as 1.2, gives notifyRevenue(1.2) and a USD BidInfo attached
     * to the ad info when one was passed in.
     */
    private void applyBidInfo(PAGRewardedAd ad, OptAdInfoInner finalAdInfoInner) {
        if (ad == null || ad.getMediaExtraInfo() == null){
            AdLog.e("Pangle 激励 非Bidding广告单元 ===========================");
            return;
        }
        Double price = 0.00d;

        try {
            price = (Double) ad.getMediaExtraInfo().get("price");
        } catch (Exception ignored) {
        }

        double priceDouble = price != null ? price : 0.00d;
        // Values below the tiny threshold, including 0 from a missing or wrongly typed price, are
        // treated as no price and only logged.
        if (priceDouble < 0.0000000001){
            // price <= 0
            AdLog.e("Pangle 激励 非Bidding广告单元 ===========================");
        } else {
            //notify revenue
            notifyRevenue(priceDouble);
            // bid info
            if (finalAdInfoInner != null){

                BidInfo bidInfo = new BidInfo(priceDouble, "USD", "", new BidNotify() {
                    @Override
                    public void onBidWin(OptAdInfoInner currentAd, OptAdInfoInner winnerAd) {
                        if (winnerAd != null){
                            double ecpm = winnerAd.getRealEcpm();
                            ad.win(ecpm);
                        } else {
                            ad.win(0d);
                        }
                    }

                    @Override
                    public void onBidLose(OptAdInfoInner currentAd, OptAdInfoInner winnerAd, BidLoseReason bidLoseReason) {
                        String lossReason;
                        // BID_WIN_NOT_SHOW maps to "2", AD_LOAD_FAIL or TIMEOUT to "1", and any
                        // other or null reason to "102".
                        if (bidLoseReason != null){
                            if (bidLoseReason == BidLoseReason.BID_WIN_NOT_SHOW){
                                lossReason = "2";
                            } else if (bidLoseReason == BidLoseReason.AD_LOAD_FAIL
                                    || bidLoseReason == BidLoseReason.TIMEOUT
                            ){
                                lossReason = "1";
                            } else {
                                lossReason = "102";
                            }
                        } else {
                            lossReason = "102";
                        }
                        if (winnerAd != null){
                            double ecpm = winnerAd.getRealEcpm();
                            // Reports the winner's real eCPM and short platform name; with no
                            // winner, the price is 0 and the name is empty.
                            ad.loss(ecpm, lossReason, PangleUtil.getPlatformName(winnerAd.getPlatformId()));
                        }else{
                            ad.loss(0d, lossReason, "");
                        }

                    }
                });
                // Ready flag and storage on the shared ad info happen only when an OptAdInfoInner
                // came in through extras.
                bidInfo.setReady(true);
                finalAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }
}
