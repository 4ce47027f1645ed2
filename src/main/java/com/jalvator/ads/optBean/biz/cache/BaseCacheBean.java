/*
 * Wraps one platform ad of type T together with the strategy, country, placement and ad info it
 * was cached under. The constructor gets the ad from the subclass through createAd and gives it
 * that info and an expiry. loadAd then waits for the ad's platform to finish initializing before
 * starting the load. Events from the ad come back through the listener built by
 * createEventListener and are passed on to the AdCacheBeanListener. Errors, request status and
 * revenue also go to AdEventUtil. The eCPM and the loaded flag are set from outside.
 */
package com.jalvator.ads.optBean.biz.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.Map;
import java.util.UUID;

public abstract class BaseCacheBean<T extends ActualAd> {

    private final String tag = BaseCacheBean.class.getSimpleName();

    protected final long strategyId;
    protected final String country;
    protected final String placementId;
    protected final OptAdInfoInner adInfo;
    protected UUID uuid;
    /**
     * -1 means no explicit price; getEcpm treats any value below 1e-10, including 0 and negatives,
     * as unset.
     */
    private double ecpm = -1;
    /**
     * Changed only through setLoaded; none of the event callbacks here touch it.
     */
    private boolean loaded;
    protected final T actualAd;
    /**
     * May be null: every use below checks it first. Replacing it with setListener affects ads
     * already created, because callbacks read this field when they fire.
     */
    private AdCacheBeanListener listener;

    public BaseCacheBean(Context context,
                         long strategyId,
                         String country,
                         String placementId,
                         OptAdInfoInner adInfo,
                         UUID uuid,
                         AdCacheBeanListener listener) {
        loaded = false;
        this.strategyId = strategyId;
        this.country = country;
        this.placementId = placementId;
        this.adInfo = adInfo;
        this.listener = listener;
        // A virtual call during construction, before any subclass field is set. uuid is assigned
        // only after it, so createAd must rely on its argument alone.
        actualAd = createAd(adInfo);
        if (actualAd != null) {
            actualAd.setAdInfo(strategyId, country, placementId, adInfo);
            // The configured expiry is scaled by 1000 in long arithmetic; e.g. 3600 becomes
            // 3600000.
            actualAd.setExpireTime(adInfo.getAdExpiredTime() * 1000L);
        }
        this.uuid = uuid;
    }

    /**
     * Both subclasses here pass createEventListener() into the ad they build, which is how the
     * ad's load, show and revenue events reach this bean.
     */
    protected abstract T createAd(OptAdInfoInner adInfo);

    public void setListener(AdCacheBeanListener listener) {
        this.listener = listener;
    }

    /**
     * The load starts only from the platform's init-success callback, and the map is passed
     * unchanged to startLoad. On init failure or an unknown platform the listener gets
     * onCacheError, an error report is sent, and a request status with false and 0L is sent too.
     */
    public void loadAd(Map<String, Object> map) {
        IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(adInfo.getPlatformId());
        if (platform != null) {
            platform.addInitListener(new IPlatformInitListener() {

                @Override
                public void onPlatformInitSuccess(int platformId) {
                    actualAd.startLoad(map);
                }

                @Override
                public void onPlatformInitFailed(int platformId, @NonNull InitError error) {
                    AdLog.d(tag + " loadAd onInitFailure : " + platformId + " : " + error.toString());
                    notifyFailure(adInfo.getAdType(), -2007,
                            error.getErrorCode(), error.getErrorMessage());
                    AdEventUtil.reportAdRequestStatus(strategyId, country, placementId, adInfo,
                            actualAd.getRequestUuid(), 0L, actualAd.getMediationAdapterClassName(), false);
                }
            });
        } else {
            if (platform == null) {
                // Reached when no platform is registered for the ad's platform id; the real code
                // passed is 0.
                AdLog.d(tag + " loadAd 平台不支持");
                notifyFailure(adInfo.getAdType(),
                        OptAdErrorEnum.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getCode(),
                        0,
                        OptAdErrorEnum.ERROR_INIT_PLATFORM_NOT_SUPPORTED.getMsg());
                AdEventUtil.reportAdRequestStatus(strategyId, country, placementId, adInfo,
                        actualAd.getRequestUuid(), 0L, actualAd.getMediationAdapterClassName(), false);
            } else {
                AdLog.d(tag + " loadAd appContext不是Application");
                notifyFailure(adInfo.getAdType(), OptAdErrorEnum.ERROR_INIT_PLATFORM_APPLICATION.getCode(),
                        0,
                        OptAdErrorEnum.ERROR_INIT_PLATFORM_APPLICATION.getMsg());
                AdEventUtil.reportAdRequestStatus(strategyId, country, placementId, adInfo,
                        actualAd.getRequestUuid(), 0L, actualAd.getMediationAdapterClassName(), false);
            }
        }
    }

    /**
     * Passes this bean's own adInfo, while the show-side callbacks below prefer the ad's own info.
     */
    private void notifySuccess(int adType, int adnId, ActualAd actualAd) {
        System.currentTimeMillis();
        if (listener != null) {
            listener.onAdLoadSuccess(adType, placementId, adInfo, actualAd);
        }
    }

