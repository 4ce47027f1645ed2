/*
 * Loads and shows a full-screen interstitial for one platform, passing the platform's callbacks on
 * as ActualAd events. loadAd checks platform initialisation, gets the adapter, creates an
 * AdsInterstitial with a callback that forwards each event directly, and starts the load with bid
 * info or extras. showInterstitial later checks initialisation again, plus the loaded and expiry
 * state, before asking the platform ad to show; when it cannot show, it reports one specific
 * failure. A click forwards onClick and then destroys the platform ad, so interstitialAd is null
 * from then on.
 */
package com.jalvator.ads.optActualAd.ad;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

/**
 * 广告加载实例
 */
public class ActualAdInterstitial extends ActualAd {
    private final String logTag = ActualAdInterstitial.class.getSimpleName();//日志标签
    private AdsInterstitial<?> interstitialAd;//广告加载实例

    /**
     * Passes format 2 to ActualAd, together with the given platform, ad id and listener.
     */
    public ActualAdInterstitial(int platformId, String adId, AdEventListener eventListener) {
        super(2, platformId, adId, eventListener);
    }

    @Override
    protected void loadAd(Map<String, Object> extras) {
        if (!OptAdSdkMgr.getInstance().isPlatformInit(this.platformId)) {
            // Reported before the callback is built, so no platform ad is created on this path.
            onLoadFail(-2004, 0, "load interstitial, platform no init platformId = " + platformId);
            return;
        }
        //加载广告的回执
        IAdsAction callback = new IAdsAction() {
            /**
             * 播放失败
             *
             * @param errorCode    错误码
             * @param errorSubCode 错误码
             * @param errorMsg     错误信息
             */
            @Override
            public void onShowFailed(int errorCode, int errorSubCode, String errorMsg) {
                onShowFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int errorSubCode, String errorMsg) {
                AdLog.e(logTag, "Interstitial Load Fail, errorCode = " + errorCode);
                // Unlike the banner, every load failure is forwarded, with no counting.
                onLoadFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onShown() {
                onShow();
            }

            @Override
            public void onLoaded() {
                AdLog.d(logTag, "Interstitial Loaded : " + adId);
                ActualAdInterstitial.this.onLoadSuccess();
            }

            @Override
            public void onClicked() {
                onClick();
                // Releases the platform ad after the click is reported. Afterwards
                // getMediationAdapterClassName returns null, and a show attempt that passes the
                // state checks fails with ERROR_SHOW_ERROR_IS_NULL.
                destroy();
            }

            @Override
            public void onClosed() {
                ActualAdInterstitial.this.onClosed();
            }

            @Override
            public void onStatus(int status) {
                onShowEvent(status);
            }

            @Override
            public void onPaid(AdPaid adPaid) {
                onPaidEvent(adPaid);
            }

            @Override
            public void onPaidIfPresent(@Nullable AdPaid adPaid) {
                reportPaidInfo(adPaid);
            }

            @Override
            public void onRevenue(double revenue) {
                updateEcpm(revenue);
            }

        };

        //获取平台适配器
        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(this.platformId);
        //请求广告
        if (adapter == null) {
            onLoadFail(-2007, 0, "load interstitial, platform no find platformId = " + platformId);
        } else {
            try {
                // If the adapter throws, or returns null so that the load call below throws, the
                // Throwable catch reports -2006.
                this.interstitialAd = adapter.createInterstitialAd(callback);
                // Same choice as the other formats: a bid load only when BidInfo is present and
                // not ready, otherwise the extras from buildShowArgs.
                if (getBidInfo() != null && !getBidInfo().isReady()) {
                    this.interstitialAd.loadWithBid(this.adId, getBidInfo());
                } else {
                    this.interstitialAd.loadWithExtras(this.adId, buildShowArgs(extras));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onLoadFail(-2006, 0, "load interstitial exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        }
    }

    /**
     * Returns this only when the platform ad accepts the show; every other path makes one
     * onShowFail call and returns null. activity may be null and, like force, is handed to showAd
     * unchanged.
     */
    public ActualAdInterstitial showInterstitial(@Nullable Activity activity, boolean force, OptAdShowListener showListener) {
        // Started before any check, so it is started even for calls that fail at once.
        startShowTimeout();
        // Stored before any of the onShowFail calls below.
        this.showListener = showListener;
        if (OptAdSdkMgr.getInstance().isPlatformInit(this.platformId) && isLoadSuccess() && !isExpired()) {
            // A null platform ad and a false result from showAd both fall through to the failure
            // reporting below.
            if (this.interstitialAd != null && this.interstitialAd.showAd(activity, force)) {
                return this;
            }

            // Chooses the code by cause: IS_NULL when there is no platform ad, CALL_SHOW_ERROR
            // when showAd returned false.
            if (this.interstitialAd == null) {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_NULL.getMsg());
            } else {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_CALL_SHOW_ERROR.getMsg());
            }

            AdLog.d(this.logTag, "interstitial not loaded.");

            return null;
        }

        // Checked in this order, and only the first failing condition is reported. For example, an
        // uninitialised platform with an unloaded ad gives only ERROR_SHOW_ERROR_NOT_INIT.
        if (!OptAdSdkMgr.getInstance().isPlatformInit(this.platformId)) {
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_INIT.getMsg());
        } else if (!isLoadSuccess()) {
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_NOT_LOAD.getMsg());
        } else if (isExpired()) {
            onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_IS_EXPIRED.getMsg());
        }

        return null;
    }

    @Override
    public String getMediationAdapterClassName() {
        // Reads the field once, so the check and the call use the same reference.
        AdsInterstitial<?> adsInterstitial = this.interstitialAd;

        if (adsInterstitial == null) {
            AdLog.d("ShowAdViewInterstitial getMediationAdapterClassName adInterstitial == null");
            return null;
        }

        try {
            return adsInterstitial.getPlatformName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    @Keep
    @Override
    public void destroy() {
        try {
            if (this.interstitialAd != null) {
                // Cleared only after the platform destroy returns. If it throws, the exception is
                // printed and the reference is kept. This method also runs on every click.
                this.interstitialAd.destroy();
                this.interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
