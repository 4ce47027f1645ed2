/*
 * Adapts a Mintegral interstitial to the library's AdsInterstitial lifecycle. Both load methods
 * first require the platform registered under id 14 to be a MintegralAdPlatform and refuse an ad
 * id it already marks loaded. They then build a handler, wrap it in MintegralInterstitial, attach
 * a listener that turns SDK callbacks into notify calls, and post the load to the main thread. The
 * platform's loaded set gains the id on load success. It loses the id on load failure, show, show
 * failure and destroy, so the same unit cannot be loaded twice while a loaded copy waits.
 */
package com.jalvator.ads.adapter.mintegral;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

public class MintegralInterstitialAd extends AdsInterstitial<MintegralInterstitial> {

    private static final String TAG = "MintegralInterstitialAd";
    /**
     * Set by either load method and cleared by destroy; showInternal returns false while it is
     * null.
     */
    private MintegralInterstitial interstitial;
    /**
     * The id from the latest load call. reportToPlatform and the load-success callback use it, so
     * a second load on this instance retargets both.
     */
    private String adId = "";

    public MintegralInterstitialAd(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Removes adId from platform 14's loaded set, and does nothing when that platform is not a
     * MintegralAdPlatform.
     */
    private void reportToPlatform() {
        IAdPlatform iAdPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (iAdPlatform instanceof MintegralAdPlatform) {
            ((MintegralAdPlatform) iAdPlatform).removeLoadedAd(adId);
        }
    }

    /**
     * A fresh listener is built per load, with the same callback mapping for standard and bid
     * handlers.
     */
    private NewInterstitialListener createListener() {
        return new NewInterstitialListener() {
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                // The id is marked loaded before notifyLoaded, so a load of the same id started
                // from that notification is refused with -2009.
                IAdPlatform iAdPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
                if (iAdPlatform instanceof MintegralAdPlatform) {
                    ((MintegralAdPlatform) iAdPlatform).addLoadedAd(adId);
                }
                AdLog.e(TAG, "onInterstitialLoadSuccess: " + mBridgeIds.toString());
                notifyLoaded();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String s) {
                reportToPlatform();
                AdLog.e(TAG, "onInterstitialLoadFail: " + s + " " + mBridgeIds.toString());
                notifyLoadFailed(-1001, -1, s);
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // Showing frees the id, so a new load of the same unit can begin while this one is
                // on screen.
                reportToPlatform();
                AdLog.e(TAG, "onInterstitialShowSuccess: " + mBridgeIds.toString());
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                AdLog.e(TAG, "onInterstitialClosed: " + mBridgeIds.toString());
                notifyClosed();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                reportToPlatform();
                AdLog.e(TAG, "onInterstitialShowFail: " + s + " " + mBridgeIds.toString());
                // The message uses the unit id reported by the SDK, not the adId field.
                notifyShowFailed(-4001, -1, TAG + " | adId = " + mBridgeIds.getUnitId() + " | " + s);
            }

            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                AdLog.e(TAG, "onInterstitialAdClick: " + mBridgeIds.toString());
                notifyClicked();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {

            }
        };
    }

    @Override
    public void destroy() {
        // The id is freed first, so it is released even when no Mintegral activity is found below.
        reportToPlatform();
        if (interstitial != null) {
            interstitial = null;
        }

        // finish a Mintegral activity still on top
        Activity activity = AdsActivityLifecycleMonitor.getInstance().getTopAdActivity();
        // A substring match, so any activity class under this package name counts.
        String className = "com.mbridge.msdk";
        if (activity != null) {
            if (activity.getClass().getName().contains(className)) {
                // An activity that is already finishing is left alone, and no notifyClosed is
                // sent for it.
                if (!activity.isFinishing()) {
                    activity.finish();
                    // The close is reported here because this code ended the ad activity itself.
                    this.notifyClosed();
                }
            }
        }
    }

    @Override
    public void loadWithExtras(String adId, Map<String, Object> extras) {
        // adId is stored before the checks, so even a refused load changes the id that
        // reportToPlatform later removes.
        this.adId = adId;
        IAdPlatform iAdPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (!(iAdPlatform instanceof MintegralAdPlatform)) {
            notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 14error : adPlatform error adId : " + adId);
            return;
        }
        // Duplicate guard: an id the platform already holds as loaded fails with -2009 instead of
        // loading again.
        if (((MintegralAdPlatform) iAdPlatform).isAdLoaded(adId)) {
            AdLog.d(TAG, " ad has loaded adId : " + adId);
            notifyLoadFailed(-2009, 0, "load interstitial exception, platformId = 14error : ad has loaded adId : " + adId);
            return;
        }

        Context context = OptAdGlobalConfig.getInstance().getContext();
        MBNewInterstitialHandler handler = new MBNewInterstitialHandler(context, "", adId);
        this.interstitial = new MintegralInterstitial(handler);
        handler.setInterstitialVideoListener(createListener());

        if (OptAdSdkMgr.getInstance().isMuted()) {
            // 需要静音播放视频
            handler.playVideoMute(1);
        } else {
            // 需要非静音播放视频
            handler.playVideoMute(2);
        }

        // Handler creation and listener setup run on the calling thread, and only load() is posted
        // to the main thread. The lambda uses the local handler, not the interstitial field.
        TopGlobalFunKt.postToMainThread(() -> handler.load());
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
        this.adId = adId;
        IAdPlatform iAdPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (!(iAdPlatform instanceof MintegralAdPlatform)) {
            notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 14error : adPlatform error adId : " + adId);
            return;
        }
        if (((MintegralAdPlatform) iAdPlatform).isAdLoaded(adId)) {
            AdLog.d(TAG, " ad has loaded adId : " + adId);
            notifyLoadFailed(-2009, 0, "load interstitial exception, platformId = 14error : ad has loaded adId : " + adId);
            return;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        MBBidNewInterstitialHandler handler = new MBBidNewInterstitialHandler(context, "", adId);
        this.interstitial = new MintegralInterstitial(handler);
        handler.setInterstitialVideoListener(createListener());

        if (OptAdSdkMgr.getInstance().isMuted()) {
            // 需要静音播放视频
            handler.playVideoMute(1);
        } else {
            // 需要非静音播放视频
            handler.playVideoMute(2);
        }

        // The bid load hands bidInfo.getReason() to loadFromBid. The native adapter logs the same
        // value as the payload.
        TopGlobalFunKt.postToMainThread(() -> handler.loadFromBid(bidInfo.getReason()));
    }

    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // The id is freed before the null check, so it is released even when showInternal returns
        // false.
        reportToPlatform();
        if (interstitial == null) {
            return false;
        }
        interstitial.show();
        return true;
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
