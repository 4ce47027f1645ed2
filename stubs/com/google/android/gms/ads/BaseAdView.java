package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.standin.ads.StandInAd;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: a banner
 * view. A load fills unless StandInAd says the unit doesn't; the filled banner is a StandInAd view
 * of the set size. The impression (with the one paid event) comes once the loaded banner is in a
 * window; a click reports clicked and opened, then closed, as the SDK does when the user comes
 * back from the ad (the stand-in opens nothing).
 */
public abstract class BaseAdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionPending;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Null until a load has filled.
     */
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        StandInAd.later(() -> {
            if (destroyed) {
                return;
            }
            if (!StandInAd.fills(adUnitId)) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            View ad = StandInAd.adView(getContext(), "banner " + adUnitId, this::onAdClick);
            addView(ad, new LayoutParams(Math.round(adSize.width * density), Math.round(adSize.height * density),
                    Gravity.CENTER));
            responseInfo = new ResponseInfo();
            impressionPending = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                StandInAd.later(this::recordImpression);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressionPending) {
            StandInAd.later(this::recordImpression);
        }
    }

    private void recordImpression() {
        if (!impressionPending || destroyed) {
            return;
        }
        impressionPending = false;
        if (adListener != null) {
            adListener.onAdImpression();
        }
        if (paidListener != null) {
            paidListener.onPaidEvent(AdValue.forAdUnit(adUnitId));
        }
    }

    private void onAdClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }

    public void destroy() {
        destroyed = true;
        impressionPending = false;
        removeAllViews();
    }
}
