/*
 * Loads Audience Network banners in one of two forms, chosen by adType. A value of 1002 creates an
 * AdView of RECTANGLE_HEIGHT_250; any other value creates a NativeBannerAd. loadWithBid repeats
 * the same choice and adds the bid payload taken from BidInfo. The listeners of both forms map SDK
 * events to the base class's notify methods, and the SDK's impression logging is reported as
 * shown. destroy releases whichever SDK objects are set.
 */
package com.jalvator.ads.adapter.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class FaceBookBanner extends AdsBanner<AdView> {
    private static final String logTag = FaceBookBanner.class.getSimpleName();
    /**
     * A load with adType 1002 sets adView; any other adType sets nativeBannerAd. destroy releases
     * both if present.
     */
    private AdView adView;
    private NativeBannerAd nativeBannerAd;

    public FaceBookBanner(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithExtras(String adId, int adType, Map<String, Object> options) {
        AdLog.d( logTag+" load : " + adId );
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // For adType 1002 the AdView is built with the 250-high rectangle size.
        if (adType == 1002) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        if (adType == 1002) {
            adView = new AdView(context, adId, adSize);
            AdView.AdViewLoadConfig loadAdConfig =
                    adView.buildLoadAdConfig()
                            .withAdListener(new AdListenerHandler())
                            .build();
            // Load the ad
            adView.loadAd(loadAdConfig);
        } else {
            nativeBannerAd = new NativeBannerAd(context, adId);
            // Create a listener for the native banner ad
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // -1001 is the framework's load-failure code, sent with the SDK error code and
                    // message.
                    FaceBookBanner.this.notifyLoadFailed(-1001,adError.getErrorCode(),adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    FaceBookBanner.this.notifyLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    FaceBookBanner.this.notifyClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // "Shown" here means the SDK logged an impression, not merely that the view
                    // was attached.
                    FaceBookBanner.this.notifyShown();
                }
            };

            // Create a native banner ad loader
            NativeAdBase.NativeLoadAdConfig loadAdConfig =
                    nativeBannerAd
                            .buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build();
            nativeBannerAd.loadAd(loadAdConfig);
        }
    }

    /**
     * unregisterView is called before destroy on the native banner. Both fields are nulled, so a
     * second destroy does nothing.
     */
    @Override
    public void destroy() {
        if (null != adView) {
            adView.destroy();
            adView = null;
        }
        if (null != nativeBannerAd) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    /**
     * bidInfo must be non-null. Its getReason value is passed to withBid as the bid payload for
     * whichever form adType selects.
     */
    @Override
    public void loadWithBid( String adId, int adType, BidInfo bidInfo) {
        AdLog.d( logTag+" loadWithBid : " + adId + " | bidInfo.getBidid() :"+bidInfo.getReason() );
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        if (adType == 1002) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();

        if (adType == 1002) {
            adView = new AdView(context, adId, adSize);
            AdView.AdViewLoadConfig loadAdConfig =
                    adView.buildLoadAdConfig()
                            .withBid(bidInfo.getReason())
                            .withAdListener(new AdListenerHandler())
                            .build();
            // Load the ad
            adView.loadAd(loadAdConfig);
        } else {
            nativeBannerAd = new NativeBannerAd(context, adId);
            // Create a listener for the native banner ad
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    FaceBookBanner.this.notifyLoadFailed(-1001,adError.getErrorCode(),adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    FaceBookBanner.this.notifyLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    FaceBookBanner.this.notifyClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    FaceBookBanner.this.notifyShown();
                }
            };

            // Create a native banner ad loader
            NativeAdBase.NativeLoadAdConfig loadAdConfig =
                    nativeBannerAd
                            .buildLoadAdConfig()
                            .withBid(bidInfo.getReason())
                            .withAdListener(nativeAdListener)
                            .build();
            nativeBannerAd.loadAd(loadAdConfig);
        }
    }


    /**
     * Used only for the AdView (adType 1002) form. As an inner class, it forwards SDK events to
     * the enclosing banner's notify methods.
     */
    private class AdListenerHandler implements AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            String msg = "onError: ad： " +
                    "msgCode: " + adError.getErrorCode() + " " +
                    "adError msg:" + adError.getErrorMessage();
            AdLog.d(logTag,msg);
            notifyLoadFailed(-1001,adError.getErrorCode(),adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdLog.d(logTag+ " LoadSuccess");
            notifyLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyShown();
        }
    }

    /**
     * This platform reports no mediation name, so callers always get null.
     */
    @Override
    public String getPlatformName() {
        return null;
    }
}
