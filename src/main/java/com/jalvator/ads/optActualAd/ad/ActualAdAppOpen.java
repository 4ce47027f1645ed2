/*
 * Loads and shows an app-open ad (format 5) through the platform's adapter. loadAd checks that the
 * platform is initialised, builds an IAdsAction that routes every platform callback into the
 * ActualAd hooks, and starts either a bid-based load or a plain one. showAd checks state and then
 * shows on the main thread, with the base class's 3-second show timeout running from the start.
 */
package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

public class ActualAdAppOpen extends ActualAd {
    private final String logTag = ActualAdAppOpen.class.getSimpleName();

    private AdsAppOpen<?> adsAppOpen;
    /**
     * Passed as the first argument to every load call.
     */
    private final int appOpenType;

    public ActualAdAppOpen(int platformId,
                           String adId,
                           int appOpenType,
                           AdEventListener listener) {
        super(5, platformId, adId, listener);
        this.appOpenType = appOpenType;
    }

    @Override
    protected void loadAd(Map<String, Object> extras) {
        // This failure happens during startLoad, which therefore sees LOAD_FAILED and arms no load
        // timeout.
        if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId)) {
            onLoadFail(-2004, 0,
                    "load AppOpen, platform no init platformId = " + platformId);
            return;
        }

        // onLoaded and onClosed call through ActualAdAppOpen.this because the anonymous class
        // declares methods with the same names, which would otherwise call themselves.
        IAdsAction action = new IAdsAction() {
            @Override
            public void onShowFailed(int errorCode, int thirdCode, String errorMsg) {
                onShowFail(errorCode, thirdCode, errorMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int thirdCode, String errorMsg) {
                AdLog.e(logTag, "AppOpen Load Fail, errorCode = " + errorCode);
                onLoadFail(errorCode, thirdCode, errorMsg);
            }

            @Override
            public void onShown() {
                onShow();
            }

            @Override
            public void onLoaded() {
                AdLog.d(logTag, "AppOpen Loaded");
                ActualAdAppOpen.this.onLoadSuccess();
            }

            @Override
            public void onClicked() {
                onClick();
            }

            @Override
            public void onClosed() {
                ActualAdAppOpen.this.onClosed();
            }

            @Override
            public void onStatus(int progress) {
                onShowEvent(progress);
            }

            @Override
            public void onPaid(AdPaid adPaid) {
                onPaidEvent(adPaid);
            }

            @Override
            public void onPaidIfPresent(@androidx.annotation.Nullable AdPaid adPaid) {
                reportPaidInfo(adPaid);
            }

            @Override
            public void onRevenue(double ecpm) {
                ActualAdAppOpen.this.updateEcpm(ecpm);
            }
        };

        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(platformId);
        // A missing adapter fails the load with -2007.
        if (adapter == null) {
            onLoadFail(-2007, 0,
                    "load AppOpen, platform no find platformId = " + platformId);
        } else {
            try {
                adsAppOpen = adapter.createAppOpenAd(action);

                // A plain load runs when there is no bid info or the bid is ready, using extras
                // filtered by buildShowArgs, which may be null. An unready bid is handed to
                // loadWithBid.
                if (getBidInfo() == null || getBidInfo().isReady()) {
                    // 原有的 loadAd
                    adsAppOpen.loadWithExtras(appOpenType, adId, buildShowArgs(extras));
                } else {
                    adsAppOpen.loadWithBid(appOpenType, adId, getBidInfo());
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                onLoadFail(-2006, 0,
                        "load AppOpen exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(throwable));

            }
        }
    }

    @Keep
    @Override
    public void destroy() {
        try {
            if (adsAppOpen != null) {
                adsAppOpen.destroy();
                adsAppOpen = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        if (adsAppOpen == null) {
            AdLog.d("ShowAdViewAppOpen getMediationAdapterClassName adAppOpen == null");
            return null;
        }
        try {
            return adsAppOpen.getPlatformName();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    public boolean showAd(Activity activity, OptAdShowListener listener) {
        // The timeout starts before the checks; each failure path goes through onShowFail, which
        // cancels it.
        startShowTimeout();
        this.showListener = listener;
        // The order of checks decides the error: not initialised, then not loaded, then expired.
        // An expired ad is destroyed by isExpired. A false return means the show was refused; true
        // only means it was posted.
        if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId) || !isLoadSuccess() || isExpired()) {
            if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId)) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getMsg());
            } else if (!isLoadSuccess()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getMsg());
            } else if (isExpired()) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getMsg());
            }
            return false;
        }
        TopGlobalFunKt.postToMainThread(() -> {
            // The posted task checks adsAppOpen again because destroy may clear it before the task
            // runs; a show call that returns false is reported as a call-show error.
            if (adsAppOpen == null || !adsAppOpen.show(activity)) {
                if (adsAppOpen == null) {
                    onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
                } else {
                    onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
                }
                AdLog.d(logTag, "AppOpen not loaded.");
            }
        });

        return true;
    }
}
