/*
 * Adapts Mintegral native ads to the library's AdsNative lifecycle. Each load method posts work to
 * the main thread that builds native properties for the ad id and creates a standard or bid
 * handler. That work wraps the handler in a MintegralNative kept for destroy(), attaches the two
 * listeners and starts the load. The ad listener turns load, error, click and impression callbacks
 * into notify calls and keeps the returned campaigns. The tracking listener logs redirection and
 * download progress and reports rendering once a redirection finishes.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.List;
import java.util.Map;

public class MintegralNativeAd extends AdsNative<MintegralNative> {
    private final String TAG = MintegralNativeAd.class.getSimpleName();

    /**
     * Assigned inside the posted runnable. A destroy() that runs before that runnable finds null,
     * and the handler created afterwards is not released by it.
     */
    private MintegralNative nativeHolder;
    /**
     * Replaced on each successful load; destroy() does not clear it.
     */
    private List<Campaign> campaigns;

    public MintegralNativeAd(IAdsNativeAction adsAction) {
        super(adsAction);
    }

    /**
     * Each load builds a new listener, and each listener reports to this adapter instance.
     */
    private NativeListener.NativeAdListener createAdListener() {
        return new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> campaigns, int template) {
                AdLog.d(TAG, "onAdLoaded");
                notifyLoaded();
                // campaigns is assigned after notifyLoaded(). Code run synchronously by that
                // notification still sees the previous list, which is null on the first load.
                MintegralNativeAd.this.campaigns = campaigns;
            }

            @Override
            public void onAdLoadError(String message) {
                AdLog.d(TAG, "onAdLoadError:" + message);
                notifyLoadFailed(-1001, -1, message);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                AdLog.d(TAG, "onAdClick");
                notifyClicked();
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {
                AdLog.d(TAG, "onAdFramesLoaded: ");
            }

            @Override
            public void onLoggingImpression(int i) {
                AdLog.d(TAG, "onLoggingImpression: " + i);
                // One impression callback sends both notifyShown and notifyImpression.
                notifyShown();
                notifyImpression();
            }
        };
    }

    private NativeListener.NativeTrackingListener createTrackingListener() {
        return new NativeListener.NativeTrackingListener() {
            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                AdLog.d(TAG, "onStartRedirection---");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                AdLog.d(TAG, "onFinishRedirection---" + s);
                // notifyNativeRendered is sent from onFinishRedirection, not from the load or
                // impression callbacks.
                notifyNativeRendered();
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                AdLog.d(TAG, "onRedirectionFailed---");
            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                AdLog.d(TAG, "start---");
            }

            @Override
            public void onDownloadProgress(int i) {
                AdLog.d(TAG, "progress----" + i);
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                AdLog.d(TAG, "finish---");
            }

            @Override
            public void onShowLoading(Campaign campaign) {
                AdLog.d(TAG, "onShowLoading: ");
            }

            @Override
            public void onDismissLoading(Campaign campaign) {
                AdLog.d(TAG, "onDismissLoading: ");
            }
        };
    }

    @Override
    public void destroy() {
        // The null check and reset make destroy() safe to call twice; only the first call releases
        // the handler.
        if (nativeHolder != null) {
            nativeHolder.release();
            nativeHolder = null;
            AdLog.d(TAG, "destroy");
        }
    }

    @Override
    public void loadWithExtras(String adId, Map<String, Object> extras) {
        // Here the context is read on the calling thread, while loadWithBid reads it inside the
        // posted runnable; both come from the same global config.
        Context context = OptAdGlobalConfig.getInstance().getContext();
        TopGlobalFunKt.postToMainThread(() -> {
            // The native properties are built from an empty first argument and the ad id, the same
            // way in both load paths.
            Map<String, Object> map = MBNativeHandler.getNativeProperties("", adId);
            MBNativeHandler handler = new MBNativeHandler(map, context);
            nativeHolder = new MintegralNative(handler);
            handler.setAdListener(createAdListener());
            handler.setTrackingListener(createTrackingListener());
            handler.load();
        });
    }

    @Override
    public void loadWithBid(String adId, BidInfo bidInfo) {
        AdLog.d(TAG, "loadWithBid : " + adId + " | payLoad : " + bidInfo.getReason());
        TopGlobalFunKt.postToMainThread(() -> {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            Map<String, Object> map = MBNativeHandler.getNativeProperties("", adId);
            MBBidNativeHandler handler = new MBBidNativeHandler(map, context);
            nativeHolder = new MintegralNative(handler);
            handler.setAdListener(createAdListener());
            handler.setTrackingListener(createTrackingListener());
            // bidLoad receives the payload carried in bidInfo.getReason(), the same value logged
            // above.
            handler.bidLoad(bidInfo.getReason());
        });
    }

    @Override
    public String getPlatformName() {
        return "";
    }
}
