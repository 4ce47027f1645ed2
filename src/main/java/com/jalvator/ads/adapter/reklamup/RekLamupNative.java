/*
 * Loads Ad Manager native ads as an AdsNative for the ad framework. loadWithExtras posts a task
 * through ThreadHelper that builds an AdLoader. The first ad it delivers becomes nativeAd, and
 * later ones are queued, each with a random UUID. Every delivered ad gets a paid listener and
 * triggers notifyLoaded. One AdListener instance handles click, close, impression, open and load
 * failure for everything that loader delivers, and destroy releases nativeAd and the queue
 * together.
 */
package com.jalvator.ads.adapter.reklamup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class RekLamupNative extends AdsNative<NativeAd> {

    /**
     * First ad loaded since the last destroy; getPlatformName reads the network from it.
     */
    public  NativeAd nativeAd;

    public RekLamupNative(IAdsNativeAction adsAction) {
        super(adsAction);
    }

    /**
     * Ads that loaded while nativeAd was already set, in arrival order; each has its UUID at the
     * same position in pendingIds.
     */
    private final LinkedList<NativeAd> pendingAds = new LinkedList<>();
    /**
     * Added to and cleared together with pendingAds, so both lists always have the same length.
     */
    private final LinkedList<UUID> pendingIds = new LinkedList<>();

    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(final String adId, Map<String, Object> refreshExtras) {
        ThreadHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                AdLoader adLoader = new AdLoader.Builder(context, adId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull final NativeAd libNativeAd) {
                                // A non-null nativeAd is never replaced here; extra ads are queued
                                // instead, so the first ad stays in place until destroy.
                                if (nativeAd == null) {
                                    nativeAd = libNativeAd;
                                } else {
                                    pendingAds.add(libNativeAd);
                                    pendingIds.add(UUID.randomUUID());
                                }
                                // The listener captures libNativeAd, so a queued ad's paid events
                                // are built from that ad's own response info, with format code 3.
                                libNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(@NonNull AdValue adValue) {
                                        AdPaid info = RekLamupPlatform.buildPaidInfo(3, adValue, libNativeAd.getResponseInfo());
                                        notifyPaidIfPresent(info);
                                        notifyPaid(info);
                                    }
                                });
                                AdLog.d("third", "[RekLamup] [原生] 加载成功，adId：" + adId);
                                notifyLoaded();
                            }
                        })
                        .withAdListener(new AdListener() {
                            // Shared by every callback of this listener; it records that
                            // onAdClicked already reported a click, so onAdOpened does not report
                            // it again.
                            boolean clicked = false;

                            @Override
                            public void onAdClicked() {
                                clicked = true;
                                AdLog.d("third", "[RekLamup] [原生] 点击，adId：" + adId);
                                notifyClicked();
                            }

                            @Override
                            public void onAdClosed() {
                                clicked = false;
                                AdLog.d("third", "[RekLamup] [原生] 关闭，adId：" + adId);
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                AdLog.d("third", "[RekLamup] [原生] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                                notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                            }

                            @Override
                            public void onAdImpression() {
                                clicked = false;
                                AdLog.d("third", "[RekLamup] [原生] show成功，adId：" + adId);
                                notifyShown();
                            }

                            @Override
                            public void onAdOpened() {
                                // A click is notified here only when onAdClicked did not fire
                                // first, so a click followed by an open yields a single
                                // notifyClicked; the flag is then reset for the next one.
                                if (!clicked)
                                    notifyClicked();
                                clicked = false;
                                // Opening also sends notifyNativeRendered, after any click
                                // notification.
                                notifyNativeRendered();
                            }
                        })
                        .build();
                AdLog.d("third", "[RekLamup] [原生] 开始加载，adId：" + adId);
                // The request is built directly with AdManagerAdRequest.Builder rather than
                // through RekLamupPlatform.createRequestBuilder.
                adLoader.loadAd(new AdManagerAdRequest.Builder().build());
            }
        });
    }


    /**
     * nativeAd and any queued ads are destroyed and cleared. Any exception is printed, not rethrown.
     */
    @Override
    public void destroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            for (NativeAd ad : pendingAds) {
                ad.destroy();
            }
            // The ids are cleared together with the ads, so the two lists stay in step.
            pendingAds.clear();
            pendingIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the mediation adapter class of nativeAd only; queued ads are not consulted. Returns
     * null when there is no ad, no response info, or the lookup throws.
     */
    @Override
    public String getPlatformName() {
        if(nativeAd==null)
            return null;
        try {
            if(nativeAd.getResponseInfo()==null)
                return  null ;
            return  nativeAd.getResponseInfo().getMediationAdapterClassName();

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
