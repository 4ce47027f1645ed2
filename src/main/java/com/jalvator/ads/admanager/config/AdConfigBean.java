/*
 * Turns a server ad-config response into lookup maps: ad networks by id, controller data by
 * placement, and placements by ad id. While indexing, it writes shared context (strategy, country,
 * test mode, one extra-info object) and derived values (placement, index, banner size, cpm weight)
 * into each controller and ad entry. All work happens in the constructor. A null config leaves the
 * defaults and empty maps. The finished ad-id map is handed to CacheHelper, and the getters and
 * query methods read the same maps afterwards.
 */
package com.jalvator.ads.admanager.config;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.data.AdExtraInfo;
import com.jalvator.ads.ad.data.AdRequestData;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optAdMgr.CacheHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AdConfigBean {
    /**
     * Ad ids whose platformId is 8, in traversal order; an id appearing in several groups is added
     * once per appearance.
     */
    private final List<String> adIdsForPlatform8 = new ArrayList<>();

    private final Map<String, ControllerData> controllerDataByPlacement = new HashMap<>();

    /**
     * Keyed by getAdnId; a later entry with the same id replaces the earlier one.
     */
    private final HashMap<Integer, AdnData> adnDataById = new HashMap<>();

    /**
     * Each ad id maps to the distinct placements it appears under, in first-seen order.
     */
    private final Map<String, List<String>> placementIdsByAdId = new HashMap<>();

    private final List<Integer> reportEventIds = new ArrayList<>();

    /**
     * The -1 and empty defaults remain only when the constructor receives null.
     */
    private long strategyId = -1L;
    private String country = "";
    private List<Double> uarxValues;
    private GlobalConfig globalConfig;
    private int testMode = 0;
    private long strategyVersion = -1L;
    private String requestId = "";
    /**
     * 1 when built from cached config, 0 when built from a fresh response.
     */
    private int requestMode;


    public AdConfigBean(@Nullable AdRequestData adConfig, boolean isCache) {
        if (adConfig == null) {
            return;
        }

        this.placementIdsByAdId.clear();

        this.requestMode = isCache ? 1 : 0;
        this.globalConfig = adConfig.getGlobalConfig();
        this.testMode = adConfig.isTest() ? 1 : 0;
        this.strategyId = adConfig.getStrategyId();
        this.country = adConfig.getCountry();
        this.strategyVersion = adConfig.getStrategyVersion();
        this.requestId = adConfig.getRequestId();
        if (adConfig.getReportEventIds() != null && !adConfig.getReportEventIds().isEmpty()) {
            this.reportEventIds.addAll(adConfig.getReportEventIds());
        }

        // One AdExtraInfo instance is attached to every controller and every ad, so a change to it
        // is seen by all of them. Country becomes the source name, requestId the source id,
        // strategyVersion the expire time, strategyId the timestamp and requestMode the level.
        AdExtraInfo extraInfo = new AdExtraInfo();
        extraInfo.setSourceName(country);
        extraInfo.setSourceId(requestId);
        extraInfo.setExpireTime(strategyVersion);
        extraInfo.setTimestamp(strategyId);
        extraInfo.setLevel(requestMode);

        /* 1.获取广告平台数据 */
        List<AdnData> adnData = adConfig.getAdns();

        // Ad networks are indexed before the placements because the cpm weight lookup below reads
        // adnDataById.
        if (adnData != null) {
            for (AdnData adn : adnData) {
                adnDataById.put(adn.getAdnId(), adn);
            }
        }

        /* 2.获取广告位的广告实例列表 */
        List<ControllerData> datas = adConfig.getData();
        if (datas != null) {
            for (ControllerData controllerData : datas) {
                String placementId = controllerData.getPlacementId();
                // A repeated placement id replaces the earlier controller in the map, but the
                // earlier controller's ads have already been indexed.
                controllerDataByPlacement.put(placementId, controllerData);

                controllerData.setStrategyId(strategyId);
                controllerData.setCountry(country);
                controllerData.setPoolTest(testMode);
                controllerData.setAdExtraInfo(extraInfo);
                int controllerAdType = controllerData.getAdType();


                StringBuilder instanceIds = new StringBuilder();
                List<GroupData> groupDatas = controllerData.getGroups();
                // This continue also skips setInstanceIds, so a controller without groups keeps
                // whatever instance ids it already had.
                if (groupDatas == null || groupDatas.isEmpty()) {
                    continue;
                }

                for (GroupData groupData : groupDatas) {
                    List<OptAdInfoInner> adInfos = groupData.getAdList();
                    if (adInfos == null || adInfos.isEmpty()) {
                        continue;
                    }
                    // The index restarts at 0 for each group, giving each ad its position within
                    // its own group.
                    int index = 0;
                    for (OptAdInfoInner optAdInfoInner : adInfos) {
                        String adId = optAdInfoInner.getAdId();

                        List<String> placements = placementIdsByAdId.get(adId);
                        if (placements == null) {
                            placements = new ArrayList<>();
                            placementIdsByAdId.put(adId, placements);
                        }
                        // Keeps the list distinct when the same ad id appears more than once under
                        // one placement.
                        if (!placements.contains(placementId)) {
                            placements.add(placementId);
                        }

                        // Builds a list with a leading comma. For instance ids "a" and "b" it
                        // reads ",a,b", and the substring below trims it to "a,b".
                        instanceIds.append(",").append(optAdInfoInner.getInstanceId());

                        if (optAdInfoInner.getPlatformId() == 8) {
                            adIdsForPlatform8.add(optAdInfoInner.getAdId());
                        }
                        optAdInfoInner.setPlacementId(placementId);
                        optAdInfoInner.setControllerDataAdType(controllerData.getAdType());
                        optAdInfoInner.setControllerDataStrategyMode(controllerData.getStrategyMode());
                        optAdInfoInner.setCloudSmithEnable(controllerData.getCloudSmithEnable());
                        optAdInfoInner.setAdExtraInfo(extraInfo);
                        optAdInfoInner.setIndex(index++);
                        optAdInfoInner.setCacheType(controllerData.getCacheType());

                        /* 按广告位类型设置 banner 尺寸 */
                        if (controllerAdType == 1) {
                            optAdInfoInner.setBannerSize(1001);
                        } else if (controllerAdType == 8) {
                            optAdInfoInner.setBannerSize(1002);
                        } else if (controllerAdType == 7) {
                            optAdInfoInner.setBannerSize(1002);
                        }

                        // Default weight is 1.0. The ad's own adType key is tried first, then key
                        // "0", and missing or zero weights are skipped. With {"0":0.8,"3":0},
                        // adType 3 gets 0.8. An ad whose platformId is not in adns keeps the
                        // default weight.
                        optAdInfoInner.setCpmValueWeights(1.0d);
                        AdnData platformAdn = adnDataById.get(optAdInfoInner.getPlatformId());
                        Map<String, Double> cpmValueWeights = platformAdn != null ? platformAdn.getCpmValueWeights() : null;
                        if (cpmValueWeights != null) {
                            Double adTypeWeight = cpmValueWeights.get(String.valueOf(optAdInfoInner.getAdType()));
                            if (adTypeWeight == null || adTypeWeight == 0) {
                                adTypeWeight = cpmValueWeights.get("0");
                                if (adTypeWeight != null && adTypeWeight != 0) {
                                    optAdInfoInner.setCpmValueWeights(adTypeWeight);
                                }
                            } else {
                                optAdInfoInner.setCpmValueWeights(adTypeWeight);
                            }
                        }
                    }
                }

                // A controller whose groups hold no ads gets an empty string.
                controllerData.setInstanceIds(instanceIds.length() > 0 ? instanceIds.substring(1, instanceIds.length()) : "");
            }
        }

        this.uarxValues = adConfig.getUarx();
        // Passes the map object itself, not a copy, once every placement has been processed.
        CacheHelper.setGroupMapAll(placementIdsByAdId);

    }

    /**
     * Only the first ad of each non-empty group is checked, with its platformId compared as a
     * decimal string. Example: a group whose first ad has platformId 8 matches "8", but a group
     * whose only platform-8 ad is second does not.
     */
    public boolean hasAdOfPlatform(String placementId, String platformId) {
        ControllerData controllerData = this.controllerDataByPlacement.get(placementId);
        if (controllerData == null) {
            return false;
        }

        List<GroupData> groupDatas = Objects.requireNonNull(controllerData).getGroups();
        if (groupDatas == null) {
            return false;
        }

        for (GroupData groupData : groupDatas) {
            List<OptAdInfoInner> optAdInfoInners = groupData.getAdList();
            if (optAdInfoInners == null || optAdInfoInners.isEmpty()) {
                continue;
            }
            OptAdInfoInner optAdInfoInner = groupData.getAdList().get(0);
            String targetPlatformId = String.valueOf(optAdInfoInner.getPlatformId());
            if (targetPlatformId.equals(platformId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the internal map itself, so changes made by callers alter this bean's state.
     */
    public HashMap<Integer, AdnData> getAdnDataMap() {
        return this.adnDataById;
    }

    public String getCountry() {
        return this.country;
    }

    public GlobalConfig getGlobalConfig() {
        return this.globalConfig;
    }

    public int getRequestMode() {
        return this.requestMode;
    }

    public int getTestMode() {
        return this.testMode;
    }

    public String getRequestId() {
        return this.requestId;
    }


    public long getStrategyId() {
        return this.strategyId;
    }

    public long getStrategyVersion() {
        return this.strategyVersion;
    }

    public List<Double> getUarxValues() {
        return this.uarxValues;
    }

    public Map<String, ControllerData> getControllerDataMap() {
        return controllerDataByPlacement;
    }

    public ControllerData getControllerData(String placementId) {
        return controllerDataByPlacement.get(placementId);
    }

    /**
     * The int is boxed and matched with equals, so duplicate ids in the list make no difference.
     */
    public boolean isReportEvent(int eventId) {
        boolean isContains = false;
        if (this.reportEventIds.contains(eventId)) {
            isContains = true;
        }
        return isContains;
    }

}
