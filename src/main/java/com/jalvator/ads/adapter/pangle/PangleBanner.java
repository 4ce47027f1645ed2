/*
 * Wraps a Pangle banner: loads it with extras or from a bid ad string at a size chosen by
 * size_type, keeps the result in bannerAd, and destroys it on the main thread. On an extras load,
 * a positive price from the ad's media extra info becomes revenue and a BidInfo on the caller's
 * OptAdInfoInner. That BidInfo's win and loss callbacks report the auction outcome back to the
 * same banner ad. Load failures are logged and passed on with -1001 plus Pangle's code and
 * message.
 */
package com.jalvator.ads.adapter.pangle;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;

import java.util.Map;

public class PangleBanner extends AdsBanner<PAGBannerAd> {

    /**
     * Log tag, i.e. "PangleBanner".
     */
    private final String tag = PangleBanner.class.getSimpleName();
    private PAGBannerAd bannerAd = null;

    public PangleBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Teardown is posted to the main thread. A throwable from the SDK destroy is caught and
     * printed, the reference is cleared either way, and a second call finds null and does nothing.
     */
    @Override
    public void destroy() {
        TopGlobalFunKt.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAd != null) {
                    try {
                        bannerAd.destroy();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    bannerAd = null;
                }
            }
        });
    }

    @Override
    public void loadWithExtras(String adUnit, int size_type, Map<String, Object> extrasMap) {
        AdLog.d(tag, "load : " + adUnit);
        //------------Bidding 信息 开始-----------------------
        OptAdInfoInner optAdInfoInner = null;
        if (extrasMap != null) {
            try {
                // A missing key or wrong type leaves this null, so no BidInfo is attached after
                // loading.
                optAdInfoInner = (OptAdInfoInner) extrasMap.get(AdShowArg.adDataInfoKey);
            } catch (Exception e) {
            }
        }
        // Final copy so the load listener can capture it.
        final OptAdInfoInner optAdInfoInnerFinal = optAdInfoInner;
        //------------Bidding 信息 结束-----------------------
        PAGBannerSize pagBannerSize = (size_type == 1001) ? PAGBannerSize.BANNER_W_320_H_50 : PAGBannerSize.BANNER_W_300_H_250;
        // The size picked above follows size_type: 1001 gives 320x50, and any other value, e.g.
        // 1002, gives 300x250.
        PAGBannerRequest request = new PAGBannerRequest(pagBannerSize);
        PAGBannerAd.loadAd(adUnit, request, new PAGBannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.d(tag, "LoadFail : " + adUnit + " | code : " + code + " | message : " + message);
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGBannerAd pagBannerAd) {
                // Bid info is attached before bannerAd is set and notifyLoaded fires, so listeners
                // see it at once.
                applyBidInfo(pagBannerAd, optAdInfoInnerFinal);
                bannerAd = pagBannerAd;
                notifyLoaded();
                AdLog.d(tag, "LoadSuccess : " + adUnit);
            }
        });
    }

    @Override
    public void loadWithBid(String adUnit, int size_type, BidInfo bidInfo) {
        AdLog.d(tag, "load : " + adUnit);
        // Same size rule as loadWithExtras: 1001 gives 320x50, and anything else gives 300x250.
        PAGBannerSize pagBannerSize = (size_type == 1001) ? PAGBannerSize.BANNER_W_320_H_50 : PAGBannerSize.BANNER_W_300_H_250;
        final PAGBannerRequest request = new PAGBannerRequest(pagBannerSize);
        request.setAdString(bidInfo.getReason());
        PAGBannerAd.loadAd(adUnit, request, new PAGBannerAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.d(tag, "LoadFail : " + adUnit + " | code : " + code + " | message : " + message);
                notifyLoadFailed(-1001, code, message);
            }

            @Override
            public void onAdLoaded(PAGBannerAd pagBannerAd) {

                bannerAd = pagBannerAd;
                notifyLoaded();
                AdLog.d(tag, "LoadSuccess : " + adUnit);
            }
        });
    }

    /**
     * The price must be a boxed Double; another type throws and is swallowed, keeping 0. Example:
     * price 1.2 gives notifyRevenue(1.2) and a ready BidInfo(1.2, "USD").
     */
    private void applyBidInfo(final PAGBannerAd pagBannerAd, OptAdInfoInner optAdInfoInner) {
        if (pagBannerAd != null && pagBannerAd.getMediaExtraInfo() != null) {
            double realPrice = 0;
            try {
                Object priceObj = pagBannerAd.getMediaExtraInfo().get("price");
                if (priceObj != null) {
                    realPrice = (double) priceObj;
                }
            } catch (Exception e) {
            }
            // Below 1e-10, including absent or zero prices, the unit is treated as non-bidding and
            // only a log is written.
            if (realPrice < 1e-10) {
                AdLog.e("Pangle Banner 非Bidding广告单元 ===========================");
            } else {
                notifyRevenue(realPrice);
                if (optAdInfoInner != null) {
                    BidInfo bidInfo = new BidInfo(realPrice, "USD", "", new BidNotify() {
                        @Override
                        public void onBidWin(OptAdInfoInner context, OptAdInfoInner highWinAdInfo) {
                            // Sends the winner's real eCPM to Pangle, or 0.0 when the winner is
                            // unknown.
                            if (highWinAdInfo != null) {
                                pagBannerAd.win(highWinAdInfo.getRealEcpm());
                            } else {
                                pagBannerAd.win(0.0);
                            }
                        }

                        @Override
                        public void onBidLose(OptAdInfoInner context, OptAdInfoInner highWinAdInfo, BidLoseReason bidLoseReason) {
                            String reason ;
                            // BID_WIN_NOT_SHOW maps to "2", AD_LOAD_FAIL and TIMEOUT map to "1",
                            // and any other reason, null included, maps to "102".
                            if(bidLoseReason == BidLoseReason.BID_WIN_NOT_SHOW){
                                reason = "2";
                            }else if(bidLoseReason == BidLoseReason.AD_LOAD_FAIL || bidLoseReason == BidLoseReason.TIMEOUT){
                                reason = "1";
                            }else{
                                reason = "102";
                            }
                            if (highWinAdInfo != null) {
                                // Includes the winner's eCPM and platform name via PangleUtil;
                                // with no winner, 0.0 and an empty name are sent.
                                pagBannerAd.loss(highWinAdInfo.getRealEcpm(),reason,PangleUtil.getPlatformName(highWinAdInfo.getPlatformId()));
                            } else {
                                pagBannerAd.loss(0.0,reason,"");
                            }
                        }
                    });
                    bidInfo.setReady(true);
                    optAdInfoInner.setBidInfo(bidInfo);
                }
            }
        } else {
            AdLog.e("Pangle Banner 非Bidding广告单元 ===========================");
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
