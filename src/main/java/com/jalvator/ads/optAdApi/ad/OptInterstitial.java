/*
 * Public interstitial handle for one placement. load refuses to start before SDK initialization,
 * while release, scene recording, show and ad info queries go straight to the manager. show hands
 * back the manager's IRenderView.
 */
package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialMgr;

/**
 * Public interstitial wrapper holding one OptInterstitialMgr per placement. Every method delegates
 * to that manager.
 */
public class OptInterstitial {

    private final OptInterstitialMgr interstitialMgr;

    public OptInterstitial(String placementId) {
        this.interstitialMgr = new OptInterstitialMgr(placementId);
    }

    public void load(boolean mustBeUpdated, OptAdLoadListener adLoadListener) {
        // Before SDK init, the listener gets a failed status, null ad info and the no-init error
        // with sub-code 0, and the manager is not called.
        if (!OptAdSdk.isInitialized()) {
            if (adLoadListener != null) {
                adLoadListener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        interstitialMgr.load(mustBeUpdated, adLoadListener);
    }

    public void release() {
        // Delegates to the manager without an SDK check.
        interstitialMgr.release();
    }

    public void setScene(String adScene) {
        interstitialMgr.recordEvent(adScene);
    }

    /**
     * 传递一个activity到sdk内部
     *
     * @param adScene           需要showAd的落地页
     * @param showListener 监听广告事件
     */
    public IRenderView show(Activity activity, String adScene, OptAdShowListener showListener) {
        // Always passes false for the manager's third argument.
        return interstitialMgr.show(activity, adScene, false, showListener);
    }

    public OptAdInfo getDefaultAdInfo() {
        // Same as getAdInfo with the scene named default.
        return this.getAdInfo("default");
    }

    public OptAdInfo getAdInfo(String adScene) {
        return interstitialMgr.getAdInfo(adScene);
    }

}
