package com.google.android.gms.ads;

import android.app.Activity;

import com.standin.ads.StandInAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: what the
 * stand-in full-screen formats share (the real SDK has no such class). A load fills unless
 * StandInAd says the unit doesn't; a shown ad is a StandInAd full-screen dialog and reports to its
 * FullScreenContentCallback as the SDK does; its one paid event comes with the impression.
 */
public abstract class StandInFullScreenAd {

    private final String adUnitId;
    private final String format;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected StandInFullScreenAd(String adUnitId, String format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /**
     * Hands the ad to the callback on the main thread, or a no-fill error.
     */
    protected static <A extends StandInFullScreenAd> void deliver(A ad, AdLoadCallback<A> callback) {
        StandInAd.later(() -> {
            if (StandInAd.fills(((StandInFullScreenAd) ad).adUnitId)) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * An ad shows once; showing it again fails with the SDK's "ad reused" error.
     */
    protected void showOn(Activity activity) {
        if (shown) {
            StandInAd.later(() -> {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", AdError.DOMAIN));
                }
            });
            return;
        }
        shown = true;
        StandInAd.showFullScreen(activity, format + " " + adUnitId,
                () -> StandInAd.later(() -> {
                    if (callback != null) {
                        callback.onAdShowedFullScreenContent();
                    }
                    if (paidListener != null) {
                        paidListener.onPaidEvent(AdValue.forAdUnit(adUnitId));
                    }
                }),
                () -> {
                    if (callback != null) {
                        callback.onAdClicked();
                    }
                },
                () -> {
                    if (callback != null) {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
    }
}
