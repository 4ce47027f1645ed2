/*
 * Static entry points that turn ad lifecycle events into report models and pass each one to
 * AdReportApi.report. The events cover SDK init, waterfall requests and their status, fills,
 * banner refreshes, clicks, shows, request and show errors, revenue, request limits, upgrades, S2S
 * bids, heartbeats and exceptions. Many methods copy a waterfall entry's extra info, ad id,
 * instance id, platform, index and controller ad type, then add event-specific values. Fill,
 * banner refresh and revenue reports turn an eCPM into a per-impression value by dividing it by
 * 1000 at nine decimals. The only state kept is the register flag in shared preferences.
 */
package com.jalvator.ads.ad.statistics;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.data.AdExtraInfo;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdBannerRefresh;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdClick;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdException;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdFilled;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdHeartbeat;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdInit;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdInteractLaunch;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdLoad;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRegister;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRequest;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRequestErr;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRequestLimit;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRequestStatus;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRequestUpgrade;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdRevenue;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdShouldShow;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdShowErr;
import com.jalvator.ads.ad.statistics.model.report.AdReportAdWaterfall;
import com.jalvator.ads.ad.statistics.model.report.AdReportLoadAdResult;
import com.jalvator.ads.ad.statistics.model.report.AdReportManagerAdShow;
import com.jalvator.ads.ad.statistics.model.report.AdReportS2SBid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.admanager.wf.RequestLimitType;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenCacheMgr;
import com.jalvator.ads.optAdMgr.banner.OptBannerCacheMgr;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialCacheMgr;
import com.jalvator.ads.optAdMgr.mixbannernative.OptMixBannerNativeCacheMgr;
import com.jalvator.ads.optAdMgr.nativead.OptNativeCacheMgr;
import com.jalvator.ads.optAdMgr.reward.OptRewardCacheMgr;
import com.jalvator.ads.optAdMgr.rewardinterstitial.OptRewardInterstitialCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;
import com.jalvator.ads.optSdkMgr.OptAdReportMgr;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * Holds no instance state. Every method is static and builds a new report model per call.
 */
public class AdEventUtil {

    /**
     * Initialization success is sent as 1 and failure as 0 for the given platform.
     */
    public static void reportAdInit(int platform, boolean adInitResult) {
        AdReportAdInit reportAdInit = new AdReportAdInit();
        reportAdInit.setAdPlatform(platform);
        reportAdInit.setInitializeStatus(adInitResult ? 1 : 0);
        AdReportApi.report(reportAdInit);
    }


    /**
     * waterfallAdInfo is dereferenced at once, so callers must pass a non-null entry. The revenue
     * field carries the entry's report eCPM divided by 1000, and currency and precision come from
     * that same entry.
     */
    public static void reportAdFilled(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId, String adPosition, long adFilledTime) {
        AdReportAdFilled reportAdFilled = new AdReportAdFilled();
        reportAdFilled.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());

        double reportEcpm = waterfallAdInfo.getReportEcpm();
        String realCurrency = waterfallAdInfo.getRealCurrency();
        int realPrecision = waterfallAdInfo.getRealPrecision();

