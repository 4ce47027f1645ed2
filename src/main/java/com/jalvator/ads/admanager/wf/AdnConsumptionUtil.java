/*
 * Tracks daily counts of shows and load successes in shared preferences for each network id, ad
 * type and instance id, and uses them to decide whether that instance's requests are limited.
 * recordShow and recordLoadSuccess each zero both counts when the stored date is not today, then
 * add one to their own count. checkShowRate compares load successes per show against the
 * configured rate and stores the verdict. The rate and the threshold come from
 * findConsumptionConfig. updateRateLimit reports a request-limit event only when the verdict
 * changes.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ConsumptionConfig;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdnConsumptionUtil {

    /**
     * 返回 true 表示当天展示率不高于配置值，需限制请求
     */
    public static boolean checkShowRate(Context ctx, OptAdInfoInner adInfo) {
        if (adInfo == null) {
            return false;
        }
        int adnId = adInfo.getPlatformId();
        int adType = adInfo.getAdType();
        long instanceId = adInfo.getInstanceId();
        String today = getToday();
        String lastShowDate = getShowDate(ctx, adnId, instanceId, adType);
        // With no stored date, or a date from an earlier day, the counts are missing or stale, so
        // nothing is limited.
        if (TextUtils.isEmpty(lastShowDate)) {
            updateRateLimit(ctx, adInfo, false);
            return false;
        }
        if (!TextUtils.equals(today, lastShowDate)) {
            updateRateLimit(ctx, adInfo, false);
            return false;
        }
        int showCount = getShowCount(ctx, adnId, adType, instanceId);
        int loadSuccessCount = getLoadSuccessCount(ctx, adnId, adType, instanceId);
        // Zero shows also rules out the division below, which would throw on a zero divisor.
        if (showCount == 0) {
            updateRateLimit(ctx, adInfo, false);
            return false;
        }
        // The minimum number of shows today before the rate is judged; it is 3 when no config is
        // found.
        int successFail = getSuccessThreshold(adnId, adType);
        if (showCount < successFail) {
            updateRateLimit(ctx, adInfo, false);
            return false;
        }
        double imprRate = getImprRate(adnId, adType);
        // A missing config yields 0 here, which turns limiting off.
        if (imprRate <= 0) {
            updateRateLimit(ctx, adInfo, false);
            return false;
        }
        try {
            BigDecimal b1 = new BigDecimal(loadSuccessCount);
            BigDecimal b2 = new BigDecimal(showCount);
            // Load successes per show, rounded half up to three places. For example, 2 loads over
            // 4 shows gives 0.500; with imprRate 0.5 the difference is 0, so the instance is
            // limited. 5 loads over 4 shows gives 1.250, which is not limited.
            double d = b1.divide(b2, 3, BigDecimal.ROUND_HALF_UP).doubleValue();
            AdLog.e("d: " + d);
            double ret = d - imprRate;
            AdLog.e("diff: " + ret);
            boolean isLimited = ret <= 0;
            updateRateLimit(ctx, adInfo, isLimited);
            return isLimited;
        } catch (Exception e) {
            AdLog.e("admob show load rate error: " + e.getMessage());
        }
        // Reached only if the division throws; the instance is then treated as not limited.
        updateRateLimit(ctx, adInfo, false);
        return false;
    }

    private static double getImprRate(int adn, int adType) {
        ConsumptionConfig config = findConsumptionConfig(adn, adType);
        return config != null ? config.getSceneImprRate() : 0.0d;
    }

    private static int getSuccessThreshold(int adn, int adType) {
        ConsumptionConfig config = findConsumptionConfig(adn, adType);
        return config != null ? config.getSuccessThreshold() : 3;
    }


    public static void recordShow(Context ctx, int adnId, int adType, long instanceId) {
        String today = getToday();
        String lastShowDate = getShowDate(ctx, adnId, instanceId, adType);
        if (TextUtils.isEmpty(lastShowDate)) {
            setShowDate(ctx, adnId, adType, instanceId, today);
        }
        // An empty stored date also differs from today. The first record ever therefore sets the
        // date and zeroes both counts; the empty check above only repeats the date write.
        if (!TextUtils.equals(today, lastShowDate)) {
            setShowDate(ctx, adnId, adType, instanceId, today);
            setLoadSuccessCount(ctx, adnId, adType, instanceId, 0);
            setShowCount(ctx, adnId, adType, instanceId, 0);
        }
        // getShowCount and setLoadSuccessCount both use loadSuccessKey. This adds one to the value
        // that checkShowRate reads as showCount, so the first show of a day stores 1.
        int originalShowSuccCount = getShowCount(ctx, adnId, adType, instanceId);
        setLoadSuccessCount(ctx, adnId, adType, instanceId, ++originalShowSuccCount);
    }

    public static void recordLoadSuccess(Context ctx, int adnId, int adType, long instanceId) {
        String today = getToday();
        String lastShowDate = getShowDate(ctx, adnId, instanceId, adType);
        if (TextUtils.isEmpty(lastShowDate)) {
            setShowDate(ctx, adnId, adType, instanceId, today);
        }
        if (!TextUtils.equals(today, lastShowDate)) {
            setShowDate(ctx, adnId, adType, instanceId, today);
            setLoadSuccessCount(ctx, adnId, adType, instanceId, 0);
            setShowCount(ctx, adnId, adType, instanceId, 0);
        }
        // getLoadSuccessCount and setShowCount both use showCountKey. This adds one to the value
        // that checkShowRate reads as loadSuccessCount.
        int originalLoadSuccCount = getLoadSuccessCount(ctx, adnId, adType, instanceId);
        setShowCount(ctx, adnId, adType, instanceId, ++originalLoadSuccCount);
    }


    private static int getShowCount(Context ctx, int adnId, int adType, long instanceId) {
        return ADSharedPref.getInt(ctx, loadSuccessKey(adnId, adType, instanceId), 0);
    }


    private static int getLoadSuccessCount(Context ctx, int adnId, int adType, long instanceId) {
        return ADSharedPref.getInt(ctx, showCountKey(adnId, adType, instanceId), 0);
    }


    private static void setShowCount(Context ctx, int adnId, int adType, long instanceId, int count) {
        ADSharedPref.putInt(ctx, showCountKey(adnId, adType, instanceId), count);
    }

    private static void setLoadSuccessCount(Context ctx, int adnId, int adType, long instanceId, int count) {
        ADSharedPref.putInt(ctx, loadSuccessKey(adnId, adType, instanceId), count);
    }


    /**
     * The key joins network id, ad type and instance id with commas, so each instance of each type
     * on each network has its own counter.
     */
    private static String loadSuccessKey(int adnId, int adType, long instanceId) {
        return "key_adn_load_success_count," + adnId + "," + adType + "," + instanceId;
    }

    private static String showCountKey(int adnId, int adType, long instanceId) {
        return "key_adn_show_count," + adnId + "," + adType + "," + instanceId;
    }

    private static void setShowDate(Context ctx, int adnId, int adType, long instanceId, String date) {
        ADSharedPref.putString(ctx, showDateKey(adnId, adType, instanceId), date);
    }

    private static String showDateKey(int adnId, int adType, long instanceId) {
        return "key_adn_date_show_rate," + adnId + "," + adType + "," + instanceId;
    }

    private static String getShowDate(Context ctx, int adnId, long instanceId, int adType) {
        // Takes instanceId before adType, unlike the other helpers. It returns empty when nothing
        // is stored, which the callers treat as no record.
        return ADSharedPref.getStringOrEmpty(ctx, showDateKey(adnId, adType, instanceId));
    }


    private static String lastLimitKey(int adnId, int adType, long instanceId) {
        return "key_adn_last_limit," + adnId + "," + adType + "," + instanceId;
    }

    private static void setLastLimit(Context ctx, int adnId, int adType, long instanceId, boolean limit) {
        ADSharedPref.putBoolean(ctx, lastLimitKey(adnId, adType, instanceId), limit);
    }

    private static boolean isLastLimited(Context ctx, int adnId, int adType, long instanceId) {
        return ADSharedPref.getBoolean(ctx, lastLimitKey(adnId, adType, instanceId), false);
    }

    private static void updateRateLimit(Context ctx, OptAdInfoInner adInfo, boolean limit) {
        if (adInfo == null) {
            return;
        }
        // Acts only when the verdict differs from the stored flag. The flag defaults to false, so
        // the first not-limited verdict reports nothing.
        if (isLastLimited(ctx, adInfo.getPlatformId(), adInfo.getAdType(), adInfo.getInstanceId()) != limit) {
            ControllerData controllerData = OptAdConfigMgr.getInstance().getController(ctx, adInfo.getPlacementId());
            if (controllerData == null) {
                // Without controller data the flag is not saved, so the same change is reported
                // again on a later call.
                return;
            }
            // Reports 1 when a limit starts and 2 when it ends.
            AdEventUtil.reportAdRequestLimit(controllerData.getStrategyId(),controllerData.getCountry(), controllerData.getPlacementId(), adInfo, RequestLimitType.CONSUMPTION_RATE_LIMITED, limit ? 1 : 2);
            setLastLimit(ctx, adInfo.getPlatformId(), adInfo.getAdType(), adInfo.getInstanceId(), limit);
        }
    }


    /**
     * Lookup order: this network's entry for the ad type, then its "global" entry, then the global
     * config's entry for the ad type, then its "global" entry. It returns null if none is found.
     */
    private static ConsumptionConfig findConsumptionConfig(int adn, int adType) {
        String adTypeStr = String.valueOf(adType);
        ConsumptionConfig consumptionConfig = null;
        AdnData adnData = OptAdConfigMgr.getInstance().getAdnData(adn);
        if (adnData != null && adnData.getConsumptionConfig() != null) {
            if (adnData.getConsumptionConfig().containsKey(adTypeStr)) {
                consumptionConfig = adnData.getConsumptionConfig().get(adTypeStr);
            }
            // A key that maps to null also falls through to the next fallback.
            if (consumptionConfig == null) {
                if (adnData.getConsumptionConfig().containsKey("global")) {
                    consumptionConfig = adnData.getConsumptionConfig().get("global");
                }
            }
        }
        if (consumptionConfig == null) {
            GlobalConfig globalConfig = OptAdConfigMgr.getInstance().getGlobalConfig();
            if (globalConfig != null && globalConfig.getConsumptionConfig() != null) {
                if (globalConfig.getConsumptionConfig().containsKey(adTypeStr)) {
                    consumptionConfig = globalConfig.getConsumptionConfig().get(adTypeStr);
                }
                if (consumptionConfig == null) {
                    if (globalConfig.getConsumptionConfig().containsKey("global")) {
                        consumptionConfig = globalConfig.getConsumptionConfig().get("global");
                    }
                }
            }
        }
        return consumptionConfig;
    }


    public static String getToday() {
        // The fixed pattern and English locale give a stable day string, which the methods above
        // compare for equality only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }


}
