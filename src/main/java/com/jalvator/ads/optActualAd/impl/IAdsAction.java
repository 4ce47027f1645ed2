package com.jalvator.ads.optActualAd.impl;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.model.AdPaid;

public interface IAdsAction {

    void onLoadFailed(int eCPM, int code, String msg);

    /**
     * 广告展示失败的回调
     */
    void onShowFailed(int eCPM, int code, String msg);

    /**
     * 广告展示时的回调
     */
    void onShown();

    /**
     * 广告点击时的回调
     */
    void onClicked();

    void onVideoComplete();

    void onStatus(int status);

    void onImpression();

    void onRevenue(double revenue);

    /**
     * AdsCallback.notifyPaid may pass null here. onPaidIfPresent is only reached with a non-null
     * value.
     */
    void onPaid(@Nullable AdPaid paid);

    void onPaidIfPresent(AdPaid paid);
}