        reportAdFilled.setStrategyId(strategyId);
        reportAdFilled.setCountry(country);
        reportAdFilled.setAdId(waterfallAdInfo.getAdId());
        reportAdFilled.setUuid(eventId);
        reportAdFilled.setInstanceId(waterfallAdInfo.getInstanceId());
        reportAdFilled.setAdPositionId(adPosition);
        reportAdFilled.setAdPlacementId(placement);
        reportAdFilled.setAdPlatform(waterfallAdInfo.getPlatformId());
        // The step is the entry's waterfall index written as decimal text, so index 3 is sent as
        // "3".
        reportAdFilled.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));//	itemIndex 	载体从瀑布流中的排序
        reportAdFilled.setAdType(waterfallAdInfo.getControllerDataAdType());
        reportAdFilled.setAdFilledTime(adFilledTime);


        // new BigDecimal(double) keeps the double's exact binary value. Dividing by 1000 to scale
        // 9 with HALF_UP turns eCPM 2.5 into 0.0025. An eCPM of 0.0000012 becomes 0.0000000012,
        // which rounds at nine places to 0.000000001.
        BigDecimal bigDecimal = new BigDecimal(reportEcpm);
        final BigDecimal ecpmUsd = bigDecimal.divide(new BigDecimal(1000), 9,
                BigDecimal.ROUND_HALF_UP);
        reportAdFilled.setRevenue(ecpmUsd.doubleValue());

        reportAdFilled.setCurrency(realCurrency);
        reportAdFilled.setPrecision(realPrecision);
        reportAdFilled.setForecastLevel(waterfallAdInfo.getForecastLevel());

        AdReportApi.report(reportAdFilled);
    }

    /**
     * A null waterfall entry drops the event without reporting anything.
     */
    public static void reportAdRequest(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId) {
        if (waterfallAdInfo == null) {
            return;
        }
        AdReportAdRequest reportAdRequest = new AdReportAdRequest();
        reportAdRequest.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        reportAdRequest.setStrategyId(strategyId);
        reportAdRequest.setCountry(country);
        reportAdRequest.setAdId(waterfallAdInfo.getAdId());
        reportAdRequest.setUuid(eventId);
        reportAdRequest.setInstanceId(waterfallAdInfo.getInstanceId());
        reportAdRequest.setAdPlacementId(placement);
        reportAdRequest.setAdPlatform(waterfallAdInfo.getPlatformId());
        reportAdRequest.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));// 载体从瀑布流中的排序
        reportAdRequest.setAdType(waterfallAdInfo.getControllerDataAdType());
        AdReportApi.report(reportAdRequest);

    }

    /**
     * Unlike reportAdFilled, the position string goes into the ad source field. The boolean result
     * is sent as 1 or 0.
     */
    public static void reportAdRequestStatus(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId, long adRequestTime,
            String adPosition, boolean result) {
        if (waterfallAdInfo == null) {
            return;
        }
        AdReportAdRequestStatus reportAdRequestStatus = new AdReportAdRequestStatus();
        reportAdRequestStatus.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        reportAdRequestStatus.setStrategyId(strategyId);
        reportAdRequestStatus.setCountry(country);
        reportAdRequestStatus.setAdId(waterfallAdInfo.getAdId());
        reportAdRequestStatus.setUuid(eventId);
        reportAdRequestStatus.setInstanceId(waterfallAdInfo.getInstanceId());
        reportAdRequestStatus.setAdPlacementId(placement);
        reportAdRequestStatus.setAdPlatform(waterfallAdInfo.getPlatformId());
        reportAdRequestStatus.setAdSource(adPosition);
        reportAdRequestStatus.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));
        reportAdRequestStatus.setAdType(waterfallAdInfo.getControllerDataAdType());
        reportAdRequestStatus.setAdRequestTime(adRequestTime);
        reportAdRequestStatus.setRequestStatus(result ? 1 : 0);
        AdReportApi.report(reportAdRequestStatus);
    }

    /**
     * A missing key reads as false. Shared preferences persist, so once the flag is set, later
     * calls send nothing, even after the app restarts. The flag is written only after report
     * returns, so an exception from report leaves it unset and a later call tries again.
     */
    public static void reportAdRegisterOnce(Context context) {

        String key = "key_has_report_register";

        if (!ADSharedPref.getBoolean(context, key, false)) {
            AdReportAdRegister reportAdRegister = new AdReportAdRegister();
            reportAdRegister.setRegisterType(-1);
            AdReportApi.report(reportAdRegister);

            ADSharedPref.putBoolean(context, key, true);
        }


    }

    /**
     * A null entry drops the event. renew_time becomes the refresh interval and adPosition becomes
     * the ad source. Revenue uses the same eCPM conversion as reportAdFilled, so eCPM 1.2 is sent
     * as 0.0012.
     */
    public static void reportAdBannerRefresh(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId,
            long renew_time, String adPosition) {
        if (waterfallAdInfo == null) {
            return;
        }
        AdReportAdBannerRefresh adBannerRefresh = new AdReportAdBannerRefresh();
        adBannerRefresh.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        adBannerRefresh.setStrategyId(strategyId);
        adBannerRefresh.setCountry(country);
        adBannerRefresh.setAdId(waterfallAdInfo.getAdId());
        adBannerRefresh.setUuid(eventId);
        adBannerRefresh.setInstanceId(waterfallAdInfo.getInstanceId());
        adBannerRefresh.setAdPlacementId(placement);
        adBannerRefresh.setAdPlatform(waterfallAdInfo.getPlatformId());
        adBannerRefresh.setAdSource(adPosition);
        adBannerRefresh.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));//	itemIndex 	载体从瀑布流中的排序
        adBannerRefresh.setAdType(waterfallAdInfo.getControllerDataAdType());
        adBannerRefresh.setBannerRefreshInterval(renew_time);

        // ecpm
        double reportEcpm = waterfallAdInfo.getReportEcpm();
        String realCurrency = waterfallAdInfo.getRealCurrency();
        int realPrecision = waterfallAdInfo.getRealPrecision();


        BigDecimal bigDecimal = new BigDecimal(reportEcpm);
        final BigDecimal ecpmUsd = bigDecimal.divide(new BigDecimal(1000), 9,
                BigDecimal.ROUND_HALF_UP);
        adBannerRefresh.setRevenue(ecpmUsd.doubleValue());

        adBannerRefresh.setCurrency(realCurrency);
        adBannerRefresh.setPrecision(realPrecision);

        AdReportApi.report(adBannerRefresh);
    }

    /**
     * There is no null check: waterfallAdInfo is read on the first line, so callers must pass a
     * non-null entry or a NullPointerException is thrown. The SDK error code and the third-party
     * code are kept as separate fields next to the message.
     */
    public static void reportAdRequestErr(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId, int errCode,
            int thirdErrCode, String errMsg) {
        AdReportAdRequestErr adRequestErr = new AdReportAdRequestErr();
        adRequestErr.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        adRequestErr.setStrategyId(strategyId);
        adRequestErr.setCountry(country);
        adRequestErr.setAdId(waterfallAdInfo.getAdId());
        adRequestErr.setUuid(eventId);
        adRequestErr.setInstanceId(waterfallAdInfo.getInstanceId());
        adRequestErr.setAdPlacementId(placement);
        adRequestErr.setAdPlatform(waterfallAdInfo.getPlatformId());
        adRequestErr.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));
        adRequestErr.setAdType(waterfallAdInfo.getControllerDataAdType());
        adRequestErr.setAdErrCode(errCode);
        adRequestErr.setAdErrMsg(errMsg);
        adRequestErr.setAdThirdErrCode(thirdErrCode);

        AdReportApi.report(adRequestErr);
    }

    /**
     * waterfallAdInfo must be non-null, as in reportAdFilled. clickTime is passed through
     * unchanged.
     */
    public static void reportAdClick(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId, String adPosition,
            long clickTime) {
        AdReportAdClick reportAdClick = new AdReportAdClick();
        reportAdClick.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        reportAdClick.setStrategyId(strategyId);
        reportAdClick.setCountry(country);
        reportAdClick.setAdId(waterfallAdInfo.getAdId());
        reportAdClick.setUuid(eventId);
        reportAdClick.setInstanceId(waterfallAdInfo.getInstanceId());
        reportAdClick.setAdPositionId(adPosition);
        reportAdClick.setAdPlacementId(placement);
        reportAdClick.setAdPlatform(waterfallAdInfo.getPlatformId());
        reportAdClick.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));//	 	载体从瀑布流中的排序
        reportAdClick.setAdType(waterfallAdInfo.getControllerDataAdType());
        reportAdClick.setAdClickTime(clickTime);
        AdReportApi.report(reportAdClick);
    }

    /**
     * Runs only after the report manager reports a successful init. The whole body sits in a catch
     * of Throwable, so any failure, including one inside a cache manager, is printed and not
     * thrown to the caller.
     */
    public static void reportAdShouldShow(String placement, String adPosition, int adType) {
        try {
            if (!OptAdReportMgr.getInstance().isInitSuccess()) {
                return;
            }
            AdReportAdShouldShow reportAdShouldShow = new AdReportAdShouldShow();
            reportAdShouldShow.setAdPositionId(adPosition);
            reportAdShouldShow.setAdPlacementId(placement);
            reportAdShouldShow.setAdType(adType);
            List<?> caches = null;
            int cacheNum = 0;
            // adType picks the cache manager. clearInvalid runs before getCaches, so the count
            // leaves out entries it removes. Types 1 and 8 share the banner manager. Any other
            // value leaves caches null, so the event goes out with cache size 0 and no extra info.
            switch (adType) {
                case 2:
                    OptInterstitialCacheMgr.getInstance().clearInvalid();
                    caches = OptInterstitialCacheMgr.getInstance().getCaches(placement);
                    // For example, three entries left for the placement after clearing give 3, and
                    // a null list gives 0.
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 4:
                    OptRewardCacheMgr.getInstance().clearInvalid();
                    caches = OptRewardCacheMgr.getInstance().getCaches(placement);
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 1:
                case 8:
                    OptBannerCacheMgr.getInstance().clearInvalid();
                    caches = OptBannerCacheMgr.getInstance().getCaches(placement);
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 3:
                    OptNativeCacheMgr.getInstance().clearInvalid();
                    caches = OptNativeCacheMgr.getInstance().getCaches(placement);
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 6:
                    OptRewardInterstitialCacheMgr.getInstance().clearInvalid();
                    caches = OptRewardInterstitialCacheMgr.getInstance()
                            .getCaches(placement);
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 5:
                    OptAppOpenCacheMgr.getInstance().clearInvalid();
                    caches = OptAppOpenCacheMgr.getInstance().getCaches(placement);

                    cacheNum = caches == null ? 0 : caches.size();
                    break;
                case 7:
                    OptMixBannerNativeCacheMgr.getInstance().clearInvalid();
                    caches = OptMixBannerNativeCacheMgr.getInstance().getCaches(placement);
                    cacheNum = caches == null ? 0 : caches.size();
                    break;
            }

            // Extra info comes from the first cached entry only, and only when that entry is a
            // BaseCacheBean that carries ad info; otherwise the event has no extra info.
            if (caches != null && !caches.isEmpty() && caches.get(0) instanceof BaseCacheBean) {
                BaseCacheBean baseCache = (BaseCacheBean) caches.get(0);
                if (baseCache != null) {
                    OptAdInfoInner adInfo = baseCache.getAdInfo();
                    if (adInfo != null) {
                        reportAdShouldShow.applyExtraInfo(adInfo.getAdExtraInfo());
                    }
                }
            }

            reportAdShouldShow.setCacheSize(cacheNum);

            AdReportApi.report(reportAdShouldShow);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Takes extra info and ad type straight from the caller rather than from a waterfall entry.
     */
    public static void reportAdLoad(long strategyId, String country,
            String placement, UUID eventId, int type, AdExtraInfo adExtraInfo) {
        AdReportAdLoad reportAdLoad = new AdReportAdLoad();
        reportAdLoad.applyExtraInfo(adExtraInfo);
        reportAdLoad.setStrategyId(strategyId);
        reportAdLoad.setCountry(country);
        reportAdLoad.setAdPlacementId(placement);
        reportAdLoad.setAdType(type);
        reportAdLoad.setUuid(eventId);

        AdReportApi.report(reportAdLoad);
    }

    /**
     * waterfallAdInfo may be null; ad id, instance, platform and step are then not set. The isLoad
     * argument is what goes into the ad type field.
     */
    public static void reportLoadAdResult(long strategyId, String country,
            String placement, UUID eventId, OptAdInfoInner waterfallAdInfo, int isLoad,
            long loadDuration, boolean success, long firstLoadedAdDataTime, AdExtraInfo adExtraInfo) {
        AdReportLoadAdResult reportLoadAdResult = new AdReportLoadAdResult();
        reportLoadAdResult.applyExtraInfo(adExtraInfo);
        reportLoadAdResult.setStrategyId(strategyId);
        reportLoadAdResult.setCountry(country);
        if (waterfallAdInfo != null) {
            reportLoadAdResult.setAdId(waterfallAdInfo.getAdId()); // 这里有可能是null
            reportLoadAdResult.setInstanceId(waterfallAdInfo.getInstanceId());
            reportLoadAdResult.setAdPlatform(waterfallAdInfo.getPlatformId());
            reportLoadAdResult.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));

        }

        // The first-loaded time is set only for successful loads; this method leaves it untouched
        // on failure.
        if (success) {
            reportLoadAdResult.setFirstLoadedAdDataTime(firstLoadedAdDataTime);
        }

        // ecpm  不用上报

        reportLoadAdResult.setAdType(isLoad);
        reportLoadAdResult.setUuid(eventId);
        reportLoadAdResult.setAdPlacementId(placement);
        reportLoadAdResult.setLoadTime(loadDuration);
        reportLoadAdResult.setStatus(success ? 1 : 0);

        AdReportApi.report(reportLoadAdResult);
    }

    public static void reportManagerAdShow(long strategyId, String country,
            String placement, int adType, UUID eventId, @Nullable OptAdInfoInner waterfallAdInfo,
            String adPosition, boolean success) {
        AdReportManagerAdShow reportManagerAdShow = new AdReportManagerAdShow();
        if (waterfallAdInfo != null) {
            reportManagerAdShow.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        }
        reportManagerAdShow.setStrategyId(strategyId);
        reportManagerAdShow.setCountry(country);
        if (waterfallAdInfo != null) {
            reportManagerAdShow.setAdId(waterfallAdInfo.getAdId());
            reportManagerAdShow.setInstanceId(waterfallAdInfo.getInstanceId());
            reportManagerAdShow.setAdPlatform(waterfallAdInfo.getPlatformId());
            reportManagerAdShow.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));
        }
        reportManagerAdShow.setAdType(adType);
        reportManagerAdShow.setAdPositionId(adPosition);
        reportManagerAdShow.setAdShow(success ? 1 : 0); //1:成功 0:失败
        reportManagerAdShow.setAdPlacementId(placement);
        reportManagerAdShow.setUuid(eventId);

        AdReportApi.report(reportManagerAdShow);
    }

    /**
     * A null entry drops the event. Strategy id and country are not part of this report.
     */
    public static void reportAdShowErr(String placement, OptAdInfoInner waterfallAdInfo,
            UUID eventId, String adPosition,
            int errCode, int thirdErrCode, String errMsg) {
        if (waterfallAdInfo == null) {
            return;
        }
        AdReportAdShowErr adShowErr = new AdReportAdShowErr();
        adShowErr.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        adShowErr.setAdId(waterfallAdInfo.getAdId());
        adShowErr.setUuid(eventId);
        adShowErr.setInstanceId(waterfallAdInfo.getInstanceId());
        adShowErr.setAdPlacementId(placement);
        adShowErr.setAdPlatform(waterfallAdInfo.getPlatformId());
        adShowErr.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));
        adShowErr.setAdType(waterfallAdInfo.getControllerDataAdType());
        adShowErr.setAdErrMsg(errMsg);
        adShowErr.setAdErrCode(errCode);
        adShowErr.setAdThirdErrCode(thirdErrCode);
        adShowErr.setAdPositionId(adPosition);

        AdReportApi.report(adShowErr);
    }

    /**
     * Wraps the waterfall text in a report model exactly as given.
     */
    public static void reportAdWaterfall(Context context, String waterfallCotent) {
        AdReportAdWaterfall adWaterfall = new AdReportAdWaterfall();
        adWaterfall.setWaterfallMsg(waterfallCotent);
        AdReportApi.report(adWaterfall);
    }

    public static void reportAdRevenue(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo, UUID eventId,
            double ecpm, String realCurrency, int realPrecision) {
        // An eCPM at or below 1e-10, including zero and negative values, drops the event. So 0
        // sends nothing, while 0.5 is sent as revenue 0.0005.
        if (ecpm <= 0.0000000001) {
            return;
        }
        AdReportAdRevenue adRevenue = new AdReportAdRevenue();
        // Past the threshold, waterfallAdInfo must be non-null. Currency and precision come from
        // the arguments rather than from the entry, unlike reportAdFilled.
        adRevenue.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        adRevenue.setStrategyId(strategyId);
        adRevenue.setCountry(country);
        adRevenue.setAdId(waterfallAdInfo.getAdId());
        adRevenue.setUuid(eventId);
        adRevenue.setInstanceId(waterfallAdInfo.getInstanceId());
        adRevenue.setAdPlacementId(placement);
        adRevenue.setAdPlatform(waterfallAdInfo.getPlatformId());
        adRevenue.setAdStep(String.valueOf(waterfallAdInfo.getIndex()));//	itemIndex 	载体从瀑布流中的排序
        adRevenue.setAdType(waterfallAdInfo.getControllerDataAdType());

        BigDecimal bigDecimal = new BigDecimal(ecpm);
        final BigDecimal ecpmUsd = bigDecimal.divide(new BigDecimal(1000), 9,
                BigDecimal.ROUND_HALF_UP);
        adRevenue.setRevenue(ecpmUsd.doubleValue());

        adRevenue.setCurrency(realCurrency);
        adRevenue.setPrecision(realPrecision);

        AdReportApi.report(adRevenue);
    }

    /**
     * entranceScenes is stored as the error code. The full stack trace is sent, together with one
     * error-position line taken from it. Everything sits in a catch of Throwable, so a null
     * throwable fails at getMessage and is printed instead of reported.
     */
    public static void reportAdException(int entranceScenes, Throwable throwable, String sdkPlacementId,
            int mediaType, long adInstanceId, int adPartnerId,
            UUID loadUuid) {
        try {
            AdReportAdException adReportAdException = new AdReportAdException();
            adReportAdException.setPlacementId(sdkPlacementId);
            adReportAdException.setAdType(mediaType);
            adReportAdException.setInstanceId(adInstanceId);
            adReportAdException.setAdPlatform(adPartnerId);
            adReportAdException.setUuid(loadUuid);
            adReportAdException.setErrorCode(entranceScenes);
            // Throwable.getMessage returns null for an exception created without a message, and
            // that null is passed on as the error message.
            adReportAdException.setErrorMsg(throwable.getMessage());
            String msComplete = ThrowableLogHelper.stackTraceToString(throwable);
            adReportAdException.setStack(msComplete);

            // 取 SDK 包名开始的第一行堆栈
            int sdkIndex = msComplete.indexOf("com.jalvator.ads");
            // The error line is the trace from the first SDK package name up to the next newline.
            // For example, "...\n\tat com.jalvator.ads.Foo.bar(Foo.java:9)\n\tat ..." gives
            // "com.jalvator.ads.Foo.bar(Foo.java:9)". When no newline follows, the rest of the
            // trace is used.
            String msSub = msComplete.substring(Math.max(sdkIndex, 0));
            // When the SDK package prefix is absent, sdkIndex is -1 and Math.max makes msSub the
            // whole trace, so the position becomes its first line. A newline at index 0 fails the
            // > 0 test, and then the whole remainder is used.
            int lastIndex = msSub.indexOf("\n");
            if (lastIndex > 0) {
                String ms = msSub.substring(0, lastIndex);
                adReportAdException.setErrorPosition(ms);
            } else {
                adReportAdException.setErrorPosition(msSub);
            }
            AdReportApi.report(adReportAdException);
            // The full trace is also written to the debug log after the report call.
            AdLog.d(msComplete); // 需要打印
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null entry drops the event. requestLimitType must be non-null because its type code is
     * read. No uuid or step is set, and requestLimitCount goes into the limit status field.
     */
    public static void reportAdRequestLimit(long strategyId, String country,
            String placement, OptAdInfoInner waterfallAdInfo,
            RequestLimitType requestLimitType, int requestLimitCount) {
        if (waterfallAdInfo == null) {
            return;
        }
        AdReportAdRequestLimit adRequestLimit = new AdReportAdRequestLimit();
        adRequestLimit.applyExtraInfo(waterfallAdInfo.getAdExtraInfo());
        adRequestLimit.setAdId(waterfallAdInfo.getAdId());
        adRequestLimit.setInstanceId(waterfallAdInfo.getInstanceId());
        adRequestLimit.setCountry(country);
        adRequestLimit.setAdPlacementId(placement);
        adRequestLimit.setAdPlatform(waterfallAdInfo.getPlatformId());
        adRequestLimit.setAdType(waterfallAdInfo.getControllerDataAdType());

        adRequestLimit.setRequestLimitType(requestLimitType.getType());
        adRequestLimit.setLimitStatus(requestLimitCount);
        adRequestLimit.setStrategyId(strategyId);

        AdReportApi.report(adRequestLimit);
    }

    /**
     * Both entries are required, or nothing is sent. Extra info, ad id, instance, type and
     * platform come from currentWfAdInfo. The level fields take ad id, instance and platform from
     * upgradeWfAdInfo, and upgradeResult is passed through unchanged.
     */
    public static void reportAdRequestUpgrade(long strategyId, String country,
            String placement, OptAdInfoInner currentWfAdInfo, UUID eventId,
            OptAdInfoInner upgradeWfAdInfo, int upgradeResult) {
        if (currentWfAdInfo == null || upgradeWfAdInfo == null) {
            return;
        }
        AdReportAdRequestUpgrade adRequestUpgrade = new AdReportAdRequestUpgrade();
        adRequestUpgrade.applyExtraInfo(currentWfAdInfo.getAdExtraInfo());
        adRequestUpgrade.setAdId(currentWfAdInfo.getAdId());
        adRequestUpgrade.setUuid(eventId);
        adRequestUpgrade.setInstanceId(currentWfAdInfo.getInstanceId());
        adRequestUpgrade.setCountry(country);
        adRequestUpgrade.setAdPlacementId(placement);
        adRequestUpgrade.setAdType(currentWfAdInfo.getControllerDataAdType());
        adRequestUpgrade.setAdPlatform(currentWfAdInfo.getPlatformId());

        adRequestUpgrade.setUpgrade(upgradeResult);

        adRequestUpgrade.setStrategyId(strategyId);

        // 瀑布流高等级
        adRequestUpgrade.setLevelAdId(upgradeWfAdInfo.getAdId());
        adRequestUpgrade.setLevelInstanceId(upgradeWfAdInfo.getInstanceId());
        adRequestUpgrade.setLevelAdPlatform(upgradeWfAdInfo.getPlatformId());

        AdReportApi.report(adRequestUpgrade);
    }

    /**
     * The heartbeat model is sent without any fields set by this method.
     */
    public static void reportAdHeartbeat(Context context) {
        AdReportApi.report(new AdReportAdHeartbeat());
    }

    /**
     * Sends a new interact-launch model with no fields set here.
     */
    public static void reportAdInteractLaunch() {
        AdReportAdInteractLaunch adReportAdInteractLaunch = new AdReportAdInteractLaunch();
        AdReportApi.report(adReportAdInteractLaunch);

    }

    /**
     * bidInfoMap, keyed by long values, is handed to the model as given. requestUrl fills the
     * request string and bidRequestTime fills the request time.
     */
    public static void reportS2SBid(String placement, AdExtraInfo adExtraInfo, String requestUrl, LongSparseArray<BidInfo> bidInfoMap, long bidRequestTime) {
        AdReportS2SBid adReportS2SBid = new AdReportS2SBid();
        adReportS2SBid.applyExtraInfo(adExtraInfo);
        adReportS2SBid.setAdPlacementId(placement);
        adReportS2SBid.setRequestString(requestUrl);
        adReportS2SBid.setBidInfoMap(bidInfoMap);
        adReportS2SBid.setRequestTime(bidRequestTime);
        AdReportApi.report(adReportS2SBid);

    }

}
