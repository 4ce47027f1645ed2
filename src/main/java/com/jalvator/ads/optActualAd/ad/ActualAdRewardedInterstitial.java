/*
 * Loads a rewarded interstitial for one platform and passes the platform's callbacks on as
 * ActualAd events. loadAd checks platform initialisation, looks up the adapter, creates an
 * AdsRewardedInterstitial with a callback that forwards each event, and starts the load with bid
 * info or extras. Unlike the rewarded format, status changes go only to onShowEvent. A click
 * reports onClick and then destroys the platform ad, which clears rewardedInterstitialAd.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsRewardedInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

//广告加载实例
public class ActualAdRewardedInterstitial extends ActualAd {
    private String logTag;//日志标签
    private AdsRewardedInterstitial<?> rewardedInterstitialAd;

    @Override
    protected void loadAd(Map<String, Object> extras) {
        //平台是否初始化
        if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId)) {
            // Reported before the callback is built, so no platform ad is created on this path.
            onLoadFail(-2004, 0, "load rewarded Interstitial, platform no init platformId = " + platformId);
            return;
        }

        IAdsAction callback = new IAdsAction() {
            @Override
            public void onShowFailed(int errorCode, int errorSubCode, String errorMsg) {
                onShowFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int errorSubCode, String errorMsg) {
                AdLog.e(logTag, "RewardedInterstitial Load Fail, errorCode = " + errorCode);
                // Every load failure is forwarded, with no counting.
                onLoadFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onShown() {
                onShow();
            }

            @Override
            public void onLoaded() {
                AdLog.d(logTag, "RewardedInterstitial Loaded : " + adId);
                ActualAdRewardedInterstitial.this.onLoadSuccess();
            }

            @Override
            public void onClicked() {
                onClick();
                // After this, rewardedInterstitialAd is null and getMediationAdapterClassName
                // returns null.
                destroy();
            }

            @Override
            public void onClosed() {
                ActualAdRewardedInterstitial.this.onClosed();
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

        //获取平台实现
        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(this.platformId);

        if (adapter == null) {
            // A missing adapter is reported here with code -2004, the same code the initialisation
            // check uses; only the message text differs.
            onLoadFail(-2004, 0, "load rewarded Interstitial, platform no find platformId = " + platformId);
        } else {
            try {
                // If the adapter throws, or returns null so that the load call below throws, the
                // Throwable catch reports -2006.
                this.rewardedInterstitialAd = adapter.createRewardedInterstitialAd(callback);
                // Bid load only when BidInfo is present and not ready, otherwise the extras from
                // buildShowArgs.
                if (getBidInfo() != null && !getBidInfo().isReady()) {
                    this.rewardedInterstitialAd.loadWithBid(this.adId, getBidInfo());
                } else {
                    this.rewardedInterstitialAd.loadWithExtras(this.adId, buildShowArgs(extras));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onLoadFail(-2006, 0, "load rewarded Interstitial exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        }

    }


    @Override
    public String getMediationAdapterClassName() {
        // Reads the field once, so the check and the call use the same reference.
        AdsRewardedInterstitial<?> adsRewardedInterstitial = this.rewardedInterstitialAd;

        if (adsRewardedInterstitial == null) {
            AdLog.d("ShowAdViewRewarded getMediationAdapterClassName adRewarded == null");
            return null;
        }
        try {
            return adsRewardedInterstitial.getPlatformName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Keep
    @Override
    public void destroy() {
        try {
            if (this.rewardedInterstitialAd != null) {
                this.rewardedInterstitialAd.destroy();
                // Cleared only after the platform destroy returns; if it throws, the exception is
                // printed and the reference is kept.
                this.rewardedInterstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes format 6 to ActualAd, together with the given platform, ad id and listener.
     */
    public ActualAdRewardedInterstitial(int platformId, String adId, AdEventListener eventListener) {
        super(6, platformId, adId, eventListener);
    }

    protected ActualAdRewardedInterstitial() {
        super(0, 0, null, null);
    }
}
