/*
 * Wraps a Pangle app-open ad: loads it either with extras or from a bid ad string, keeps the
 * result in appOpenAd, and shows it with a listener that forwards click, dismiss and show events.
 * On an extras load, a positive price reported by the ad is sent as revenue and wrapped in a
 * BidInfo on the caller's OptAdInfoInner. That BidInfo's win and loss callbacks later report the
 * auction result back to the same Pangle ad. A load must succeed before show returns true.
 */
package com.jalvator.ads.adapter.pangle;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class PangleAppOpen extends AdsAppOpen<PAGAppOpenAd> {
    /**
     * Null until a load succeeds; destroy clears it, after which show returns false.
     */
    private PAGAppOpenAd appOpenAd = null;

    public PangleAppOpen(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Only drops the reference, with no SDK teardown call.
     */
    @Override
    public void destroy() {
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    /**
     * The ad info comes from the extras under AdShowArg.adDataInfoKey; a missing key, a null map
     * or a wrong type (its cast exception is swallowed) leaves it null, and then no BidInfo is
     * attached.
     */
    @Override
    public void loadWithExtras(int orientation, final String placementId, Map<String, Object> extrasMap) {
        //------------Bidding 信息 开始-----------------------
        OptAdInfoInner optAdInfoInner = null;
        if (extrasMap != null) {
            try {
                optAdInfoInner = (OptAdInfoInner) extrasMap.get(AdShowArg.adDataInfoKey);
            } catch (Exception e) {
            }
        }
        // Final copy so the anonymous listener can capture it.
        final OptAdInfoInner optAdInfoInnerFinal = optAdInfoInner;
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        // Timeout in milliseconds, i.e. 30 seconds.
        request.setTimeout(30000);
        PAGAppOpenAd.loadAd(placementId, request, new PAGAppOpenAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                // -1001 is passed with Pangle's own code and message.
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
                // Bid info is attached before the ad is stored and notifyLoaded fires, so the
                // loaded notice already carries it.
                applyBidInfo(pagAppOpenAd, optAdInfoInnerFinal);
                //------------Bidding 信息 结束-----------------------
                appOpenAd = pagAppOpenAd;
                notifyLoaded();
            }
        });
    }

    /**
     * Reads "price" from the ad's media extra info. The cast needs a boxed Double; any other type
     * throws and is swallowed, leaving the price at 0. Example: price 0.8 gives revenue 0.8 and a
     * ready BidInfo(0.8, "USD").
     */
    private void applyBidInfo(final PAGAppOpenAd pagAppOpenAd, OptAdInfoInner optAdInfoInner) {
        if (pagAppOpenAd != null && pagAppOpenAd.getMediaExtraInfo() != null) {
            double realPrice = 0;
            try {
                Object priceObj = pagAppOpenAd.getMediaExtraInfo().get("price");
                if (priceObj != null) {
                    realPrice = (double) priceObj;
                }
            } catch (Exception e) {
            }
            // Prices below 1e-10, including a missing price, are treated as a non-bidding unit and
            // only logged; no revenue or BidInfo is produced.
            if (realPrice < 1e-10) {
                AdLog.e("Pangle 开屏 非Bidding广告单元 ===========================");
            } else {
                notifyRevenue(realPrice);
                if (optAdInfoInner != null) {
                    BidInfo bidInfo = new BidInfo(realPrice, "USD", "", new BidNotify() {
                        @Override
                        public void onBidWin(OptAdInfoInner context, OptAdInfoInner highWinAdInfo) {
                            // Reports the winner's real eCPM to Pangle, or 0.0 when no winner is
                            // given.
                            if (highWinAdInfo != null) {
                                pagAppOpenAd.win(highWinAdInfo.getRealEcpm());
                            } else {
                                pagAppOpenAd.win(0.0);
                            }
                        }

                        @Override
                        public void onBidLose(OptAdInfoInner context, OptAdInfoInner highWinAdInfo, BidLoseReason bidLoseReason) {
                            // Maps the mediation reason to Pangle's loss code: BID_WIN_NOT_SHOW
                            // gives "2", AD_LOAD_FAIL or TIMEOUT give "1", and anything else, null
                            // included, gives "102".
                            String reason ;
                            if(bidLoseReason == BidLoseReason.BID_WIN_NOT_SHOW){
                                reason = "2";
                            }else if(bidLoseReason == BidLoseReason.AD_LOAD_FAIL || bidLoseReason == BidLoseReason.TIMEOUT){
                                reason = "1";
                            }else{
                                reason = "102";
                            }
                            if (highWinAdInfo != null) {
                                // The winner's eCPM and platform name, resolved by PangleUtil from
                                // its platform id, go with the loss; with no winner, 0.0 and an
                                // empty name are sent.
                                pagAppOpenAd.loss(highWinAdInfo.getRealEcpm(),reason,PangleUtil.getPlatformName(highWinAdInfo.getPlatformId()));
                            } else {
                                pagAppOpenAd.loss(0.0, reason,"");
                            }
                        }
                    });
                    bidInfo.setReady(true);
                    optAdInfoInner.setBidInfo(bidInfo);
                }
            }
        } else {
            AdLog.e("Pangle 开屏 非Bidding广告单元 ===========================");
        }
    }

    /**
     * Loads from the ad string held in bidInfo.getReason(), so bidInfo must not be null. No
     * timeout is set and no revenue or bid info is applied here.
     */
    @Override
    public void loadWithBid(int orientation, final String placementId, BidInfo bidInfo) {
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        request.setAdString(bidInfo.getReason());
        PAGAppOpenAd.loadAd(placementId, request, new PAGAppOpenAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {

                appOpenAd = pagAppOpenAd;
                notifyLoaded();
            }
        });
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Needs both a loaded ad and an activity; otherwise it shows nothing and returns false.
        if (appOpenAd != null && activity != null) {
            appOpenAd.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {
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
                    // Both shown and impression are reported from the same onAdShowed callback.
                    notifyShown();
                    notifyImpression();
                }
            });
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
