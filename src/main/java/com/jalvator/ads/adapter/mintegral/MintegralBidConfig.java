/*
 * Runs one client-side bid for a Mintegral ad unit and reports the result to a C2SBidCallback.
 * requestBid chooses request parameters from the ad type, builds a BidManager, attaches a listener
 * and starts the bid. On success, the price, currency and token from the response are packed into
 * a BidInfo. That BidInfo's BidNotify later sends a win or loss notice back through the same
 * response object. Failures are reported through onBidFail, whether they come from the SDK, a null
 * adDataInfo or anything thrown during setup.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.bid.BidNotify;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;

import java.util.concurrent.atomic.AtomicReference;

public class MintegralBidConfig extends BaseBidConfig {
    private final AtomicReference<BidManager> bidManager = new AtomicReference<>(null);
    private final String tag = MintegralBidConfig.class.getSimpleName();

    /**
     * The bid token is the buyer uid the SDK returns for this context.
     */
    @Override
    public String getBidToken(@NonNull Context context) {
        return BidManager.getBuyerUid(context);
    }

    @Override
    public void initBidder(Context context) {

    }

    @Override
    public void requestBid(Context context, String placementId, OptAdInfoInner adDataInfo, C2SBidCallback bidCallback) {
        AdLog.d(tag + " executeC2SBid | placementId : " + placementId
                + " | adId : " + (adDataInfo == null ? null : adDataInfo.getAdId()));
        try {
            // A null adDataInfo is reported at once, before any SDK object is built, because every
            // later branch and listener reads its ad id.
            if (adDataInfo == null) {
                if (bidCallback != null) {
                    bidCallback.onBidFail("adDataInfo == null");
                }
                return;
            }

            BidManager bidManager;
            // Type codes choose the request: 1 and 8 build banners with sizes passed through
            // ADLibUtils.dpToPx, 5 builds a splash request, and any other value falls through to
            // the plain constructor that takes only the unit id.
            if (adDataInfo.getAdType() == 1) {
                // 320x50 banner
                bidManager = new BidManager(new BannerBidRequestParams("", adDataInfo.getAdId(), ADLibUtils.dpToPx(320), ADLibUtils.dpToPx(50)));
            } else if (adDataInfo.getAdType() == 8) {
                // 300x250 banner
                bidManager = new BidManager(new BannerBidRequestParams("", adDataInfo.getAdId(), ADLibUtils.dpToPx(300), ADLibUtils.dpToPx(250)));
            } else if (adDataInfo.getAdType() == 5) {
                bidManager = new BidManager(new SplashBidRequestParams("", adDataInfo.getAdId(), true, 2, 30, 30));
            } else {
                bidManager = new BidManager("", adDataInfo.getAdId());
            }

            // The listener captures placementId, adDataInfo, context and bidCallback, so its
            // callbacks log and report for this request only.
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String msg) {
                    AdLog.d(tag + " onFailed | placementId : " + placementId
                            + " | adId : " + adDataInfo.getAdId() + " | msg : " + msg);
                    if (bidCallback != null) {
                        bidCallback.onBidFail(msg);
                    }
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    AdLog.d(tag + " onSuccessed | placementId : " + placementId
                            + " | adId : " + adDataInfo.getAdId());
                    // A null response returns silently, and bidCallback then gets neither success
                    // nor failure.
                    if (bidResponsed == null) {
                        return;
                    }
                    // For example, a price of "1.25" yields 1.25. A null or non-numeric price
                    // makes parseDouble throw, which is caught, so the bid goes on with price 0.
                    double bid_price = 0;
                    try {
                        bid_price = Double.parseDouble(bidResponsed.getPrice());
                    } catch (Exception e) {
                        // price stays 0 when it cannot be parsed
                    }
                    // The BidNotify closes over bidResponsed, so the win or loss notice goes to
                    // the response that produced this BidInfo.
                    BidInfo bidInfo = new BidInfo(bid_price, bidResponsed.getCur(), bidResponsed.getBidToken(), new BidNotify() {
                        @Override
                        public void onBidWin(OptAdInfoInner winner, OptAdInfoInner loser) {
                            AdLog.d(tag + " notifyWin | placementId : " + placementId
                                    + " | adId : " + winner.getAdId());
                            bidResponsed.sendWinNotice(context);
                        }

                        @Override
                        public void onBidLose(OptAdInfoInner winner, OptAdInfoInner loser, BidLoseReason bidLoseReason) {
                            // The log prints the winner's ad id, not the loser's, even on the loss
                            // path.
                            AdLog.d(tag + " notifyLose | placementId : " + placementId
                                    + " | adId : " + winner.getAdId() + " | bidLoseReason : "+bidLoseReason.name());
                            BidLossCode bidLossCode;
                            // Lose reasons map to SDK loss codes: LOST_TO_HIGHER_BIDDER becomes
                            // price-not-highest, TIMEOUT becomes time-out, and any other reason
                            // becomes win-but-not-show.
                            if (bidLoseReason == BidLoseReason.LOST_TO_HIGHER_BIDDER) {
                                bidLossCode = BidLossCode.bidPriceNotHighest();
                            } else if (bidLoseReason == BidLoseReason.TIMEOUT) {
                                bidLossCode = BidLossCode.bidTimeOut();
                            } else {
                                bidLossCode = BidLossCode.bidWinButNotShow();
                            }
                            bidResponsed.sendLossNotice(context, bidLossCode);
                        }
                    });
                    if (bidCallback != null) {
                        bidCallback.onBidSuccess(bidInfo);
                    }
                }
            });
            // bid() only starts the request, and the outcome arrives later through the listener.
            // An exception thrown while building or starting is caught below.
            bidManager.bid();
        } catch (Throwable throwable) {
            // Any Throwable is reported with a fixed message, and the original cause is not passed
            // on.
            if (bidCallback != null) {
                bidCallback.onBidFail("Mintegral bid failed");
            }
        }
    }

}
