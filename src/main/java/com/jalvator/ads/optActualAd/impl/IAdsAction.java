/*
 * Receiver for one ad's lifecycle events, called by AdsCallback's notify methods whenever an
 * action is set.
 */
package com.jalvator.ads.optActualAd.impl;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.model.AdPaid;

public interface IAdsAction {

    void onLoadFailed(int errorCode, int subErrorCode, String errorMsg);

    /**
     * 广告展示失败的回调
     */
    void onShowFailed(int errorCode, int subErrorCode, String errorMsg);

    /**
     * 广告加载成功的回调
     */
    void onLoaded();

    /**
     * 广告展示时的回调
     */
    void onShown();

    /**
     * 广告点击时的回调
     */
    void onClicked();

    void onStatus(int status);

    void onClosed();

    void onRevenue(double revenue);

    /**
     * May receive null, which AdsCallback sends for a plain impression.
     */
    void onPaid(@Nullable AdPaid paid);

    /**
     * AdsCallback calls this only with non-null data.
     */
    void onPaidIfPresent(AdPaid paid);
}
