/*
 * Keeps an in-memory history of ad show times, in whole seconds, for five dimensions: whole app,
 * ad type, instance, platform, and platform plus ad type. Before a show, it decides whether any of
 * these dimensions has gone over its configured count. recordShow appends the current second to
 * each dimension that has an interval configured. isShowLimited checks the dimensions in that same
 * order: first any stored block-until time, then the pruned history. When a count exceeds its
 * limit, now plus the block duration is written through SharedprefApi, so later checks refuse
 * without recounting.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;

import com.jalvator.ads.ad.common.ADSharedPref;
import com.jalvator.ads.ad.common.SharedprefApi;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.data.ShowFrequencyInterval;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowFrequencyLimitsUtil {

    /**
     * App-wide show times, oldest first, windowed by the "global" entry of the global interval
     * map.
     */
    private final List<Long> appShowTimes = new ArrayList<>();

    /**
     * Ad type to its show times; a list is kept only while the global interval map has an entry
     * keyed by the ad type's decimal string.
     */
    private final Map<Integer, List<Long>> adTypeShowTimes = new HashMap<>();

    /**
     * Instance id to show times, windowed by the instance's own interval from the ad info.
     */
    private final Map<Long, List<Long>> instanceShowTimes = new HashMap<>();

    /**
     * Platform id to show times, windowed by the "global" entry of that platform's own interval
     * map.
     */
    private final Map<Integer, List<Long>> platformShowTimes = new HashMap<>();

    /**
     * Platform id, then ad type, to show times; a list exists only after a show was recorded while
     * the platform config had an entry for that ad type.
     */
    private final Map<Integer, Map<Integer, List<Long>>> platformAdTypeShowTimes
            = new HashMap<>();

    /**
     * Interval config from GlobalConfig, keyed "global" or by ad type as a string; reloaded on
     * each recordShow or isShowLimited call, and left as it was when GlobalConfig is null.
     */
    private Map<String, ShowFrequencyInterval> globalIntervalMap;

    /**
     * Interval config of the platform named in the most recent call; null when that platform has
     * no AdnData.
     */
    private Map<String, ShowFrequencyInterval> adnIntervalMap;

    /**
     * Interval from the ad info of the most recent call; when null, instance shows are neither
     * recorded nor counted.
     */
    private ShowFrequencyInterval instanceInterval;

    private static ShowFrequencyLimitsUtil sInstance;

    /**
     * Created lazily with double-checked locking, so every caller shares one set of histories and
     * config fields.
     */
    public static ShowFrequencyLimitsUtil getInstance() {
        if (sInstance == null) {
            synchronized (ShowFrequencyLimitsUtil.class) {
                if (sInstance == null) {
                    sInstance = new ShowFrequencyLimitsUtil();
                }
            }
        }
        return sInstance;
    }

    private ShowFrequencyLimitsUtil() {
    }

    /**
     * Drops entries older than the instance interval and then appends now; a first show creates
     * the list holding only now.
     */
    private void recordInstanceShow(long now, int platformId, int adType, long instanceId) {
        if (instanceInterval == null) return;
        List<Long> times = instanceShowTimes.get(instanceId);
        if (times == null) {
            times = new ArrayList<>();
            times.add(now);
            instanceShowTimes.put(instanceId, times);
        } else {
            removeExpiredShows(times, now, instanceInterval.getInterval());
            times.add(now);
        }
    }

    /**
     * Records into the platform history only when the platform config has a "global" entry,
     * pruning against that entry's interval before appending.
     */
    private void recordPlatformShow(long now, int platformId, int adType, long instanceId) {
        if (adnIntervalMap == null) return;
        if (adnIntervalMap.containsKey("global")) {
            ShowFrequencyInterval interval = adnIntervalMap.get("global");
            if (interval == null) return;
            List<Long> times = platformShowTimes.get(platformId);
            if (times == null) {
                times = new ArrayList<>();
                times.add(now);
                platformShowTimes.put(platformId, times);
            } else {
                removeExpiredShows(times, now, interval.getInterval());
                times.add(now);
            }
        }
    }

    /**
     * Records into the two-level platform-then-ad-type map, creating the inner map and list as
     * needed, when the platform config has this ad type's string key, for example "3" for ad type
     * 3.
     */
    private void recordPlatformAdTypeShow(long now, int platformId, int adType, long instanceId) {
        if (adnIntervalMap == null) return;
        if (adnIntervalMap.containsKey("" + adType)) {
            ShowFrequencyInterval interval = adnIntervalMap.get("" + adType);
            if (interval == null) return;
            Map<Integer, List<Long>> map = platformAdTypeShowTimes.get(platformId);
            if (map == null) {
                map = new HashMap<>();
                List<Long> times = new ArrayList<>();
                times.add(now);
                map.put(adType, times);
                platformAdTypeShowTimes.put(platformId, map);
            } else {
                List<Long> times = map.get(adType);
                if (times == null) {
                    times = new ArrayList<>();
                    times.add(now);
                    map.put(adType, times);
                } else {
                    removeExpiredShows(times, now, interval.getInterval());
                    times.add(now);
                }
            }
        }
    }

    /**
     * Adds the shown ad to every dimension that is configured, using one shared timestamp for all
     * five; a null ad info records nothing.
     */
    public void recordShow(OptAdInfoInner adInfo) {
        if (adInfo == null) return;
        int platformId = adInfo.getPlatformId();
        int adType = adInfo.getAdType();
        long instanceId = adInfo.getInstanceId();
        // Assigned before the record helpers run, because they read these fields rather than
        // parameters. A null AdnData clears the platform map; a null GlobalConfig leaves the
        // previous map in place.
        this.instanceInterval = adInfo.getShowFrequencyInterval();
        AdnData adnData = OptAdConfigMgr.getInstance().getAdnData(platformId);
        GlobalConfig globalConfig = OptAdConfigMgr.getInstance().getGlobalConfig();
        adnIntervalMap = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        if (globalConfig != null) {
            globalIntervalMap = globalConfig.getShowFrequencyIntervalMap();
        }

        // The intervals and block durations are compared with this value and added to it directly,
        // so they are taken as seconds too.
        long now = System.currentTimeMillis() / 1000;
        recordAppShow(now, platformId, adType, instanceId);
        recordAdTypeShow(now, platformId, adType, instanceId);
        recordInstanceShow(now, platformId, adType, instanceId);
        recordPlatformShow(now, platformId, adType, instanceId);
        recordPlatformAdTypeShow(now, platformId, adType, instanceId);
    }

    /**
     * 展示广告前调用此方法做检查，有任一维度的展示频次超过限制，则返回true
     */
    public boolean isShowLimited(OptAdInfoInner adInfo) {
        // A null ad info counts as limited, so the show is refused.
        if (adInfo == null) return true;
        Context context = OptAdGlobalConfig.getInstance().getContext();
        int platformId = adInfo.getPlatformId();
        int adType = adInfo.getAdType();
        long instanceId = adInfo.getInstanceId();
        // Same config reload as in recordShow, so a check also sets the fields that the next
        // recordShow's helpers read.
        this.instanceInterval = adInfo.getShowFrequencyInterval();
        AdnData adnData = OptAdConfigMgr.getInstance().getAdnData(platformId);
        GlobalConfig globalConfig = OptAdConfigMgr.getInstance().getGlobalConfig();
        adnIntervalMap = adnData != null ? adnData.getShowFrequencyIntervalMap() : null;
        if (globalConfig != null) {
            globalIntervalMap = globalConfig.getShowFrequencyIntervalMap();
        }

        // Each level first tests its stored block-until time. While now is before that time, the
        // show is refused without counting, so a block lasts its full duration even after the
        // history has aged out.
        long now = System.currentTimeMillis() / 1000;

        //表示全应用级别有展示频次限制 不允许展示广告
        long lastLimitTime = SharedprefApi.getShowFrequencyGlobal(context);
        if (now < lastLimitTime) {
            reportLimitState(adInfo, true);
            AdLog.d("1917",
                    "展示频率#全应用#限制时间未到，被限制，" + adInfo.toEasyString());
            return true;
        }

        //1.全应用级别展示频次检测
        if (globalIntervalMap != null) {
            if (globalIntervalMap.containsKey("global")) {
                ShowFrequencyInterval showFrequencyInterval
                        = globalIntervalMap.get("global");
                if (showFrequencyInterval != null) {
                    // The app list is pruned and counted even when empty; unlike the later levels,
                    // it needs no earlier recorded show to be checked.
                    removeExpiredShows(appShowTimes, now, showFrequencyInterval.getInterval());
                    AdLog.d("1917", "展示频率#全应用#，"
                            + showFrequencyInterval.getInterval() + "秒内，"
                            + appShowTimes.size() + "次 #" + adInfo.toEasyString());
                    // Greater-than comparison: with limit 3, interval 60 and now 175, the history
                    // [100,130,150,170] loses 100 (75 seconds old). That leaves 3 shows, not over
                    // the limit, so checking moves on.
                    if (appShowTimes.size() > showFrequencyInterval.getLimit()) {
                        // Stores the end of the block: now 175 with block duration 600 gives 775,
                        // and refusals then come from the block-until test above until 775 has
                        // passed.
                        SharedprefApi.setShowFrequencyGlobal(context,
                                now + showFrequencyInterval.getBlockDuration());
                        reportLimitState(adInfo, true);
                        AdLog.d("1917", "展示频率#全应用#被限制，"
                                + adInfo.toEasyString() + "，限制时长："
                                + showFrequencyInterval.getBlockDuration());
                        return true;
                    }
                }
            }
        }

        //2.全局广告类型级别 判断当前广告是否被限制
        lastLimitTime = SharedprefApi.getShowFrequencyGlobalType(context, adType);
        if (now < lastLimitTime) {
            reportLimitState(adInfo, true);
            AdLog.d("1917", "展示频率#广告类型#" + "限制时间未到，被限制，"
                    + adInfo.toEasyString());
            return true;
        }

        if (globalIntervalMap != null) {
            if (globalIntervalMap.containsKey("" + adType)) {
                ShowFrequencyInterval showFrequencyInterval
                        = globalIntervalMap.get("" + adType);
                if (showFrequencyInterval != null) {
                    List<Long> times = adTypeShowTimes.get(adType);
                    // An ad type with no recorded shows yet is skipped here and cannot start a
                    // block.
                    if (times != null) {
                        removeExpiredShows(times, now, showFrequencyInterval.getInterval());
                        AdLog.d("1917", "展示频率#广告类型#，"
                                + showFrequencyInterval.getInterval() + "秒内，"
                                + times.size() + "次 #" + adInfo.toEasyString());
                        if (times.size() > showFrequencyInterval.getLimit()) {
                            SharedprefApi.setShowFrequencyGlobalType(context,
                                    adType, now + showFrequencyInterval.getBlockDuration());
                            reportLimitState(adInfo, true);
                            AdLog.d("1917", "展示频率#广告类型#被限制，"
                                    + adInfo.toEasyString() + "，限制时长："
                                    + showFrequencyInterval.getBlockDuration());
                            return true;
                        }
                    }
                }
            }
        }

        //3.实例限制
        //检查实例是否在限制时间内 如果还在限制时间内 则不允许展示广告
        lastLimitTime = SharedprefApi.getShowFrequencyInstance(context, instanceId);
        // This and the later block-until tests run even when the matching interval config is
        // absent, so a block written earlier still applies.
        if (now < lastLimitTime) {
            reportLimitState(adInfo, true);
            AdLog.d("1917", "展示频率#实例#" + "限制时间未到，被限制，"
                    + adInfo.toEasyString());
            return true;
        }

        List<Long> allShowTimesThisInstance;
        // Uses the instance interval loaded at the start of this call; when it is null, only the
        // stored block time guards the instance.
        if (instanceInterval != null) {
            //获取当前实例的展示历史记录
            allShowTimesThisInstance = instanceShowTimes.get(instanceId);
            if (allShowTimesThisInstance != null) {
                //移除过期的展示记录
                removeExpiredShows(allShowTimesThisInstance, now,
                        instanceInterval.getInterval());

                AdLog.d("1917", "展示频率#实例#，"
                        + instanceInterval.getInterval() + "秒内，"
                        + allShowTimesThisInstance.size() + "次 #" + adInfo.toEasyString());
                //检查当前实例的展示次数是否超过限制
                if (allShowTimesThisInstance.size() > instanceInterval.getLimit()) {
                    //设置当前实例的限制时间
                    SharedprefApi.setShowFrequencyInstance(context, instanceId,
                            now + instanceInterval.getBlockDuration());
                    reportLimitState(adInfo, true);
                    AdLog.d("1917", "展示频率#实例#被限制，"
                            + adInfo.toEasyString() + "，限制时长："
                            + instanceInterval.getBlockDuration());
                    return true;
                }
            }
        }

        //4.平台展示频次限制

        //检查是否在平台限制时间内 在则不允许展示广告
        lastLimitTime = SharedprefApi.getShowFrequencyAdn(context, platformId);
        if (now < lastLimitTime) {
            reportLimitState(adInfo, true);
            AdLog.d("1917", "展示频率#平台#" + "限制时间未到，被限制，"
                    + adInfo.toEasyString());
            return true;
        }

        //分平台限制的广告
        if (adnIntervalMap != null) {
            // The platform count uses the "global" entry of this platform's own config, which is
            // separate from the app-wide "global" entry in GlobalConfig.
            if (adnIntervalMap.containsKey("global")) {
                ShowFrequencyInterval showFrequencyInterval
                        = adnIntervalMap.get("global");
                if (showFrequencyInterval != null) {
                    List<Long> times = platformShowTimes.get(platformId);
                    if (times != null) {
                        removeExpiredShows(times, now, showFrequencyInterval.getInterval());
                        AdLog.d("1917", "展示频率#平台#，"
                                + showFrequencyInterval.getInterval() + "秒内，"
                                + times.size() + "次 #" + adInfo.toEasyString());
                        if (times.size() > showFrequencyInterval.getLimit()) {
                            SharedprefApi.setShowFrequencyAdn(context,
                                    platformId, now + showFrequencyInterval.getBlockDuration());
                            reportLimitState(adInfo, true);
                            AdLog.d("1917", "展示频率#平台#被限制，"
                                    + adInfo.toEasyString() + "，限制时长："
                                    + showFrequencyInterval.getBlockDuration());
                            return true;
                        }
                    }
                }
            }
        }

        //5.平台 + 广告类型限制
        //平台 +广告类型级别 检查是否处于限制时间内，不处于才需展示频次检测 处于则不允许展示广告

        lastLimitTime = SharedprefApi.getShowFrequencyAdnType(context, platformId, adType);
        if (now < lastLimitTime) {
            reportLimitState(adInfo, true);
            AdLog.d("1917", "展示频率#平台+广告类型#" + "限制时间未到，被限制，"
                    + adInfo.toEasyString());
            return true;
        }

        //平台分广告类型展示频次限制
        if (adnIntervalMap != null) {
            if (adnIntervalMap.containsKey("" + adType)) {
                ShowFrequencyInterval showFrequencyInterval
                        = adnIntervalMap.get("" + adType);
                if (showFrequencyInterval != null) {
                    Map<Integer, List<Long>> map
                            = platformAdTypeShowTimes.get(platformId);
                    // Nested map and list are only read here, never created, so a platform and ad
                    // type pair with no recorded show passes.
                    if (map != null) {
                        List<Long> times = map.get(adType);
                        if (times != null) {
                            removeExpiredShows(times, now, showFrequencyInterval.getInterval());
                            AdLog.d("1917", "展示频率#平台+广告类型#，"
                                    + showFrequencyInterval.getInterval() + "秒内，"
                                    + times.size() + "次 #" + adInfo.toEasyString());
                            if (times.size() > showFrequencyInterval.getLimit()) {
                                SharedprefApi.setShowFrequencyAdnType(context, platformId,
                                        adType, now + showFrequencyInterval.getBlockDuration());
                                reportLimitState(adInfo, true);
                                AdLog.d("1917", "展示频率#平台+广告类型#被限制，"
                                        + adInfo.toEasyString() + "，限制时长："
                                        + showFrequencyInterval.getBlockDuration());
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when every level passed; reporting false lets an instance that was limited
        // emit a cleared event.
        reportLimitState(adInfo, false);
        return false;
    }

    /**
     * Counterpart of recordAppShow for ad types, keyed by the ad type's string in the global map;
     * types without an entry get no list.
     */
    private void recordAdTypeShow(long now, int platformId, int adType, long instanceId) {
        if (globalIntervalMap == null) return;
        if (globalIntervalMap.containsKey("" + adType)) {
            ShowFrequencyInterval intervals = this.globalIntervalMap.get("" + adType);
            if (intervals == null) return;
            List<Long> adTypeTimes = adTypeShowTimes.get(adType);
            if (adTypeTimes == null) {
                adTypeTimes = new ArrayList<>();
                adTypeTimes.add(now);
                adTypeShowTimes.put(adType, adTypeTimes);
            } else {
                removeExpiredShows(adTypeTimes, now, intervals.getInterval());
                adTypeTimes.add(now);
            }
        }
    }

    /**
     * Appends now to the app history when the global map has a "global" entry; the isEmpty guard
     * only skips pruning an empty list.
     */
    private void recordAppShow(long now, int platformId, int adType, long instanceId) {
        if (globalIntervalMap == null) return;
        if (globalIntervalMap.containsKey("global")) {
            ShowFrequencyInterval intervals = this.globalIntervalMap
                    .get("global");
            if (intervals == null) return;
            if (!appShowTimes.isEmpty()) {
                removeExpiredShows(appShowTimes, now, intervals.getInterval());
            }
            appShowTimes.add(now);
        }
    }

    // 从最早的记录开始，移除超出统计窗口的展示时间
    private void removeExpiredShows(List<Long> times, long now, int interval) {
        // Stopping at the first entry inside the window relies on entries ascending, as appends
        // happen in call order. Example: with interval 60, now 200 and [100,150,190], entry 100
        // (age 100) is dropped and the loop stops at 150 (age 50). An entry exactly 60 seconds old
        // is kept.
        Iterator<Long> iterator = times.iterator();
        while (iterator.hasNext()) {
            Long showTime = iterator.next();
            if ((now - showTime) > interval) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    /**
     * Sends an impression-frequency event only when the state differs from the flag stored for the
     * instance, with 1 for limited and 2 for cleared. The flag defaults to false, so an instance's
     * first passing check sends nothing.
     */
    private static void reportLimitState(OptAdInfoInner adInfo, boolean isLimited) {
        if (adInfo == null) return;
        Context context = OptAdGlobalConfig.getInstance().getContext();
        if (isInstanceLimited(context, adInfo.getInstanceId()) == isLimited) {
            return;
        }
        ControllerData controller = OptAdConfigMgr.getInstance().getController(
                context, adInfo.getPlacementId());
        // Without a controller for the placement, nothing is reported or saved, so the same change
        // is tried again on the next check.
        if (controller == null) return;
        AdEventUtil.reportAdRequestLimit(controller.getStrategyId(),
                controller.getCountry(), controller.getPlacementId(), adInfo,
                RequestLimitType.IMPRESSION_FREQUENCY_LIMITED,
                isLimited ? 1 : 2);
        // The flag is saved only after the report, keeping it in step with the last reported
        // state.
        saveInstanceLimit(context, adInfo.getInstanceId(), isLimited);
    }

    private static void saveInstanceLimit(Context context,
                                          long instanceId, boolean isLimited) {
        ADSharedPref.putBoolean(context,
                buildInstanceLimitKey(instanceId), isLimited);
    }

    private static boolean isInstanceLimited(Context context, long instanceId) {
        return ADSharedPref.getBooleanOrFalse(context,
                buildInstanceLimitKey(instanceId));
    }

    /**
     * The trailing comma joins prefix and id into keys such as
     * "key_ad_show_frequency_last_limit,42", which collectStaleLimitKeys splits on commas.
     */
    private static final String KEY_AD_SHOW_FREQUENCY_LAST_LIMIT =
            "key_ad_show_frequency_last_limit,";

    private static String buildInstanceLimitKey(long instanceId) {
        return KEY_AD_SHOW_FREQUENCY_LAST_LIMIT + instanceId;
    }

    /**
     * Only adds names to staleKeys; the caller does the removing. A key matches when it has one of
     * the two prefixes, splits into exactly two comma parts, and its id is not in instanceIds. A
     * non-numeric second part makes Long.parseLong throw NumberFormatException to the caller.
     */
    public static void collectStaleLimitKeys(List<Long> instanceIds, String key,
                                             List<String> staleKeys) {
        if (key.startsWith("show_frequency_instance")) {
            String[] s = key.split(",");
            if (s.length == 2) {
                String endKey = s[1];
                if (!instanceIds.contains(Long.parseLong(endKey))) {
                    staleKeys.add("show_frequency_instance," + endKey);
                }
            }
        }
        if (key.startsWith("key_ad_show_frequency_last_limit")) {
            String[] s = key.split(",");
            if (s.length == 2) {
                String endKey = s[1];
                // An empty instanceIds list marks every matching key as stale.
                if (!instanceIds.contains(Long.parseLong(endKey))) {
                    staleKeys.add(KEY_AD_SHOW_FREQUENCY_LAST_LIMIT + endKey);
                }
            }
        }
    }

}
