/*
 * Adapts Pangle native ads to the AdsNative base: loadWithExtras and loadWithBid each start a
 * PAGNativeAd.loadAd request, store the returned ad in nativeAd and report the outcome through
 * notifyLoaded or notifyLoadFailed. On the extras path the loaded ad's media extra info is read
 * for a price. A positive price is reported as revenue and, when the extras carried an
 * OptAdInfoInner, wrapped in a BidInfo whose callbacks pass auction wins and losses back to the
 * Pangle ad. The bid path instead sends the bid's reason string as the request's ad string and
 * skips price handling.
 */
package com.jalvator.ads.adapter.pangle;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;

import java.util.Map;

public class PangleNativeAd extends AdsNative<PAGNativeAd> {

    /**
     * Written by the success callback of either load path, so a later load replaces it; it can be
     * null when the SDK hands back no ad.
     */
    private PAGNativeAd nativeAd;
    private final String tag = PangleNativeAd.class.getSimpleName();

    public PangleNativeAd(IAdsNativeAction actionListener) {
        super(actionListener);
    }

    @Override
    public void destroy() {

    }


    @Override
    public void loadWithExtras(String adPlacementId, Map<String, Object> extras) {
        AdLog.d(tag, "load : " + adPlacementId);
        // Stays null when extras are null, lack the key, or hold a value of another type, because
        // the cast failure is swallowed; no bid info is attached then.
        OptAdInfoInner finalAdInfo = null;
        if (extras != null) {
            try {
                finalAdInfo = (OptAdInfoInner) extras.get(AdShowArg.adDataInfoKey);
            } catch (Exception ignored) {
            }
        }
        // Effectively final copy so the anonymous listener can capture it.
        final OptAdInfoInner finalAdInfoInner = finalAdInfo;
        PAGNativeAd.loadAd(adPlacementId, new PAGNativeRequest(), new PAGNativeAdLoadListener(){

            @Override
            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                // applyBidInfo logs and returns on a null ad, so calling it before the null check
                // below only skips price handling in the no-fill case.
                applyBidInfo(pagNativeAd, finalAdInfoInner);
                nativeAd = pagNativeAd;

                if (nativeAd == null){
                    // A success callback with no ad is reported as a load failure with inner code
                    // -1, under the same outer code that SDK errors use.
                    notifyLoadFailed(-1001, -1,  "feedAdListener loaded success .but ad no fill ");
                    AdLog.d(tag, "feedAdListener loaded success .but ad no fill ");
                    return;
                }

                notifyLoaded();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AdLog.d(tag, "onNativeFail : " + errorCode + " : " + errorMsg);

                // Passes the SDK's own error code and message through under the shared outer code
                // -1001.
                notifyLoadFailed(-1001, errorCode,  errorMsg);
            }

        });
    }

    /**
     * Reads the price from the ad's media extra info and, when it is positive, reports it as
     * revenue and attaches a ready BidInfo to the ad info. Example: a price of 0.85 gives
     * notifyRevenue(0.85) and BidInfo(0.85, "USD", ...); a missing price becomes 0 and is only
     * logged as a non-bidding unit.
     */
    private void applyBidInfo(PAGNativeAd ad, OptAdInfoInner finalAdInfoInner) {
        if (ad == null || ad.getMediaExtraInfo() == null){
            AdLog.e("Pangle 原生 非Bidding广告单元 ===========================");
            return;
        }
        Double price = 0.00d;

        try {
            // A missing key yields null, and a non-Double value throws a ClassCastException that
            // is swallowed, leaving price at 0.
            price = (Double) ad.getMediaExtraInfo().get("price");
        } catch (Exception ignored) {
        }

        double priceDouble = price != null ? price : 0.00d;
        // Zero, negative and very small prices count as no price: 0.0 or -1.5 are only logged,
        // while 0.01 goes on to revenue and bid info.
        if (priceDouble < 0.0000000001){
            // price <= 0
            AdLog.e("Pangle 原生 非Bidding广告单元 ===========================");
        } else {
            //notify revenue
            notifyRevenue(priceDouble);
            // bid info
            if (finalAdInfoInner != null){

                BidInfo bidInfo = new BidInfo(priceDouble, "USD", "", new BidNotify() {
                    @Override
                    public void onBidWin(OptAdInfoInner currentAd, OptAdInfoInner winnerAd) {
                        // Reports the winner's real eCPM to Pangle as the winning price, or 0 when
                        // no winner is given.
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
                        // Maps the auction's loss reason to the string code given to ad.loss:
                        // BID_WIN_NOT_SHOW gives "2", AD_LOAD_FAIL or TIMEOUT give "1", and any
                        // other or null reason gives "102".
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
                            // The winner's platform id is turned into a short name by
                            // PangleUtil.getPlatformName; for example, id 4 becomes "admob".
                            ad.loss(ecpm, lossReason, PangleUtil.getPlatformName(winnerAd.getPlatformId()));
                        }else{
                            ad.loss(0d, lossReason, "");
                        }

                    }
                });
                // Marked ready and stored on the OptAdInfoInner that came in through extras, so
                // that object now carries this price and its win/loss notifier.
                bidInfo.setReady(true);
                finalAdInfoInner.setBidInfo(bidInfo);
            }
        }
    }

    @Override
    public void loadWithBid(String adPlacementId, BidInfo bidInfo) {
        AdLog.d(tag, "load : " + adPlacementId);

        PAGNativeRequest request = new PAGNativeRequest();
        // bidInfo must be non-null, or getReason throws a NullPointerException before any request
        // is made.
        request.setAdString(bidInfo.getReason());

        PAGNativeAd.loadAd(adPlacementId, request, new PAGNativeAdLoadListener(){

            @Override
            public void onAdLoaded(PAGNativeAd pagNativeAd) {
                // Unlike loadWithExtras, no price is read here and no revenue is reported.
                nativeAd = pagNativeAd;


                if (nativeAd == null){
                    notifyLoadFailed(-1001, -1,  "feedAdListener loaded success .but ad no fill ");
                    AdLog.d(tag, "feedAdListener loaded success .but ad no fill ");
                    return;
                }

                notifyLoaded();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AdLog.d(tag, "onNativeFail : " + errorCode + " : " + errorMsg);

                notifyLoadFailed(-1001, errorCode,  errorMsg);
            }

        });

    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
