/*
 * Loads native ads through the Google Mobile Ads AdLoader and reports their events to the
 * AdsNative base class. loadWithExtras posts a task to ThreadHelper that builds the loader with
 * the global context and starts one request. The first ad delivered fills nativeAd, and each later
 * one is queued in pendingAds with a matching random UUID. Load, paid, impression, click, open,
 * close and failure callbacks are forwarded to the base notify methods. destroy releases the
 * stored ad and the queue, and getPlatformName reads the mediation adapter of the first ad only.
 */
package com.jalvator.ads.adapter.a4g;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public class A4GNative extends AdsNative<NativeAd> {

    // First loaded ad; later ones are queued together with a random UUID
    public NativeAd nativeAd;
    /**
     * pendingAds and pendingUuids are appended together and cleared together, so the UUID at index
     * i belongs to the ad at index i.
     */
    private final LinkedList<NativeAd> pendingAds = new LinkedList<>();
    private final LinkedList<UUID> pendingUuids = new LinkedList<>();


    public A4GNative(IAdsNativeAction action) {
        super(action);
    }

    @Override
    public void loadWithExtras(final String adId, Map<String, Object> extras) {

        // The loader is built and started inside a task handed to ThreadHelper.post rather than
        // directly on the caller's thread.
        ThreadHelper.getInstance().post(() -> {

            Context context = OptAdGlobalConfig.getInstance().getContext();

            AdLoader loader = new AdLoader.Builder(context, adId)

                    .forNativeAd(nativeAd -> {
                        // nativeAd stays set until destroy, so after the first ad every further
                        // delivery from this loader goes to the queue.
                        if (this.nativeAd == null) {
                            this.nativeAd = nativeAd;
                        } else {
                            this.pendingAds.add(nativeAd);
                            this.pendingUuids.add(UUID.randomUUID());
                        }
                        // The paid listener is set on every loaded ad, queued ones included, so
                        // revenue from any of them reaches notifyPaid.
                        nativeAd.setOnPaidEventListener(adValue -> {
                            AdPaid paid = A4GPlatform.toAdPaid(3, adValue, nativeAd.getResponseInfo());
                            notifyPaid(paid);
                            notifyPaidIfPresent(paid);
                        });

                        AdLog.d("third", "[A4G] [原生] 加载成功，adId：" + adId);
                        // notifyLoaded fires once for every delivered ad, whether it became
                        // nativeAd or was queued.
                        notifyLoaded();
                    })

                    .withAdListener(new AdListener() {

                        // Set by onAdClicked and reset by impression, close and open, so
                        // onAdOpened can tell whether a click was already reported for this
                        // interaction.
                        boolean clicked = false;

                        @Override
                        public void onAdImpression() {
                            clicked = false;
                            AdLog.d("third", "[A4G] [原生] show成功，adId：" + adId);
                            notifyShown();
                        }

                        @Override
                        public void onAdClicked() {
                            clicked = true;
                            AdLog.d("third", "[A4G] [原生] 点击，adId：" + adId);
                            notifyClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            clicked = false;
                            AdLog.d("third", "[A4G] [原生] 关闭，adId：" + adId);
                            notifyClosed();
                        }

                        @Override
                        public void onAdOpened() {
                            // An open without a preceding click callback still counts as a click
                            if (!clicked) {
                                notifyClicked();
                            }

                            // Resetting here means the next open without a click callback is again
                            // counted as a click.
                            clicked = false;
                            notifyNativeRendered();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            AdLog.d("third", "[A4G] [原生] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());

                            // The SDK's own error code and text are passed after the fixed code,
                            // so callers keep the original failure details.
                            notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                        }

                    })

                    .build();

            AdLog.d("third", "[A4G] [原生] 开始加载，adId：" + adId);
            // The request is built with default settings; each loadWithExtras call makes a new
            // loader and a new request.
            loader.loadAd(new AdManagerAdRequest.Builder().build());
        });
    }

    @Override
    public void loadWithBid(String admBase64, BidInfo bidInfo) {

    }

    @Override
    public void destroy() {
        // An exception from any destroy call is printed and ends the remaining steps of this
        // block.
        try {
            NativeAd nativeAd = this.nativeAd;

            if (nativeAd != null) {
                nativeAd.destroy();
                this.nativeAd = null;
            }

            // Queued ads are destroyed as well, and both lists are then cleared together to keep
            // them aligned.
            for (NativeAd pending : pendingAds) {
                pending.destroy();
            }
            pendingAds.clear();
            pendingUuids.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPlatformName() {

        // Returns null when no ad has loaded, when the first ad has no response info, or when the
        // lookup throws.
        if (nativeAd == null) {
            return null;
        }

        try {
            if (nativeAd.getResponseInfo() != null) {
                return nativeAd.getResponseInfo().getMediationAdapterClassName();
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


}
