/*
 * Loads a native ad through the platform adapter and places its view into a caller's container
 * when shown. loadAd checks platform initialisation, asks the adapter for an AdsNative built with
 * the callback from createActionCallback, and starts the load with bid info or extras. The
 * callback passes platform events on to ActualAd, and maps a separate rendered event to
 * onExposure. showNative then takes the loaded ad's view, puts it in the container and reports
 * onShow itself.
 */
package com.jalvator.ads.optActualAd.ad;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

//广告加载实例
public class ActualAdNative extends ActualAd {
    private static final String TAG = ActualAdNative.class.getSimpleName();//日志标签
    private AdsNative<?> nativeAd;//广告加载实例

    /**
     * Passes format 3 to ActualAd, together with the given platform, ad id and listener.
     */
    public ActualAdNative(int platformId, String adId, AdEventListener eventListener) {
        super(3, platformId, adId, eventListener);
    }

    /**
     * Builds a new stateless IAdsNativeAction on each call; each of its methods forwards to the
     * matching ActualAd method.
     */
    private IAdsNativeAction createActionCallback() {
        return new IAdsNativeAction() {
            @Override
            public void onShowFailed(int errorCode, int errorSubCode, String errorMsg) {
                onShowFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int errorSubCode, String errorMsg) {
                AdLog.e(TAG, "Native Load Fail, errorCode = " + errorCode);
                onLoadFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onNativeRendered() {
                // The native rendered event is reported as an exposure, separately from onShown.
                onExposure();
            }

            @Override
            public void onShown() {
                onShow();
            }

            @Override
            public void onLoaded() {
                AdLog.d(TAG, "Native Loaded : " + adId);
                ActualAdNative.this.onLoadSuccess();
            }

            @Override
            public void onClicked() {
                // Unlike the interstitial and rewarded formats, a click does not destroy the
                // platform ad.
                onClick();
            }

            @Override
            public void onStatus(int status) {
                ActualAdNative.this.onShowEvent(status);
            }

            @Override
            public void onClosed() {
                ActualAdNative.this.onClosed();
            }

            @Override
            public void onPaidIfPresent(@Nullable AdPaid adPaid) {
                reportPaidInfo(adPaid);
            }

            @Override
            public void onPaid(AdPaid adPaid) {
                onPaidEvent(adPaid);
            }

            @Override
            public void onRevenue(double revenue) {
                updateEcpm(revenue);
            }
        };
    }

    @Override
    protected void loadAd(Map<String, Object> extras) {
        AdLog.d("ShowAdViewNative loadThirdAd");

        if (!OptAdSdkMgr.getInstance().isPlatformInit(this.platformId)) {
            onLoadFail(-2004, 0, "load native, platform no init platformId = " + platformId);
            return;
        }

        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(this.platformId);

        if (adapter == null) {
            onLoadFail(-2007, 0, "load native, platform no find platformId = " + platformId);
        } else {
            IAdsNativeAction callback = createActionCallback();
            // createNativeAd runs outside the try block, so an exception from it does not become
            // -2006. A null result is handled just below with -2007.
            this.nativeAd = adapter.createNativeAd(callback);
            if (this.nativeAd == null) {
                onLoadFail(-2007, 0, "load native, platform no find platformId = " + platformId);
                return;
            }
            try {
                // Bid load only when BidInfo is present and not ready, otherwise the extras from
                // buildShowArgs.
                if (getBidInfo() != null && !getBidInfo().isReady()) {
                    this.nativeAd.loadWithBid(this.adId, getBidInfo());
                } else {
                    this.nativeAd.loadWithExtras(this.adId, buildShowArgs(extras));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onLoadFail(-2006, 0, "load native exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        }

    }

    /**
     * Puts the loaded ad's view into the container and shows it; returns null, after one
     * onShowFail, when there is no loaded ad with a view.
     */
    public ActualAdNative showNative(ViewGroup container, OptAdShowListener showListener) {
        this.showListener = showListener;
        // A view is requested only when nativeAd exists, the load succeeded and the ad is not
        // expired. If any of these fails, or getAdView returns null, the result is the same
        // NOT_LOAD failure.
        View view = this.nativeAd != null && isLoadSuccess() && !isExpired() ? this.nativeAd.getAdView() : null;
        if (view == null) {
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getMsg());
            return null;
        }
        // Clears the container first so it holds only this ad view. addView throws
        // IllegalStateException if the view is still attached to another parent.
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        // Called directly after a successful placement, apart from the platform's own onShown
        // callback.
        onShow();
        return this;
    }

    @Override
    public String getMediationAdapterClassName() {
        // Returns null before a load, after destroy, or when getPlatformName throws an Exception.
        if (this.nativeAd == null) {
            return null;
        }

        try {
            return this.nativeAd.getPlatformName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Keep
    @Override
    public void destroy() {
        try {
            if (this.nativeAd != null) {
                // Cleared only after the platform destroy returns; if it throws, the exception is
                // printed and the reference is kept.
                this.nativeAd.destroy();
                this.nativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected ActualAdNative() {
        super(0, 0, null, null);
    }
}
