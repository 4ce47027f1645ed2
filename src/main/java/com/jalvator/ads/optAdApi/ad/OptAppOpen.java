/*
 * Public app-open ad handle for one placement. load first checks that the SDK is initialized. The
 * other calls go to the manager without that check, and scene names pick what is shown or
 * recorded.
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
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenMgr;

/**
 * Public app-open ad wrapper. All work is delegated to one OptAppOpenMgr per placement.
 */
public class OptAppOpen {

    private final OptAppOpenMgr appOpenMgr;

    public OptAppOpen(String placementId) {
        this.appOpenMgr = new OptAppOpenMgr(placementId);
    }

    public void load(boolean mustBeUpdated, OptAdLoadListener adLoadListener) {
        // Without an initialized SDK, the listener gets a failed status, no ad info and an error
        // with sub-code 0, and the manager is never asked to load; with no listener the call just
        // returns.
        if (!OptAdSdk.isInitialized()) {
            if (adLoadListener != null) {
                adLoadListener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        appOpenMgr.load(mustBeUpdated, adLoadListener);
    }

    public void setScene(String adScene) {
        // Passes the scene to the manager's event recording.
        appOpenMgr.recordEvent(adScene);
    }

    public OptAdInfo getDefaultAdInfo() {
        // Uses the scene name default.
        return this.getAdInfo("default");
    }

    public void show(Activity activity, String adScene, OptAdShowListener showListener) {
        appOpenMgr.show(activity, adScene, showListener);
    }

    public boolean isReady() {
        return appOpenMgr.isReady();
    }

    public OptAdInfo getAdInfo(String adScene) {
        return appOpenMgr.getAdInfo(adScene);
    }
}
