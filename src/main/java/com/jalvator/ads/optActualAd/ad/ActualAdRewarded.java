/*
 * Loads a rewarded ad for one platform and passes the platform's callbacks on as ActualAd events.
 * loadAd checks platform initialisation, gets the adapter, creates an AdsRewarded with a callback
 * that forwards each event, and starts the load with bid info or extras. Status updates also go
 * straight to the event listener as show progress, and a click destroys the platform ad after it
 * is reported. getMediationAdapterClassName and destroy both work on the rewardedAd field set
 * during loadAd.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

//广告加载实例
public class ActualAdRewarded extends ActualAd {
    private String logTag;//日志标签
    /**
     * Platform ad created in loadAd; cleared by destroy, including the destroy that follows a
     * click.
     */
    private AdsRewarded<?> rewardedAd;

    @Override
    protected void loadAd(Map<String, Object> extras) {
        //当前平台是否初始化
        if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId)) {
            // Reported before the callback is built, so no platform ad is created on this path.
            onLoadFail(-2004, 0, "load rewarded, platform no init platformId = " + platformId);
            return;
        }
        IAdsAction callback = new IAdsAction() {
            @Override
            public void onShowFailed(int errorCode, int errorSubCode, String errorMsg) {
                onShowFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int errorSubCode, String errorMsg) {
                AdLog.e(logTag, "Rewarded Load Fail, errorCode = " + errorCode);
                // Every load failure is forwarded, with no counting.
                onLoadFail(errorCode, errorSubCode, errorMsg);
            }

            @Override
            public void onShown() {
                onShow();
            }

            @Override
            public void onLoaded() {
                AdLog.d(logTag, "Rewarded Loaded : " + adId);
                ActualAdRewarded.this.onLoadSuccess();
            }

            @Override
            public void onClicked() {
                onClick();
                // After this, rewardedAd is null and getMediationAdapterClassName returns null.
                destroy();
            }

            @Override
            public void onClosed() {
                ActualAdRewarded.this.onClosed();
            }

            @Override
            public void onStatus(int status) {
                // Only the rewarded format also passes the status to the listener's onAdShowProgress,
                // and it does so before onShowEvent.
                if (eventListener != null) {
                    // The listener receives this instance and its adFormat, which the public
                    // constructor sets to 4.
                    eventListener.onAdShowProgress(ActualAdRewarded.this.adFormat, platformId, adId, status, ActualAdRewarded.this);
                }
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

        if (adapter == null) {
            onLoadFail(-2007, 0, "load rewarded, platform no find platformId = " + platformId);
        } else {
            try {
                // If the adapter throws, or returns null so that the load call below throws, the
                // Throwable catch reports -2006.
                this.rewardedAd = adapter.createRewardedAd(callback);
                // Bid load only when BidInfo is present and not ready, otherwise the extras from
                // buildShowArgs.
                if (getBidInfo() != null && !getBidInfo().isReady()) {
                    this.rewardedAd.loadWithBid(this.adId, getBidInfo());
                } else {
                    this.rewardedAd.loadWithExtras(this.adId, buildShowArgs(extras));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                onLoadFail(-2006, 0, "load rewarded exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        }

    }

    @Override
    public String getMediationAdapterClassName() {
        // Reads the field once, so the check and the call use the same reference.
        AdsRewarded<?> adsRewarded = this.rewardedAd;

        if (adsRewarded == null) {
            AdLog.d("ShowAdViewRewarded getMediationAdapterClassName adRewarded == null");
            return null;
        }
        try {
            return adsRewarded.getPlatformName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Keep
    @Override
    public void destroy() {
        try {
            if (this.rewardedAd != null) {
                this.rewardedAd.destroy();
                // Cleared only after the platform destroy returns; if it throws, the exception is
                // printed and the reference is kept.
                this.rewardedAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes format 4 to ActualAd, together with the given platform, ad id and listener.
     */
    public ActualAdRewarded(int platformId, String adId, AdEventListener eventListener) {
        super(4, platformId, adId, eventListener);
    }

    protected ActualAdRewarded() {
        super(0, 0, null, null);
    }
}
