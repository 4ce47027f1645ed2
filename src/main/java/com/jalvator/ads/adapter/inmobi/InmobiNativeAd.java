/*
 * Adapts an InMobi native ad to the AdsNative base class. loadWithExtras posts to a main-looper
 * Handler, where it builds an InMobiNative with a fresh StrandAdListener, attaches a video
 * listener that only logs, and starts the load. StrandAdListener forwards SDK events to the
 * base-class hooks and keeps the load's AdMetaInfo so the later impression can report revenue.
 * destroy tears down the SDK object and clears both fields.
 */
package com.jalvator.ads.adapter.inmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class InmobiNativeAd extends AdsNative<InMobiNative> {
    private final String tag = InmobiNativeAd.class.getSimpleName();

    /**
     * Bound to the main looper, so the posted load always runs on the main thread whatever thread
     * calls loadWithExtras.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private InMobiNative inMobiNative;
    private VideoEventListener videoListener;

    public InmobiNativeAd(@NonNull IAdsNativeAction baseAdsAction) {
        super(baseAdsAction);
    }

    /**
     * Destroys the SDK object before dropping it; a second call finds null and skips that step.
     */
    @Override
    public void destroy() {
        if (inMobiNative != null) {
            inMobiNative.destroy();
            inMobiNative = null;
        }
        videoListener = null;
    }

    @Override
    public String getPlatformName() {
        return "";
    }

    /**
     * All work runs inside the posted Runnable, so inMobiNative may still be null when this
     * returns; extras are not read.
     */
    @Override
    public void loadWithExtras(String placement, Map<String, Object> extras) {
        AdLog.d(tag, "load : " + placement);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                inMobiNative = new InMobiNative(context,
                        InMobiUtil.parseLongOrZero(placement),
                        new StrandAdListener());


                // Each override calls super first and then only logs; no video event reaches the
                // base class.
                videoListener = new VideoEventListener() {
                    @Override
                    public void onAudioStateChanged(InMobiNative nativeAd, boolean isMuted) {
                        super.onAudioStateChanged(nativeAd, isMuted);
                        AdLog.d(tag, "Audio state changed");

                    }

                    @Override
                    public void onVideoCompleted(InMobiNative nativeAd) {
                        super.onVideoCompleted(nativeAd);
                        AdLog.d(tag, "Video completed");
                    }

                    @Override
                    public void onVideoSkipped(InMobiNative nativeAd) {
                        super.onVideoSkipped(nativeAd);
                        AdLog.d(tag, "Video skipped");
                    }
                };
                inMobiNative.setVideoEventListener(videoListener);
                inMobiNative.load();
            }
        });
    }

    @Override
    public void loadWithBid(String placement, BidInfo bidInfo) {

    }

    /**
     * A non-static inner class so its callbacks can call the outer adapter's notify methods; a new
     * instance per load keeps metaInfo from carrying over between loads.
     */
    private final class StrandAdListener extends NativeAdEventListener {
        /**
         * Null until onAdLoadSucceeded runs on this instance; read by onAdImpressed.
         */
        AdMetaInfo metaInfo;

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative,
                                   @NonNull InMobiAdRequestStatus status) {
            AdLog.d(tag, "Ad Load failed  formPosition(" + status.getMessage() + ")");
            notifyLoadFailed(-1001, status.getStatusCode().ordinal(), status.getMessage());
        }

        /**
         * Unlike the interstitial adapters there is no isReady check, so every success callback is
         * reported as loaded.
         */
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative,
                                      @NonNull AdMetaInfo adMetaInfo) {
            AdLog.d(tag, "Strand loaded at position mPosition");
            notifyLoaded();
            metaInfo = adMetaInfo;

        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            notifyClicked();
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
            AdLog.d(tag, "Ad fullscreen dismissed.");
            notifyClosed();
        }

        /**
         * A full-screen display is reported as a native render, and the matching dismissal in
         * onAdFullScreenDismissed as a close.
         */
        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            AdLog.d(tag, "Ad fullscreen displayed.");
            notifyNativeRendered();
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
            AdLog.d(tag, "Ad going fullscreen.");
        }


        /**
         * The impression always counts as shown, but revenue is reported only after a load success
         * has stored metaInfo; createAdPaid gets 3 here, and the same AdPaid goes to both paid
         * hooks.
         */
        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            notifyShown();
            if (metaInfo != null) {
                AdPaid adPaid = InMobiUtil.createAdPaid(metaInfo, 3);
                notifyPaidIfPresent(adPaid);

                notifyPaid(adPaid);
            }

        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
            AdLog.d(tag, "Ad status changed");
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            AdLog.d(tag, "User left app.");
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative,
                                        @NonNull AdMetaInfo adMetaInfo) {
            AdLog.d(tag, "onAdFetchSuccessful with bid " + adMetaInfo.getBid());
        }
    }
}
