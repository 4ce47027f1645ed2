package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for the Google Mobile Ads SDK (not the real SDK), written from its callers: a loaded
 * native ad. Its impression and paid event would come from putting it on screen, which no caller
 * does, so the paid listener is only kept.
 */
public class NativeAd {

    private ResponseInfo responseInfo;
    private OnPaidEventListener paidListener;

    // Made by the stand-in AdLoader.
    public NativeAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        responseInfo = null;
        paidListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
