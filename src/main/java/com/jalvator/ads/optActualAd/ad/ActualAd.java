/*
 * Runs one ad load-and-show attempt on a single platform. Subclasses implement loadAd and destroy,
 * and call the protected on* hooks from platform callbacks; this class turns those hooks into
 * status changes, listener callbacks, event reports and waterfall bookkeeping. setAdInfo must run
 * before startLoad, because startLoad reads adInfoInner without a null check. startLoad sets
 * LOAD_PENDING and calls loadAd; if nothing has resolved by then, it reports the request once and
 * arms a 20-second timeout that fails the load. A successful load stamps the time that isExpired
 * measures against, and showing arms a 3-second timeout that onShow, onRendered or onShowFail
 * cancels.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.AdShowArg;
import com.jalvator.ads.ad.common.UIUtil;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.ad.taiji.TaiChiManager;
import com.jalvator.ads.admanager.WorkExecutor;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.wf.WaterFallV2Util;
import com.jalvator.ads.admanager.wf.WaterFallV3Util;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.jalvator.ads.optLocalData.OptLocalDataCloudSmith;
import com.jalvator.ads.uac.UacHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActualAd implements IRenderView {
    private static final String TAG = "ActualAd";

    /**
     * Decides which callbacks fire: onLoadSuccess chooses loaded or loaded-late from it, and
     * onLoadFail notifies only while it is LOAD_PENDING.
     */
    private AdStatus status = AdStatus.NOT_LOAD;

    protected int adFormat;
    protected int platformId;
    protected String adId;

    /**
     * Wall-clock time of the last load success; zero means no successful load, and isExpired then
     * reports not expired.
     */
    protected long loadSuccessTimeMillis = 0;

    /**
     * System.nanoTime stamps; the durations derived from them are divided by 1,000,000 to give
     * milliseconds.
     */
    protected long loadStartNanos = 0;
    protected long renderStartNanos = 0;
    protected long loadSuccessNanos = 0;
    protected long loadDuration = 0;
    protected long showStartNanos = 0;
    protected long showDuration = 0;

    /**
     * Default cache lifetime of 1,200,000 ms (20 minutes); setExpireTime may replace it.
     */
    protected long expireTimeMillis = 1200000L;
    /**
     * When true, isExpired reports expired whatever the age; onLoadSuccess clears it.
     */
    protected boolean forceExpired = false;

    private OptAdInfo optAdInfo;
    private OptAdInfoInner adInfoInner;
    private long strategyId;
    private String country;
    private String placementId;

    /**
     * Pending timeout tasks, kept so a result can cancel them; the cancel helpers null them so a
     * second cancel does nothing.
     */
    private RunnableScheduledFuture<?> loadTimeoutFuture;
    private RunnableScheduledFuture<?> showTimeoutFuture;
    private final TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * Makes reportLoadStart send its request report at most once per instance, even if it is
     * called again or from another thread.
     */
    private final AtomicBoolean reportedFlag = new AtomicBoolean(false);

    protected AdEventListener eventListener;
    protected OptAdShowListener showListener;

    /**
     * Random per instance and passed with every report and waterfall call, so all events of this
     * attempt can be matched.
     */
    protected UUID requestUuid;

    private String customData;

    protected ActualAd(int adFormat,
                       int platformId,
                       String adId,
                       AdEventListener listener) {
        this.adFormat = adFormat;
        this.platformId = platformId;
        this.adId = adId;

        // optAdInfo starts empty and is filled later by setAdInfo, setCustomData, updateEcpm and
        // startLoad.
        optAdInfo = new OptAdInfo();
        eventListener = listener;
        requestUuid = UUID.randomUUID();
    }

    private void cancelShowTimeout() {
        if (showTimeoutFuture != null) {
            WorkExecutor.cancel(showTimeoutFuture);
        }
        showTimeoutFuture = null;
    }

    private void cancelLoadTimeout() {
        if (loadTimeoutFuture != null) {
            WorkExecutor.cancel(loadTimeoutFuture);
        }
        loadTimeoutFuture = null;
    }

    /**
     * Must end in onLoadSuccess or onLoadFail, either synchronously or later; if neither happens
     * within 20 seconds, the timeout fails the load.
     */
    abstract protected void loadAd(Map<String, Object> extras);

    public void startLoad(Map<String, Object> extras) {
        // Clearing the success stamp makes isExpired report false until this load succeeds.
        loadSuccessTimeMillis = 0;
        loadStartNanos = System.nanoTime();
        renderStartNanos = System.nanoTime();

        optAdInfo.setRealEcpm(adInfoInner.getRealEcpm());

        status = AdStatus.LOAD_PENDING;

        // Without a network the load fails right away; status is still LOAD_PENDING, so onLoadFail
        // sets LOAD_FAILED and notifies, and no request report or timeout follows.
        if (!UIUtil.isNetworkAvailable()) {
            onLoadFail(OptAdErrorEnum.ERROR_NO_NETWORK.getCode(), 0, OptAdErrorEnum.ERROR_NO_NETWORK.getMsg());
            return;
        }

        loadAd(extras);

        // The report and timeout are skipped when loadAd already settled the status synchronously,
        // for example through an immediate onLoadFail.
        if (status == AdStatus.LOAD_PENDING) {
            // 上报 Request
            reportLoadStart();
            // loading result timeout delay
            loadTimeoutFuture = WorkExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    if (status == AdStatus.LOAD_PENDING) {
                        onLoadFail(OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_TIME_OUT.getMsg());
                    }
                }
            }, 20, timeUnit);
        }
    }

    @Override
    @Keep
    abstract public void destroy();

    abstract public String getMediationAdapterClassName();

    public long getLoadDuration() {
        return loadDuration;
    }

    public long getShowDuration() {
        return showDuration;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public BidInfo getBidInfo() {
        return adInfoInner != null ? adInfoInner.getBidInfo() : null;
    }

    public OptAdInfo getOptAdInfo() {
        return optAdInfo;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getCustomData() {
        return customData;
    }

    public UUID getRequestUuid() {
        return requestUuid;
    }

    /**
     * 缓存是否过期
     */
    public boolean isExpired() {
        if (loadSuccessTimeMillis <= 0) {
            return false;
        }

        boolean isExpired = forceExpired || ((System.currentTimeMillis() - loadSuccessTimeMillis) >= expireTimeMillis);
        if (isExpired) {
            destroy();
        }
        return isExpired;
    }

    /**
     * 广告是否加载成功
     */
    public boolean isLoadSuccess() {
        return status == AdStatus.LOAD_SUCCESS;
    }

    public OptAdInfoInner getAdInfoInner() {
        return adInfoInner;
    }

    protected void onShow() {
        // loadDuration here is the time from load success to show, in ms, and it is what the
        // filled report carries.
        cancelShowTimeout();
        loadDuration = (System.nanoTime() - loadSuccessNanos) / 1000000;
        showStartNanos = System.nanoTime();

        if (showListener != null) {
            showListener.onAdShown(optAdInfo);
        }

        if (adInfoInner != null) {
            AdEventUtil.reportAdFilled(strategyId, country, placementId, adInfoInner, getRequestUuid(), getCustomData(), getLoadDuration());
            // Waterfall state is updated only in mix strategy mode; cloudSmithEnable 1 selects the
            // V2 helper, and any other value selects V3. The same split recurs in the success,
            // failure and request paths.
            if (adInfoInner.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                if (adInfoInner.getCloudSmithEnable() == 1) {
                    WaterFallV2Util.onAdShown(adInfoInner.getPlatformId(), adInfoInner.getAdType(), adInfoInner.getInstanceId(), adInfoInner);
                } else {
                    WaterFallV3Util.onAdShown(adInfoInner);
                }
            }
            // 自己计算 自己的 ecpm
            UacHelper.recordAdRevenue(adFormat, adInfoInner.getRealEcpm());
        }
        if (eventListener != null) {
            eventListener.onAdShown(adFormat, platformId, adId, this);
        }
    }

    protected void onClosed() {
        // Time on screen in ms, measured from the showStartNanos stamp that onShow set; the close
        // report below carries it.
        showDuration = (System.nanoTime() - showStartNanos) / 1000000;
        if (showListener != null) {
            showListener.onAdClosed(optAdInfo);
        }

        if (eventListener != null) {
            eventListener.onAdClosed(adFormat, platformId, adId, this);
        }
        AdEventUtil.reportAdClick(strategyId, country, placementId, adInfoInner, getRequestUuid(), getCustomData(), getShowDuration());
    }

    protected void onClick() {
        if (showListener != null) {
            showListener.onAdClicked(optAdInfo);
        }

        if (eventListener != null) {
            eventListener.onAdClicked(adFormat, platformId, adId, this);
        }
    }

    /**
     * Synchronized like onLoadFail and onRendered, so platform callbacks and the timeout task
     * cannot interleave status changes.
     */
    protected synchronized void onLoadSuccess() {
        AdLog.d(TAG, "notifyAndReportLoadSuccess");
        cancelLoadTimeout();

        if (adInfoInner != null) {
            // Reports a successful request with the elapsed ms since startLoad and the adapter's
            // platform name.
            AdEventUtil.reportAdRequestStatus(strategyId, country, placementId, adInfoInner, getRequestUuid(), (System.nanoTime() - loadStartNanos) / 1000000,
                    getMediationAdapterClassName(), true);

            if (adInfoInner.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                if (adInfoInner.getCloudSmithEnable() == 1) {
                    WaterFallV2Util.onAdShowSuccess(adInfoInner.getInstanceId(), adInfoInner.getPlatformId(), adInfoInner.getAdType(), requestUuid);
                } else {
                    WaterFallV3Util.onLoadSuccess(adInfoInner, requestUuid);
                }
            }
        }

        // Restarts the expiry clock and clears any forced expiry for the fresh ad.
        forceExpired = false;
        loadSuccessTimeMillis = System.currentTimeMillis();
        loadSuccessNanos = System.nanoTime();

        // A success while pending gives onAdLoaded. Any other status, such as LOAD_FAILED after
        // the 20-second timeout, gives onAdLoadedLate, and the status still becomes LOAD_SUCCESS,
        // so a late ad remains showable.
        if (status == AdStatus.LOAD_PENDING) {
            status = AdStatus.LOAD_SUCCESS;
            if (eventListener != null) {
                eventListener.onAdLoaded(adFormat, platformId, adId, this);
            }
        } else {
            status = AdStatus.LOAD_SUCCESS;
            if (eventListener != null) {
                eventListener.onAdLoadedLate(adFormat, platformId, adId, this);
            }
        }
    }

    /**
     * Reports the time since renderStartNanos, then restarts that clock, so the first report
     * measures from startLoad and each later one measures the gap since the previous render.
     */
    protected synchronized void onRendered() {
        cancelShowTimeout();

        if (showListener instanceof OptAdRenderShowListener) {
            ((OptAdRenderShowListener) showListener).onAdRendered(optAdInfo);
        }

        if (adInfoInner != null) {
            AdEventUtil.reportAdBannerRefresh(strategyId, country, placementId, adInfoInner, getRequestUuid(), (System.nanoTime() - renderStartNanos) / 1000000,
                    getMediationAdapterClassName());
        }
        renderStartNanos = System.nanoTime();
    }

    protected void onExposure() {
        if (eventListener != null) {
            eventListener.onAdExposure(platformId, adId, this);
        }
    }


    /**
     * Keeps at most one pending show timeout. After 3 seconds it fails the show unless onShow,
     * onRendered or onShowFail cancels it first.
     */
    protected void startShowTimeout() {
        cancelShowTimeout();

        showTimeoutFuture = WorkExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                onShowFail(OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getCode(), 0, OptAdErrorEnum.ERROR_SHOW_ERROR_TIME_OUT.getMsg());
            }
        }, 3, timeUnit);
    }

    public void reportLoadStart() {
        // platform 22 does not report requests
        if (platformId == 22) {
            return;
        }
        // The flag is set before anything is sent, so the request report goes out even when
        // adInfoInner is null; only the waterfall update is skipped in that case.
        if (reportedFlag.compareAndSet(false, true)) {
            AdEventUtil.reportAdRequest(strategyId, country, placementId, adInfoInner, getRequestUuid());

            if (adInfoInner == null) {
                return;
            }

            if (adInfoInner.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                if (adInfoInner.getCloudSmithEnable() == 1) {
                    WaterFallV2Util.recordRequestError(placementId, adInfoInner);
                } else {
                    WaterFallV3Util.recordRequest(placementId, adInfoInner);
                }
            }
        }
    }

    // 设置过期时间
    public void setExpireTime(long expireTime) {
        // Values below 59,000 ms are ignored and the previous lifetime stays: 30,000 leaves
        // 1,200,000, while 600,000 replaces it.
        if (expireTime >= 59 * 1000) {
            expireTimeMillis = expireTime;
        }

        // app-open ads (format 5) on platform 4 keep a fixed, longer expiry
        if (adFormat == 5 && platformId == 4) {
            expireTimeMillis = 13800000L;
        }
    }

    /**
     * Synchronized with onLoadSuccess; it may be called by the subclass, by startLoad or by the
     * load timeout task.
     */
    protected synchronized void onLoadFail(int errorCode, int subErrorCode,
                                           String errorMsg) {
        if (adInfoInner == null) {
            AdLog.d(TAG, "loadAdFail : " + errorCode + " | " + subErrorCode + " | " + errorMsg);
        } else {
            AdLog.d(TAG, "Instance loadAdFail" +
                    " | PlacementId : " + adInfoInner.getPlacementId() +
                    " | ControllerDataAdType : " + adInfoInner.getControllerDataAdType() +
                    " | InstanceId : " + adInfoInner.getInstanceId() +
                    " | AdId : " + adInfoInner.getAdId() +
                    " | PlatformId : " + adInfoInner.getPlatformId() +
                    " | adType : " + adInfoInner.getAdType() +
                    " | errorCode : " + errorCode +
                    " | thirdCode : " + subErrorCode +
                    " | errorMsg : " + errorMsg);
        }

        // Only errorCode -1001 is reported as a failed request and counted in the waterfall; every
        // other code skips straight to the status check.
        if (errorCode == -1001) {
            AdEventUtil.reportAdRequestStatus(strategyId, country, placementId, adInfoInner, getRequestUuid(), (System.nanoTime() - loadStartNanos) / 1000000,
                    getMediationAdapterClassName(), false);
            // 加载失败，计算水滴
            if (this.getPlatformId() != 7) {
                if (adInfoInner.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    if (adInfoInner.getCloudSmithEnable() == 1) {
                        WaterFallV2Util.onAdShowFail(adInfoInner.getInstanceId(), requestUuid);
                    } else {
                        WaterFallV3Util.onLoadFailure(adInfoInner, requestUuid);
                    }
                }

            } else if (this.getAdFormat() == 2 && subErrorCode == 1037) {
                if (adInfoInner.getControllerDataStrategyMode() == ControllerData.STRATEGY_MODE_MIX) {
                    if (adInfoInner.getCloudSmithEnable() == 1) {
                        WaterFallV2Util.onAdShowFail(adInfoInner.getInstanceId(), requestUuid);
                    } else {
                        WaterFallV3Util.onLoadFailure(adInfoInner, requestUuid);
                    }
                }
            }
        }

        // Notifying only while pending means a second failure, or one after a timeout has already
        // failed the load, does not reach the listener again.
        if (status == AdStatus.LOAD_PENDING) {
            cancelLoadTimeout();
            status = AdStatus.LOAD_FAILED;
            if (eventListener != null) {
                eventListener.onAdLoadFailed(adFormat, platformId, adId, errorCode, subErrorCode, errorMsg, this);
            }
        }
    }


    /**
     * A null value is ignored. Otherwise the value goes to the listener and is stored against the
     * instance id through OptLocalDataCloudSmith.
     */
    protected void onPaidEvent(AdPaid adValue) {
        if (adValue != null) {
            if (eventListener != null) {
                eventListener.onAdPaid(adValue, this);
            }

            if (adInfoInner != null) {
                OptLocalDataCloudSmith.setAdmobPre(adInfoInner.getInstanceId(), adValue.getPaidValue());
            }

            AdLog.e(TAG, "ecpm:" + adValue.toString());
        }
    }

    protected void onShowFail(int errorCode, int thirdCode, String errorMsg) {
        // Cancelling first keeps a pending timeout from raising a second show failure later.
        cancelShowTimeout();

        if (adInfoInner != null) {
            AdEventUtil.reportAdShowErr(placementId, adInfoInner, getRequestUuid(),customData, errorCode, thirdCode, errorMsg);
        }
        if (showListener != null) {
            showListener.onAdShowFailed(optAdInfo, new OptAdError(errorCode, thirdCode, errorMsg));
        }
        if (eventListener != null) {
            eventListener.onAdShowFailed(adFormat, platformId, adId, errorCode, thirdCode, errorMsg, this);
        }
    }

    /**
     * show 后的 status 回调
     */
    protected void onShowEvent(int status) {
        if (showListener != null) {
            showListener.onAdShowProgress(optAdInfo, status);
        }
    }

    /**
     * Sets the ecpm with precision 1 on both the inner info and optAdInfo; it does nothing before
     * setAdInfo.
     */
    protected void updateEcpm(double ecpm) {
        if (adInfoInner != null) {
            adInfoInner.setEcpm(ecpm);
            adInfoInner.setPrecision(1);
            optAdInfo.setRealEcpm(ecpm);
            optAdInfo.setRealPrecision(1);
        }
    }

    /**
     * A positive paid value is used as given, scaled by the controller ad type. Otherwise an
     * estimate is built from the real ecpm in USD at the configured precision, or from the bid
     * price and currency at precision 1 when bid info exists. With no positive value and no
     * adInfoInner, nothing is sent.
     */
    public void reportPaidInfo(@Nullable AdPaid adPaid) {
        // 优先判断 是否有 价格？
        if (adPaid != null && adPaid.getPaidValue() > 0) {
            if (adInfoInner != null) {
                adPaid.setScaledValue(adInfoInner.getControllerDataAdType());
            }
            TaiChiManager.handlePaid(adPaid);
        } else if (adInfoInner != null) {
            // UAC 自己计算
            double ecpm = adInfoInner.getRealEcpm();
            String currency = "USD";
            int precision = adInfoInner.getPrecision();
            if (adInfoInner.getBidInfo() != null) {
                ecpm = adInfoInner.getBidInfo().getPrice();
                currency = adInfoInner.getBidInfo().getCurrency();
                precision = 1;
            }

            AdPaid paid = new AdPaid(ecpm, currency, precision, "", adInfoInner.getAdType());
            paid.setScaledValue(adInfoInner.getControllerDataAdType());
            TaiChiManager.handlePaid(paid);
        }
    }

    /**
     * Must come before startLoad. The inner info is also copied into the public optAdInfo.
     */
    public void setAdInfo(long strategyId, String country, String placementId, OptAdInfoInner adInfo) {
        this.strategyId = strategyId;
        this.country = country;
        this.placementId = placementId;
        this.adInfoInner = adInfo;
        optAdInfo.copyFrom(adInfo);
    }

    /**
     * Platform 20 gets a new map holding only the floor CPM as a string, and platforms 6 and 19
     * get a map holding the inner info. Platform 4 keeps the caller's extras, and any other
     * platform, or a missing inner info, gets null.
     */
    protected Map<String, Object> buildShowArgs(Map<String, Object> oldExtras) {
        if (this.getAdInfoInner() != null) {
            if (this.getAdInfoInner().getPlatformId() == 20) {
                Map<String, Object> extras = new HashMap<>();
                extras.put(AdShowArg.cpmForFloorKey, String.valueOf(this.getAdInfoInner().getCpmValueForFloor()));
                return extras;
            } else if (this.getAdInfoInner().getPlatformId() == 6 || this.getAdInfoInner().getPlatformId() == 19) {
                Map<String, Object> extras = new HashMap<>();
                extras.put(AdShowArg.adDataInfoKey, this.getAdInfoInner());
                return extras;
            } else if (this.getAdInfoInner().getPlatformId() == 4) {
                return oldExtras;
            }
        }

        return null;
    }

    /**
     * 设置customData 业务层设置的 透传数据
     */
    public void setCustomData(String customData) {
        // The value is also written into optAdInfo as extra info, so show listeners receive it.
        this.customData = customData;
        optAdInfo.setExtraInfo(customData);
    }
}
