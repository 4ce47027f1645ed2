/*
 * Caps how many times an ad instance may be requested within a configured time window.
 * Per-instance state lives in shared preferences as a "firstTime,count" string, plus a
 * last-limited flag whose key differs from the one used by the failure limiter. canRequest only
 * reads this state and decides. notifyLoadStart, called when a load begins, opens a new window or
 * increments the count, so the count grows only through it. Transitions between limited and
 * unlimited are reported as events, and collectUnusedRequestKeys gathers stale keys for deletion.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.data.RequestFrequencyInterval;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 请求频率限制：在配置的时间间隔内限制广告实例的请求次数
 */
public class InstanceRequestLimitsUtil {

    private static final String TAG = "InstanceRequestLimitsUtil";

    /**
     * 是否可以请求
     */
    public static boolean canRequest(Context context, String unitId, OptAdInfoInner instanceInfo) {
        long instanceId = instanceInfo.getInstanceId();
        String requestInfo = getRequestInfo(context, instanceId);
        long firstTime = 0;
        int count = 0;
        if (!TextUtils.isEmpty(requestInfo)) {
            String[] arr = requestInfo.split(",");
            if (arr.length == 2) {
                // Non-numeric parts make parseLong or parseInt throw out of this method.
                firstTime = Long.parseLong(arr[0]);
                count = Integer.parseInt(arr[1]);
                if (AdLog.isShowDLog()) {
                    String firstTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(firstTime);
                    AdLog.d(TAG + "canRequestInstance 本地配置 " + "单元ID : " + unitId + " | 实例ID : " + instanceId + " | 第一次请求时间 : " + firstTimeFormat + "(" + firstTime + ") | 请求次数 : " + count);
                }
            } else {
                AdLog.d(TAG + "canRequestInstance 没有数据 " + "单元ID : " + unitId + " | 实例ID : " + instanceId);
                updateLimitState(context, instanceInfo, false);
                return true;
            }
        } else {
            AdLog.d(TAG + "canRequestInstance 没有数据 " + "单元ID : " + unitId + " | 实例ID : " + instanceId);
            updateLimitState(context, instanceInfo, false);
            return true;
        }
        // Starts as allowed; with no configuration limit stays 0 and the check below is skipped.
        boolean canRequest = true;
        long loadInterval = 0;
        int limit = 0;
        RequestFrequencyInterval frequencyInterval = getFrequencyInterval(instanceInfo);
        if (frequencyInterval != null) {
            loadInterval = frequencyInterval.getInterval() * 1000L;
            limit = frequencyInterval.getLimit();
            if (AdLog.isShowDLog()) {
                AdLog.d(TAG + "canRequestInstance 下发配置 "
                        + "单元ID : " + unitId
                        + " | 实例ID : " + instanceId
                        + " | 请求间隔 : " + loadInterval
                        + " | 请求限制 : " + limit);
            }
        }
        long nowTime = System.currentTimeMillis();
        if (AdLog.isShowDLog()) {
            AdLog.d(TAG + "canRequestInstance nowTime - firstLoadTime = " + (nowTime - firstTime));
        }
        if (limit > 0) {
            // Exclusive bound, matching notifyLoadStart, which opens a new window once nowTime -
            // firstTime reaches the interval.
            if (nowTime - firstTime < loadInterval) {
                canRequest = count < limit;
            }
        }
        updateLimitState(context, instanceInfo, !canRequest);
        return canRequest;
    }

    /**
     * 通知请求开启
     */
    public static void notifyLoadStart(Context context, String unitId, OptAdInfoInner instanceInfo) {
        long instanceId = instanceInfo.getInstanceId();
        String oldLoadInfo = getRequestInfo(context, instanceId);
        long firstLoadTime = 0;
        int requestCount = 0;
        if (!TextUtils.isEmpty(oldLoadInfo)) {
            String[] arr = oldLoadInfo.split(",");
            if (arr.length == 2) {
                firstLoadTime = Long.parseLong(arr[0]);
                requestCount = Integer.parseInt(arr[1]);
                if (AdLog.isShowDLog()) {
                    String firstTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(firstLoadTime);
                    AdLog.d(TAG + "  notifyLoadStart 上次 广告开始请求 " + "单元ID : " + unitId + " | 实例ID : " + instanceId + " | 第一次请求时间 : " + firstTimeFormat + "(" + firstLoadTime + ") | 请求次数 : " + requestCount);
                }
            }
        }
        RequestFrequencyInterval frequencyInterval = getFrequencyInterval(instanceInfo);
        if (frequencyInterval == null) {
            return;
        }
        // Recorded even when the configured limit is 0, although canRequest ignores the count in
        // that case.
        long loadInterval = frequencyInterval.getInterval() * 1000L;
        long nowTime = System.currentTimeMillis();
        if (nowTime - firstLoadTime >= loadInterval) {
            requestCount = 1;
            firstLoadTime = nowTime;
        } else {
            ++requestCount;
        }
        if (AdLog.isShowDLog()) {
            String firstTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(firstLoadTime);
            AdLog.d(TAG + "  notifyLoadStart 上次 广告开始请求 " + "单元ID : " + unitId + " | 实例ID : " + instanceId + " | 第一次请求时间 : " + firstTimeFormat + "(" + firstLoadTime + ") | 请求次数 : " + requestCount);
        }
        saveRequestInfo(context, instanceId, firstLoadTime, requestCount);
    }

