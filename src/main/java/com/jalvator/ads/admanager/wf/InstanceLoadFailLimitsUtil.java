/*
 * Throttles loading of an ad instance after repeated load failures. Per-instance state is kept in
 * shared preferences under keys ending in the instance id: a cumulative failure count, the time of
 * the last failure, and whether the previous check was limited. recordLoadFail updates the count
 * and the timestamp. shouldLimitLoad maps the count to a wait in seconds, using the threshold
 * table chosen by getRetryIntervals, and blocks loading until that wait has passed since the last
 * failure. Changes in the limited state are reported as events. collectUnusedLoadFailKeys gathers
 * the keys of instances that are no longer valid so they can be deleted.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 加载失败限制
 * 按失败次数和配置的限制时长，限制广告实例的加载
 */
public class InstanceLoadFailLimitsUtil {

    private static final String TAG = "InstanceLoadFailLimitsUtil";
    /**
     * Default threshold table, built lazily and shared by every caller once filled; it is used
     * only when no instance, ad network or global table is configured.
     */
    private static TreeMap<String, Integer> retryIntervalCache;

    /**
     * Returns true while the instance is inside its back-off window. Every exit path first calls
     * updateLimitState, so a change from the stored state is reported once.
     */
    public static boolean shouldLimitLoad(Context context, OptAdInfoInner instanceInfo) {
        long instanceId = instanceInfo.getInstanceId();
        int failCount = getFailCount(context, instanceId);
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + " 当前失败次数：" + failCount);
        }
        // No recorded failures, whether never stored or reset by recordLoadFail, means no limit.
        if (failCount == 0) {
            updateLimitState(context, instanceInfo, false);
            return false;
        }
        // Seconds to wait for this failure count. The value is -1 when the count is below the
        // smallest threshold or the table cannot be read, and 0 with the default table; both are
        // treated as no limit below.
        int failLimitTime = findLimitDuration(failCount, instanceInfo);
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + " 失败限制时长：" + failLimitTime);
        }
        if (failLimitTime <= 0) {
            updateLimitState(context, instanceInfo, false);
            return false;
        }
        // Converts seconds to milliseconds; the long literal keeps the product in long arithmetic.
        long failLimitMillis = failLimitTime * 1000L;
        // Reads as 0 when never stored or after a reset, so nowTime - 0 far exceeds any window.
        long failTime = getLastFailTime(context, instanceId);
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + " 上一次失败时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(failTime));
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + " 下一次可以加载的时间：" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(failTime + failLimitMillis));
        }
        long nowTime = System.currentTimeMillis();
        long durTime = nowTime - failTime;
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + " nowTime - failTime = " + durTime);
        }
        // Inclusive bound: a failure at 10:00:00.000 with a 30 s limit blocks up to and including
        // 10:00:30.000 and allows loading from 1 ms later.
        if (durTime <= failLimitMillis) {
            if (AdLog.isShowDLog()) {
                AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + "限制请求");
            }
            updateLimitState(context, instanceInfo, true);
            return true;
        }
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "doCloudSmith instanceId : " + instanceId + "没有限制请求");
        }
        updateLimitState(context, instanceInfo, false);
        return false;
    }

    /**
     * A failCount of 0 resets both the stored count and the failure time to 0. Any other value is
     * added to the stored count and the failure time is set to now. Example: with 3 stored,
     * recordLoadFail(ctx, id, 2) stores 5 and the current time.
     */
    public static void recordLoadFail(Context context, long instanceId, int failCount) {
        long nowTime = failCount == 0 ? 0 : System.currentTimeMillis();
        saveFailTime(context, instanceId, nowTime);
        int num = getFailCount(context, instanceId);
        if (failCount == 0) {
            num = 0;
        } else {
            num += failCount;
        }
        if (AdLog.isShowDLog()) {
            AdLog.d("InstanceAdLoadLimitAssist" + "instanceId：" + instanceId + " 存入失败次数fail_count : " + num);
        }
        saveFailCount(context, instanceId, num);
    }

    /**
     * 请求失败时间
     */
    private static long getLastFailTime(Context context, long instanceId) {
        return ADSharedPref.getLong(context, buildFailTimeKey(instanceId), 0);
    }

    /**
     * 存储失败时间的key
     */
    private static String buildFailTimeKey(long instanceId) {
        return "key_ad_load_fail_time," + instanceId;
    }

    /**
     * 上一次是否限制
     */
    private static boolean getLastLimitState(Context context, long instanceId) {
        return ADSharedPref.getBoolean(context, buildLastLimitKey(instanceId), false);
    }

    private static String buildLastLimitKey(long instanceId) {
        return "key_ad_load_fail_last_limit," + instanceId;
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
                    instanceInfo, RequestLimitType.REQUEST_RETRY_LIMITED, limit ? 1 : 2);
            // Saved only after reporting, so the stored flag always matches the last reported
            // state.
            saveLastLimit(context, instanceInfo.getInstanceId(), limit);
        }
    }

    /**
     * Returns the value of the largest threshold not above failCount. With thresholds 2→60, 5→300
     * and 8→900, a failCount of 6 gives 300, 9 gives 900 and 1 gives -1. Any exception while
     * reading the table, such as a non-numeric key, is caught and yields -1.
     */
    private static int findLimitDuration(int failCount, OptAdInfoInner instanceInfo) {
        int limitTime = -1;
        try {
            TreeMap<String, Integer> requestRetryInterval = getRetryIntervals(instanceInfo);
            // Parsing the string keys into a TreeSet gives numeric ascending order, which the
            // map's own string order does not provide ("10" sorts before "2").
            Set<Integer> keySet = new TreeSet<>();
            for (Map.Entry<String, Integer> entry : requestRetryInterval.entrySet()) {
                keySet.add(Integer.parseInt(entry.getKey()));
            }
            Integer[] keys = keySet.toArray(new Integer[0]);
            // This is the largest threshold, and any count at or above it uses that threshold's
            // wait.
            int key = keys[keys.length - 1];
            if (failCount >= key) {
                limitTime = requestRetryInterval.get(String.valueOf(key));
            } else {
                // Ascending scan: each threshold not above failCount overwrites limitTime, so the
                // last match is the largest such threshold.
                for (int k : keySet) {
                    if (failCount >= k) {
                        limitTime = requestRetryInterval.get(String.valueOf(k));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return limitTime;
    }

    /**
     * Copies the map into a new TreeMap. The numeric sort only fixes the insertion order, because
     * the TreeMap orders its keys as strings. A non-numeric key or a null value throws.
     */
    private static TreeMap<String, Integer> sortIntervalMap(Map<String, Integer> intervalMap) {
        TreeMap<String, Integer> retryIntervals = new TreeMap<>();
        if (intervalMap != null) {
            /*排序*/
            List<String> keys = new ArrayList<>(intervalMap.keySet());
            Collections.sort(keys, (s, t1) -> Integer.parseInt(s) - Integer.parseInt(t1));
            for (String key : keys) {
                retryIntervals.put(key, Objects.requireNonNull(intervalMap.get(key)));
            }
        }
        return retryIntervals;
    }

    /*优先使用实例配置，其次使用广告源配置，再次使用全局配置，最后使用默认值*/
    public static TreeMap<String, Integer> getRetryIntervals(OptAdInfoInner instanceInfo) {
        if (instanceInfo.getRequestRetryInterval() != null && !instanceInfo.getRequestRetryInterval().isEmpty()) {
            return sortIntervalMap(instanceInfo.getRequestRetryInterval());
        }
        AdnData adnData = OptAdConfigMgr.getInstance().getAdnData(instanceInfo.getPlatformId());
        if (adnData != null && adnData.getRequestRetryInterval() != null && !adnData.getRequestRetryInterval().isEmpty()) {
            return sortIntervalMap(adnData.getRequestRetryInterval());
        }
        GlobalConfig config = OptAdConfigMgr.getInstance().getGlobalConfig();
        if (config != null && config.getRequestRetryInterval() != null && !config.getRequestRetryInterval().isEmpty()) {
            return sortIntervalMap(config.getRequestRetryInterval());
        }
        // Thresholds 2, 5, 8 and 10 all map to 0 seconds, so with no configuration shouldLimitLoad
        // never limits an instance.
        if (retryIntervalCache == null || retryIntervalCache.isEmpty()) {
            if (retryIntervalCache == null) {
                retryIntervalCache = new TreeMap<>();
            }
            retryIntervalCache.put("2", 0);
            retryIntervalCache.put("5", 0);
            retryIntervalCache.put("8", 0);
            retryIntervalCache.put("10", 0);
        }
        return retryIntervalCache;
    }

    /**
     * Examines one stored key per call and ignores keys without the fail-count prefix. For a
     * well-formed key whose instance is not in validLoadInstanceKey, it adds that instance's
     * count, time and last-limit keys to unUseKeyList. A prefixed key that does not split into
     * exactly two parts is added as is, and a non-numeric id makes Long.parseLong throw.
     */
    public static void collectUnusedLoadFailKeys(List<Long> validLoadInstanceKey, String useKey, List<String> unUseKeyList) {
        if (useKey.startsWith("key_ad_load_fail_count")) {
            String[] split = useKey.split(",");
            if (split.length == 2) {
                long instanceId = Long.parseLong(split[1]);
                if (!validLoadInstanceKey.contains(instanceId)) {
                    String key = buildFailCountKey(instanceId);
                    unUseKeyList.add(key);
                    AdLog.d(TAG + "delUnusedInstanceLoadFailInfo" + " 添加无用key : " + key);
                    String failTimeKey = buildFailTimeKey(instanceId);
                    unUseKeyList.add(failTimeKey);
                    AdLog.d(TAG + "delUnusedInstanceLoadFailInfo" + " 添加无用key : " + failTimeKey);
                    String lastLimitKey = buildLastLimitKey(instanceId);
                    unUseKeyList.add(lastLimitKey);
                    AdLog.d(TAG + "delUnusedInstanceLoadFailInfo" + " 添加无用key : " + lastLimitKey);
                }
            } else {
                AdLog.d(TAG + "delUnusedInstanceLoadFailInfo" + " 添加无用key : " + useKey);
                unUseKeyList.add(useKey);
            }
        }
    }

    /**
     * 存储失败的次数，用于限制请求
     */
    private static void saveFailCount(Context context, long instanceId, int failCount) {
        ADSharedPref.putInt(context, buildFailCountKey(instanceId), failCount);
    }

    /**
     * 请求失败次数
     */
    private static int getFailCount(Context context, long instanceId) {
        return ADSharedPref.getInt(context, buildFailCountKey(instanceId), 0);
    }

    private static void saveFailTime(Context context, long instanceId, long time) {
        ADSharedPref.putLong(context, buildFailTimeKey(instanceId), time);
    }

    private static void saveLastLimit(Context context, long instanceId, boolean lastLimit) {
        ADSharedPref.putBoolean(context, buildLastLimitKey(instanceId), lastLimit);
    }

    private static String buildFailCountKey(long instanceId) {
        return "key_ad_load_fail_count," + instanceId;
    }
}
