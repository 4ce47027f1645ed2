/*
 * Adapts the MBridge interstitial-video SDK to the app's rewarded-interstitial ad contract. A
 * load, either by plain unit id or from a bid payload taken from BidInfo.getReason(), builds a
 * fresh SDK handler, wraps it in MintegralInterstitialReward held in rewardAd, attaches a listener
 * from createVideoListener, then posts the SDK load to the main thread. The listener turns SDK
 * callbacks into the base class notify events: video load success becomes loaded, load failure
 * becomes load failed, show becomes shown plus impression, click becomes clicked and close becomes
 * closed. destroy detaches the listener from the current wrapper and drops it, and each later load
 * builds a new one.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewardedInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MintergralInterstitialRewardAd extends AdsRewardedInterstitial<MintegralInterstitialReward> {

    private static final String TAG = "MintergralInterstitialRewardAd";
    /**
     * Replaced by every load; null before the first load and after destroy.
     */
    private MintegralInterstitialReward rewardAd;

    public MintergralInterstitialRewardAd(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void destroy() {
        // The null check makes destroy a no-op when no load has happened yet or when it is called
        // twice.
        if (null != rewardAd) {
            rewardAd.setListener(null);
            rewardAd = null;
        }
    }

    /**
     * A new listener is made for each handler, but its callbacks call the notify methods inherited
     * by this adapter, so events from any handler it built report through this same adapter.
     */
    private InterstitialVideoListener createVideoListener() {
        return new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onLoadSuccess: " + Thread.currentThread() + " "+mBridgeIds.toString());
            }

            @Override
            public void onVideoLoadSuccess(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onVideoLoadSuccess: " + Thread.currentThread() + " " + mBridgeIds.toString());
                // Loaded is reported here rather than in onLoadSuccess, so the ad counts as ready
                // only once its video has loaded.
                notifyLoaded();
            }

            @Override
            public void onVideoLoadFail(final MBridgeIds mBridgeIds, final String s) {
                AdLog.d(TAG, "onVideoLoadFail: " + s + " " + mBridgeIds.toString());
                // Every load failure is reported with the fixed codes -1001 and -1, plus the SDK's
                // message.
                notifyLoadFailed(-1001,-1,s);
            }

            @Override
            public void onAdShow(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onAdShow: " + mBridgeIds.toString());
                // One show callback yields both a shown and an impression event, in that order.
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onShowFail(final MBridgeIds mBridgeIds, final String s) {
                AdLog.d(TAG, "onShowFail: " + s + " " + mBridgeIds.toString());
            }

            @Override
            public void onAdClose(final MBridgeIds mBridgeIds, final RewardInfo rewardInfo) {
                AdLog.d(TAG, "onAdClose: isCompleteView：" + rewardInfo.isCompleteView() + " " + mBridgeIds.toString());
                // Closed is reported whether or not the video was fully watched; completion is
                // only logged here.
                notifyClosed();
            }

            @Override
            public void onVideoComplete(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onVideoComplete: " + mBridgeIds.toString());
            }

            @Override
            public void onEndcardShow(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onEndcardShow");
            }

            @Override
            public void onVideoAdClicked(final MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onVideoAdClicked:  " + mBridgeIds.toString());
                notifyClicked();
            }

            // Only logs completion and the reward alert dialog status; it forwards no event, since
            // onAdClose reports the close.
            @Override
            public void onAdCloseWithIVReward(final MBridgeIds mBridgeIds,
                    final RewardInfo rewardInfo) {
                //可通过 rewardInfo.isCompleteView() 查询是否完整播放。
                AdLog.d(TAG, "onAdCloseWithIVReward: " + mBridgeIds.toString()+" "+rewardInfo.toString());
                AdLog.d(TAG, rewardInfo.isCompleteView()
                        ? "Video playback/playable is complete."
                        : "Video playback/playable is not complete.");
                // The status is checked against three SDK constants; any other value logs nothing.
                int status = rewardInfo.getRewardAlertStatus();
                if (status
                        == MBridgeConstans.IVREWARDALERT_STATUS_NOTSHOWN) { // show rewardAlert didn't show
                    AdLog.d(TAG, "The dialog is not show.");
                }
                if (status
                        == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCONTINUE) { // click continue button in dialog
                    AdLog.d(TAG, "The dialog's continue button clicked.");
                }
                if (status
                        == MBridgeConstans.IVREWARDALERT_STATUS_CLICKCANCEL) { // click cancel button in dialog
                    AdLog.d(TAG, "The dialog's cancel button clicked.");
                }
            }
        };
    }

    @Override
    public void loadWithExtras(String id, Map<String, Object> extras) {
        AdLog.d(TAG,"load : "+id);
        Context context = OptAdGlobalConfig.getInstance().getContext();
        // The id becomes the handler's unit id; the listener is attached only after the wrapper is
        // stored, and before the load is posted, so no load callback is missed.
        MBInterstitialVideoHandler mBInterstitialVideoHandler = new MBInterstitialVideoHandler(context, "", id);
        rewardAd = new MintegralInterstitialReward(mBInterstitialVideoHandler);
        mBInterstitialVideoHandler.setInterstitialVideoListener(createVideoListener());
        // The SDK load runs later on the main thread, so this method returns before loading
        // starts.
        TopGlobalFunKt.postToMainThread(mBInterstitialVideoHandler::load);
    }

    @Override
    public void loadWithBid(String id, BidInfo bidInfo) {
        // getReason() carries the bid payload; it is logged here and handed to loadFromBid, and a
        // null bidInfo throws here.
        AdLog.d(TAG,"loadWithBid : "+id+" | payLoad : "+bidInfo.getReason());
        Context context = OptAdGlobalConfig.getInstance().getContext();
        MBBidInterstitialVideoHandler mBInterstitialVideoHandler = new MBBidInterstitialVideoHandler(context, "", id);
        rewardAd = new MintegralInterstitialReward(mBInterstitialVideoHandler);
        mBInterstitialVideoHandler.setInterstitialVideoListener(createVideoListener());
        // The payload is read inside the lambda, when the posted task runs on the main thread.
        TopGlobalFunKt.postToMainThread(()->mBInterstitialVideoHandler.loadFromBid(bidInfo.getReason()));
    }

    @Override
    public String getPlatformName() {
        return null;
    }
}
