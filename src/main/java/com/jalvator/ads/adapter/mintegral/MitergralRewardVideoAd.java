/*
 * Adapts the MBridge reward-video SDK to the app's rewarded ad contract, working with the
 * MintegralAdPlatform registered under platform id 14, which keeps track of ad ids that currently
 * hold a loaded ad. Each load stores adId and refuses to start when that platform is missing or of
 * another type (-2006) or the id is already marked loaded (-2009). Otherwise it builds an SDK
 * handler, wraps it in MintegralRewardVideo, sets mute and reward-plus, attaches a listener and
 * posts the load to the main thread. The listener marks the id loaded on video load success and
 * unmarks it on load failure, show and show failure. destroy also unmarks it and removes the
 * handlers held by MBridgeSDKManager. A close reports completion status 1 or 0 before the closed
 * event.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.adapter.mintegral.manager.MBridgeSDKManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

public class MitergralRewardVideoAd extends AdsRewarded<MintegralRewardVideo> {
    private static final String TAG = "MitergralRewardVideoAd";
    private MintegralRewardVideo rewardAd;
    /**
     * Set by each load before its checks; it is the key shared with the platform's loaded-ad
     * tracking and with MBridgeSDKManager, and null before the first load.
     */
    private String adId;

    public MitergralRewardVideoAd(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Does nothing when the platform is not a MintegralAdPlatform. Called on load failure, show,
     * show failure and destroy, so an id becomes loadable again once its ad is used up or has
     * failed.
     */
    private void removeAdFromPlatform() {
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (adPlatform instanceof MintegralAdPlatform) {
            MintegralAdPlatform mintegralPlatform = (MintegralAdPlatform) adPlatform;
            mintegralPlatform.removeLoadedAd(adId);
        }
    }


    private RewardVideoListener createVideoListener() {
        return new RewardVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onLoadSuccess: "
                        + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId())
                        + "  " + mBridgeIds.getUnitId());
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                // The id is marked before notifyLoaded, so from then on the guard in both load
                // methods rejects another load of the same id until it is unmarked.
                IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
                if (adPlatform instanceof MintegralAdPlatform) {
                    MintegralAdPlatform mintegralPlatform = (MintegralAdPlatform) adPlatform;
                    mintegralPlatform.addLoadedAd(adId);
                }

                AdLog.d(TAG, "onVideoLoadSuccess: "
                        + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId())
                        + "  " + mBridgeIds.getUnitId());
                notifyLoaded();
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                removeAdFromPlatform();
                AdLog.d(TAG, "onVideoLoadFail: " + s + "  " + mBridgeIds.toString());
                notifyLoadFailed(-1001, -1, s);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // Showing consumes the ad, so the id is unmarked first and a later load of it can
                // proceed.
                removeAdFromPlatform();
                AdLog.d(TAG, "onAdShow: " + mBridgeIds.toString());
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                removeAdFromPlatform();
                AdLog.d(TAG, "onShowFail: " + s + "  " + mBridgeIds.toString());
                // Show failures are reported with code -4002 and a message built from the tag and
                // the SDK text.
                notifyShowFailed(-4002, 0, TAG+" | "+s +" = "+null);
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                //可通过 rewardInfo.isCompleteView() 查询是否完整播放。
                if (rewardInfo != null && rewardInfo.isCompleteView()) {
                    notifyStatus(1);
                } else {
                    notifyStatus(0);
                }
                notifyClosed();
                // rewardInfo may be null here, so the log call is guarded; a throw is logged
                // instead of escaping the callback after closed was already sent.
                try {
                    AdLog.d(TAG, "onAdClose : " + mBridgeIds.toString() + "  " + rewardInfo.toString());
                } catch (Throwable e) {
                    AdLog.d(TAG, "onAdClose: " + e.toString());
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onEndcardShow : "
                        + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId())
                        + "  " + mBridgeIds.getUnitId());
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onVideoComplete : "
                        + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId())
                        + "  " + mBridgeIds.getUnitId());
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onVideoAdClicked : "
                        + (TextUtils.isEmpty(mBridgeIds.getPlacementId()) ? "" : mBridgeIds.getPlacementId())
                        + "  " + mBridgeIds.getUnitId());
                notifyClicked();
            }
        };
    }

    @Override
    public void destroy() {
        // Runs outside the try, so the id is unmarked even if handler removal throws.
        removeAdFromPlatform();
        // Any throwable from handler removal or listener detach is logged and not propagated.
        try {
            MBridgeSDKManager.getInstance().removeHandlers(adId);
            if (null != rewardAd) {
                rewardAd.setListener(null);
                rewardAd = null;
            }
        } catch (Throwable e) {
            AdLog.d(TAG, "destroy: " + e.getMessage());
        }
    }

    @Override
    public void loadWithExtras(String id, Map<String, Object> extras) {
        AdLog.d(TAG, "load : " + id);
        adId = id;
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (adPlatform instanceof MintegralAdPlatform) {
            MintegralAdPlatform mintegralPlatform = (MintegralAdPlatform) adPlatform;
            // Example: load "A" succeeds and onVideoLoadSuccess marks "A"; a second load of "A"
            // before it is shown fails here with -2009 and returns before rewardAd is replaced, so
            // the waiting ad stays in place.
            if (mintegralPlatform.isAdLoaded(adId)) {
                AdLog.d(TAG, " ad has loaded adId : " + adId);
                notifyLoadFailed(-2009, 0,
                    "load reward exception, platformId = " + 14 + "error : " + "ad has loaded adId : " + adId);
                return;
            }
        } else {
            // A null platform also fails the instanceof check, so it lands here with -2006 and no
            // handler is built.
            notifyLoadFailed(-2006, 0,
                "load reward exception, platformId = " + 14 + "error : " + "adPlatform error adId : " + adId);
            return;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        MBRewardVideoHandler mBInterstitialVideoHandler = new MBRewardVideoHandler(context, "", adId);
        rewardAd = new MintegralRewardVideo(mBInterstitialVideoHandler);
        // 1 plays muted, 2 plays with sound
        mBInterstitialVideoHandler.playVideoMute(
                OptAdSdkMgr.getInstance().isMuted() ? 1
                        : 2);
        // The listener is attached before the load is posted, so no load callback is missed.
        mBInterstitialVideoHandler.setRewardVideoListener(createVideoListener());
        mBInterstitialVideoHandler.setRewardPlus(true);
        // The SDK load runs later on the main thread; this method returns before loading starts.
        TopGlobalFunKt.postToMainThread(mBInterstitialVideoHandler::load);
    }

    @Override
    public void loadWithBid(String id, BidInfo bidInfo) {
        AdLog.d(TAG, "loadWithBid : " + id + " | payLoad : " + bidInfo.getReason());
        // Storing the id before the checks means the failure messages and any later unmark use
        // this id.
        adId = id;
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (adPlatform instanceof MintegralAdPlatform) {
            MintegralAdPlatform mintegralPlatform = (MintegralAdPlatform) adPlatform;
            // Same duplicate guard as loadWithExtras, with the same codes and messages.
            if (mintegralPlatform.isAdLoaded(adId)) {
                AdLog.d(TAG, " ad has loaded adId : " + adId);
                notifyLoadFailed(-2009, 0,
                        "load reward exception, platformId = " + 14 + "error : " + "ad has loaded adId : " + adId);
                return;
            }
        } else {
            notifyLoadFailed(-2006, 0,
                    "load reward exception, platformId = " + 14 + "error : " + "adPlatform error adId : " + adId);
            return;
        }

        Context context = OptAdGlobalConfig.getInstance().getContext();
        MBBidRewardVideoHandler mBBidRewardVideoHandler = new MBBidRewardVideoHandler(context, "", adId);
        rewardAd = new MintegralRewardVideo(mBBidRewardVideoHandler);
        // 1 plays muted, 2 plays with sound
        mBBidRewardVideoHandler.playVideoMute(
                OptAdSdkMgr.getInstance().isMuted() ? 1
                        : 2);
        mBBidRewardVideoHandler.setRewardVideoListener(createVideoListener());
        mBBidRewardVideoHandler.setRewardPlus(true);
        // The bid payload from getReason() is read when the posted task runs and goes to
        // loadFromBid instead of a plain load.
        TopGlobalFunKt.postToMainThread(() -> mBBidRewardVideoHandler.loadFromBid(bidInfo.getReason()));
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
