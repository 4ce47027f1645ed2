/*
 * Wraps the Facebook Audience Network NativeAd in the AdsNative contract. Either load method
 * builds a new NativeAd from the global context and the placement id, attaches a fresh listener
 * and starts the load. The listener turns SDK callbacks into the base class's notify calls.
 * destroy releases and clears the held ad, so a later load starts from a new instance.
 */
package com.jalvator.ads.adapter.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class FaceBookNativeAd extends AdsNative<NativeAd> {

    private final String logTag = FaceBookNativeAd.class.getSimpleName();
    /**
     * Set by each load method and cleared by destroy; it is null before the first load and after
     * destroy.
     */
    private NativeAd nativeAd;

    public FaceBookNativeAd(IAdsNativeAction action) {
        super(action);
    }

    @Override
    public void destroy() {
        // The null check makes a repeated destroy, or a destroy before any load, do nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        return "";
    }

    @Override
    public void loadWithExtras(String placementId, Map<String, Object> extras) {
        AdLog.d(logTag, "load : " + placementId);
        Context context = OptAdGlobalConfig.getInstance().getContext();
        nativeAd = new NativeAd(context, placementId);
        AdCallBackHandler mCallBack = new AdCallBackHandler();
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(mCallBack)
                        .build()
        );
    }

    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {
        AdLog.d(logTag + " loadWithBid : " + placementId + " | bidInfo.getBidid() :" + bidInfo.getReason());

        Context context = OptAdGlobalConfig.getInstance().getContext();
        nativeAd = new NativeAd(context, placementId);
        AdCallBackHandler mCallBack = new AdCallBackHandler();
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig().withBid(bidInfo.getReason())
                        .withAdListener(mCallBack)
                        .build()
        );
    }

    /**
     * Clicks, loads and errors go to the base class; impression and media-download events are only
     * logged.
     */
    private class AdCallBackHandler implements NativeAdListener {
        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // The fixed code -1001 comes first, followed by the SDK's own error code and message.
            notifyLoadFailed(-1001, adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            AdLog.i(logTag, "onLoggingImpression: ");
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            AdLog.i(logTag, "onMediaDownloaded: ");
        }
    }
}