    /**
     * 上一次是否限制
     */
    private static boolean getLastLimitState(Context context, long instanceId) {
        return ADSharedPref.getBooleanOrFalse(context, buildLastLimitKey(instanceId));
    }

    private static String buildLastLimitKey(long instanceId) {
        return "key_ad_load_last_limit," + instanceId;
    }

    /**
     * 更新限制状态
     */
    private static void updateLimitState(Context context, OptAdInfoInner instanceInfo, boolean limit) {
        if (instanceInfo == null) {
            return;
        }
        boolean lastLimited = getLastLimitState(context, instanceInfo.getInstanceId());
        if (lastLimited != limit) {
            /*状态改变上报*/
            ControllerData controller = OptAdConfigMgr.getInstance().getController(context, instanceInfo.getPlacementId());
            if (controller == null) {
                return;
            }
            AdEventUtil.reportAdRequestLimit(controller.getStrategyId(), controller.getCountry(), controller.getPlacementId(),
                    instanceInfo, RequestLimitType.REQUEST_FREQUENCY_LIMITED, limit ? 1 : 2);
            saveLastLimit(context, instanceInfo.getInstanceId(), limit);
        }
    }

    /* 配置优先级： AdConfig > ADnConfig(广告源配置) > globalConfig( 全局配置 ） */
    private static RequestFrequencyInterval getFrequencyInterval(OptAdInfoInner instanceInfo) {
        RequestFrequencyInterval interval = instanceInfo.getRequestFrequencyInterval();
        if (interval == null) {
            AdnData adnData = OptAdConfigMgr.getInstance().getAdnData(instanceInfo.getPlatformId());
            if (adnData != null) {
                interval = adnData.getRequestFrequencyInterval();
            }
        }
        if (interval == null) {
            GlobalConfig config = OptAdConfigMgr.getInstance().getGlobalConfig();
            if (config != null) {
                interval = config.getRequestFrequencyInterval();
            }
        }
        return interval;
    }

    /**
     * Examines one stored key and ignores keys without the request-info prefix. For a well-formed
     * key whose instance is not in validLoadInstanceKey, it adds that instance's request-info and
     * last-limit keys to unUseKeyList. A prefixed key that does not split into two parts is added
     * as is, and a non-numeric id makes Long.parseLong throw.
     */
    public static void collectUnusedRequestKeys(List<Long> validLoadInstanceKey, String useKey, List<String> unUseKeyList) {
        if (useKey.startsWith("key_ad_load_count_time_info")) {
            String[] split = useKey.split(",");
            if (split.length == 2) {
                long instanceId = Long.parseLong(split[1]);
                if (!validLoadInstanceKey.contains(instanceId)) {
                    String key = buildRequestInfoKey(instanceId);
                    unUseKeyList.add(key);
                    AdLog.d(TAG + "delUnusedInstanceRequestInfo" + " 添加无用key : " + key);
                    String lastLimitKey = buildLastLimitKey(instanceId);
                    unUseKeyList.add(lastLimitKey);
                    AdLog.d(TAG + "delUnusedInstanceRequestInfo" + " 添加无用key : " + lastLimitKey);
                }
            } else {
                AdLog.d(TAG + "delUnusedInstanceRequestInfo" + " 添加无用key : " + useKey);
                unUseKeyList.add(useKey);
            }
        }
    }

    /**
     * 实例第一次请求时间
     * 实例请求次数
     */
    private static void saveRequestInfo(Context context, long instanceId, long time, int count) {
        // Stored as "time,count", the two-part form that canRequest and notifyLoadStart parse; any
        // other shape is treated as having no data.
        ADSharedPref.putString(context, buildRequestInfoKey(instanceId), time + "," + count);
    }

    private static String getRequestInfo(Context context, long instanceId) {
        return ADSharedPref.getStringOrEmpty(context, buildRequestInfoKey(instanceId));
    }

    private static void saveLastLimit(Context context, long instanceId, boolean lastLimit) {
        ADSharedPref.putBoolean(context, buildLastLimitKey(instanceId), lastLimit);
    }

    private static String buildRequestInfoKey(long instanceId) {
        return "key_ad_load_count_time_info," + instanceId;
    }
}
