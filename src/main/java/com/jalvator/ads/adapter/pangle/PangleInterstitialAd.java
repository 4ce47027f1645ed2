/*
 * Wraps a Pangle interstitial: loads it with extras or from a bid ad string, keeps the result in
 * interstitialAd, and shows it through showInternal with a listener that forwards click, dismiss
 * and show events. On an extras load, a positive reported price is sent as revenue and wrapped in
 * a BidInfo attached to the caller's OptAdInfoInner. That BidInfo's callbacks tell the same Pangle
 * ad whether it won or lost the auction. showInternal returns false until a load has stored an ad.
 */
package com.jalvator.ads.adapter.pangle;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class PangleInterstitialAd extends AdsInterstitial<PAGInterstitialAd> {

    /**
     * Null until a load succeeds; destroy clears it.
     */
    private PAGInterstitialAd interstitialAd;

    public PangleInterstitialAd(IAdsAction action) {
        super(action);
    }


    /**
     * Only drops the reference, with no SDK teardown call.
     */
    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void loadWithExtras(final String adUnitId, Map<String, Object> extrasMap) {

        //------------Bidding 开始
        OptAdInfoInner optAdInfoInner = null;
        if (extrasMap != null) {
            try {
                // A null map, a missing key or a wrong type (its cast exception is swallowed)
                // leaves this null, and then no BidInfo is attached.
                optAdInfoInner = (OptAdInfoInner) extrasMap.get(AdShowArg.adDataInfoKey);
            } catch (Exception e) {
            }
        }
        // Final copy so the anonymous listener can capture it.
        final OptAdInfoInner optAdInfoInnerFinal = optAdInfoInner;
        // Unlike the app-open load, no timeout is set on this request.
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        PAGInterstitialAd.loadAd(adUnitId, request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                // -1001 is passed with Pangle's code and message.
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd pagRewardedAd) {
                // Bid info is attached before the ad is stored and notifyLoaded fires, so the
                // loaded notice already carries it.
                applyBidInfo(pagRewardedAd,optAdInfoInnerFinal);
                //------------Bidding 结束
                interstitialAd = pagRewardedAd;
                notifyLoaded();
            }
        });
    }

    /**
     * Reads "price" from media extra info as a boxed Double; any other type throws, is swallowed,
     * and leaves 0. Example: price 2.5 gives notifyRevenue(2.5) and a ready BidInfo(2.5, "USD") on
     * the ad info.
     */
    private void applyBidInfo(final PAGInterstitialAd pagRewardedAd, OptAdInfoInner optAdInfoInner) {
        if (pagRewardedAd != null && pagRewardedAd.getMediaExtraInfo() != null) {
            double realPrice = 0;
            try {
                Object priceObj = pagRewardedAd.getMediaExtraInfo().get("price");
                if (priceObj != null) {
                    realPrice = (double) priceObj;
                }
            } catch (Exception e) {
            }
            // Below 1e-10, including a missing or zero price, the unit counts as non-bidding and
            // is only logged.
            if (realPrice < 1e-10) {
                AdLog.e("Pangle 插页 非Bidding广告单元 ===========================");
            } else {
                notifyRevenue(realPrice);
                if (optAdInfoInner != null) {
                    BidInfo bidInfo = new BidInfo(realPrice, "USD", "", new BidNotify() {
                        @Override
                        public void onBidWin(OptAdInfoInner context, OptAdInfoInner highWinAdInfo) {
                            // Reports the winner's real eCPM, or 0.0 when no winner is given.
                            if (highWinAdInfo != null) {
                                pagRewardedAd.win(highWinAdInfo.getRealEcpm());
                            } else {
                                pagRewardedAd.win(0.0);
                            }
                        }

                        @Override
                        public void onBidLose(OptAdInfoInner context, OptAdInfoInner highWinAdInfo, BidLoseReason bidLoseReason) {
                            String reason ;
                            // BID_WIN_NOT_SHOW maps to "2", AD_LOAD_FAIL and TIMEOUT map to "1",
                            // and every other reason, null included, maps to "102".
                            if(bidLoseReason == BidLoseReason.BID_WIN_NOT_SHOW){
                                reason = "2";
                            }else if(bidLoseReason == BidLoseReason.AD_LOAD_FAIL || bidLoseReason == BidLoseReason.TIMEOUT){
                                reason = "1";
                            }else{
                                reason = "102";
                            }
                            if (highWinAdInfo != null) {
                                // Sends the winner's eCPM and platform name from PangleUtil; with
                                // no winner, 0.0 and an empty name are sent.
                                pagRewardedAd.loss(highWinAdInfo.getRealEcpm(),reason,PangleUtil.getPlatformName(highWinAdInfo.getPlatformId()));
                            } else {
                                pagRewardedAd.loss(0.0,reason,"");
                            }
                        }
                    });
                    bidInfo.setReady(true);
                    optAdInfoInner.setBidInfo(bidInfo);
                }
            }
        } else {
            AdLog.e("Pangle 插页 非Bidding广告单元 ===========================");
        }
    }

    /**
     * Loads from the ad string in bidInfo.getReason(), so bidInfo must not be null; no revenue or
     * bid info is applied on this path.
     */
    @Override
    public void loadWithBid(String adUnitId, final BidInfo bidInfo) {
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        request.setAdString(bidInfo.getReason());
        PAGInterstitialAd.loadAd(adUnitId, request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd pagRewardedAd) {
                interstitialAd = pagRewardedAd;
                notifyLoaded();
            }
        });
    }

    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // Requires both a loaded ad and an activity; otherwise nothing is shown and false is
        // returned.
        if (interstitialAd != null && activity != null) {
            interstitialAd.setAdInteractionListener(new PAGInterstitialAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    notifyClicked();
                }

                @Override
                public void onAdDismissed() {
                    notifyClosed();
                }

                @Override
                public void onAdShowed() {
                    // Shown and impression are both reported from the single onAdShowed callback.
                    notifyShown();
                    notifyImpression();
                }
            });
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