    /**
     * The error report is sent even when there is no listener. It carries the ad's request UUID,
     * not this bean's uuid.
     */
    private void notifyFailure(int adType, int errCode, int errCodeReal, String errMsg) {
        if (listener != null) {
            listener.onCacheError(adType, errCode, errCodeReal, errMsg, placementId);
        }
        AdEventUtil.reportAdRequestErr(strategyId, country, placementId, adInfo, actualAd.getRequestUuid(),
                errCode, errCodeReal, errMsg);
    }

    /**
     * Triggered only by a late load, which reports a cache change rather than a load success.
     */
    private void notifyCacheLoaded() {
        if (listener != null) {
            listener.onCacheUpdate();
        }
    }

    /**
     * Reports the value, currency and precision exactly as the AdPaid gives them.
     */
    private void reportPaid(AdPaid adPaid) {
        AdEventUtil.reportAdRevenue(strategyId, country, placementId, adInfo, actualAd.getRequestUuid(),
                adPaid.getPaidValue(), adPaid.getCurrency(), adPaid.getPrecision());
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public T getActualAd() {
        return actualAd;
    }

    public double getEcpm() {
        // Falls back to the configured weight eCPM until a price above 1e-10 is set. With the
        // default -1 and a weight of 2.5 it returns 2.5; after setEcpm(3.0) it returns 3.0; with
        // no adInfo it returns 0.
        if (ecpm < 1e-10) {
            return adInfo == null ? 0 : adInfo.getWeightEcpm();
        }
        return ecpm;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public OptAdInfoInner getAdInfo() {
        return adInfo;
    }

    /**
     * Each call builds a new listener tied to this bean. It reads placementId, adInfo and listener
     * only when a callback fires.
     */
    protected AdEventListener createEventListener() {
        return new AdEventListener() {
            @Override
            public void onAdLoadedLate(int adType, int adnId, String adId, ActualAd actualAd) {
                // A late load does not call notifySuccess; it only tells the listener that the
                // cache changed.
                notifyCacheLoaded();
            }

            @Override
            public void onAdShown(int adType, int adnId, String adId, ActualAd actualAd) {
                if (listener != null) {
                    // The ad's own info, when it has any, is preferred over the one the bean was
                    // built with.
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdImpressed(adType, readyAdInfo, actualAd);
                }
            }

            @Override
            public void onAdClicked(int adType, int adnId, String adId, ActualAd actualAd) {
                if (listener != null) {
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdClicked(readyAdInfo, actualAd);
                }
            }

            @Override
            public void onAdLoadFailed(int adType, int adnId, String adId, int errorCode, int subErrorCode, String errorMsg, ActualAd actualAd) {
                AdLog.d(tag + " 缓存加载失败 placementId = " + placementId + " | 广告key = " + adId + " | type = " + adType + " | errorCode = " + errorCode + "| thirdCode = " + subErrorCode + " | errorMsg = " + errorMsg);
                // Sends the error to the listener and to the error report, with the platform's
                // sub-code as the real code.
                notifyFailure(adType, errorCode, subErrorCode, errorMsg);
            }

            @Override
            public void onAdLoaded(int adType, int adnId, String adId, ActualAd actualAd) {
                AdLog.d(tag + " 缓存加载成功 placementId = " + placementId + " | 平台ID = " + actualAd.getPlatformId() + " | 广告key = " + actualAd.getAdId() + " | type = " + adType);
                // Success goes only to the listener; nothing is reported here.
                notifySuccess(adType, adnId, actualAd);
            }

            @Override
            public void onAdClosed(int adType, int adnId, String adId, ActualAd actualAd) {
                if (listener != null) {
                    // As with the other show callbacks, the ad's own info is used when present.
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdClosed(adType, readyAdInfo, actualAd);
                }
            }

            @Override
            public void onAdShowProgress(int adType, int adnId, String adId, int status, ActualAd actualAd) {
                if (listener != null) {
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdShowProgress(adType, readyAdInfo, actualAd, status);
                }
            }

            @Override
            public void onAdShowFailed(int adType, int adnId, String adId, int errorCode, int subErrorCode, String errorMsg, ActualAd actualAd) {
                if (listener != null) {
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdShowFailed(adType, readyAdInfo, actualAd, errorCode, subErrorCode, errorMsg);
                }
            }

            @Override
            public void onAdPaid(AdPaid adPaid, ActualAd actualAd) {
                if (listener != null) {
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdPaid(adPaid, readyAdInfo, actualAd);
                }
                // Revenue is reported even with no listener. The report uses the bean's adInfo,
                // while the listener gets the ad's own info when present.
                reportPaid(adPaid);
            }

            @Override
            public void onAdExposure(int adnId, String adId, ActualAd actualAd) {
                if (listener != null) {
                    OptAdInfoInner readyAdInfo = adInfo;
                    if (actualAd.getAdInfoInner() != null) {
                        readyAdInfo = actualAd.getAdInfoInner();
                    }
                    listener.onAdClicked(readyAdInfo, actualAd);
                }
            }
        };
    }
}
