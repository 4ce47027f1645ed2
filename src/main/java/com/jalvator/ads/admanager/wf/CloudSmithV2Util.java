/*
 * Builds the ordered list of ad instances to request for one placement and adjusts that choice
 * from the load results reported back. doCloudSmith buckets the placement's groups by the platform
 * of each group's first ad. It flattens each platform's groups into one list and picks one stored
 * "core" instance per group except the last, skipping limited instances, then merges and sorts
 * everything by weighted eCPM. notifyLoadResult finds every stored core holding the loaded
 * instance and updates its success and failure counters in ADSharedPrefV2. applyLoadResult then
 * moves that core one step up or down the flat list once enough requests have been counted. The
 * static changed flag records that a stored core was moved.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;

import com.jalvator.ads.ad.common.ADSharedPrefV2;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.config.AdConfigBean;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Triple;

/**
 * Holds no instance state. Apart from the changed flag, all state lives in ADSharedPrefV2 under
 * three key families (instance id, succeeded count, failed count), each built from placement id,
 * platform id and core index joined by commas.
 */
public class CloudSmithV2Util {
    private static final String TAG = "CloudSmithV2Util";

    /**
     * Set only by promoteInstance and demoteInstance when they store a different core instance. A
     * core reset during selection in selectCloudSmithAds leaves it untouched.
     */
    private static boolean changed = false;

    /**
     * Reports a pending change once: the first call after a move returns true and clears the flag,
     * and later calls return false until another move happens.
     */
    public static boolean consumeChanged() {
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }

    private static boolean isCloudSmithEnabled(ControllerData controllerData) {
        return controllerData.getCloudSmithEnable() == 1;
    }

    /**
     * Falls back to 0.3 when the group has no cloudsmith config or its value is zero or negative.
     * A success rate below this moves the core one step later in the flat list.
     */
    private static double getDemoteThreshold(GroupData groupData) {
        double demoteThreshold = 0;
        if (groupData.getCloudsmith() != null) {
            demoteThreshold = groupData.getCloudsmith().getDemoteThreshold();
        }
        // 有可能没有值
        if (demoteThreshold <= 0) {
            demoteThreshold = 0.3;
        }
        return demoteThreshold;
    }

    /**
     * Requests that must be counted (successes plus failures) before the rate is evaluated at all.
     * A missing or non-positive value becomes 10.
     */
    private static int getMinRequestCount(GroupData groupData) {
        int requestCount = 0;
        if (groupData.getCloudsmith() != null) {
            requestCount = groupData.getCloudsmith().getRequestBaseThreshold();
        }
        // 有可能没有值
        if (requestCount <= 0) {
            requestCount = 10;
        }
        AdLog.d(TAG + "getMinRequestCount : " + requestCount + " | groupId : " + groupData.getGroupId());
        return requestCount;
    }

    /**
     * Falls back to 0.8 when absent or non-positive. A success rate strictly above this moves the
     * core one step earlier in the flat list.
     */
    private static double getPromoteThreshold(GroupData groupData) {
        double promoteThreshold = 0;
        if (groupData.getCloudsmith() != null) {
            promoteThreshold = groupData.getCloudsmith().getPromoteThreshold();
        }
        // 有可能没有值
        if (promoteThreshold <= 0) {
            promoteThreshold = 0.8;
        }
        return promoteThreshold;
    }

    /**
     * Returns three maps keyed by platform id whose lists run in parallel and follow the order of
     * controllerData.getGroups(): each group's ad list, its default start index within that list,
     * and its group id. Groups with a null or empty ad list are skipped in all three maps, so
     * index k refers to the same group in each.
     */
    private static Triple<Map<Integer, List<List<OptAdInfoInner>>>, Map<Integer, List<Integer>>, Map<Integer, List<Long>>> groupAdsByPlatform(ControllerData controllerData) {
        Map<Integer, List<List<OptAdInfoInner>>> adsGroupsByPlatform = new HashMap<>();
        Map<Integer, List<Integer>> levelIndexesByPlatform = new HashMap<>();
        Map<Integer, List<Long>> groupIdsByPlatform = new HashMap<>();

        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData group : controllerData.getGroups()) {
                List<OptAdInfoInner> adsInGroup = group.getAdList();
                if (adsInGroup != null && !adsInGroup.isEmpty()) {
                    // The whole group is assigned to the platform of its first ad; later ads in
                    // the group are not checked.
                    int platformId = adsInGroup.get(0).getPlatformId();
                    // Config levels are 1-based. A default level of 2 in a three-ad group gives
                    // index 1, while levels 0 or 4 would fall outside and are clamped to index 0.
                    int defaultPosition = group.getCloudsmith() != null ? group.getCloudsmith().getDefaultLevel() - 1 : 0;
                    if (defaultPosition < 0) {
                        defaultPosition = 0;
                    }
                    if (defaultPosition >= adsInGroup.size()) {
                        defaultPosition = 0;
                    }

                    // The first group seen for a platform creates its three lists; later groups
                    // append to them, keeping the lists the same length.
                    if (!adsGroupsByPlatform.containsKey(platformId)) {
                        List<List<OptAdInfoInner>> adsGroups = new ArrayList<>();
                        adsGroupsByPlatform.put(platformId, adsGroups);
                        adsGroups.add(adsInGroup);

                        List<Integer> levelIndexes = new ArrayList<>();
                        levelIndexesByPlatform.put(platformId, levelIndexes);
                        levelIndexes.add(defaultPosition);

                        List<Long> groupIds = new ArrayList<>();
                        groupIdsByPlatform.put(platformId, groupIds);
                        groupIds.add(group.getGroupId());
                    } else {
                        List<List<OptAdInfoInner>> adsGroups = adsGroupsByPlatform.get(platformId);
                        if (adsGroups != null) {
                            adsGroups.add(adsInGroup);
                        }

                        List<Integer> levelIndexes = levelIndexesByPlatform.get(platformId);
                        if (levelIndexes != null) {
                            levelIndexes.add(defaultPosition);
                        }

                        List<Long> groupIds = groupIdsByPlatform.get(platformId);
                        if (groupIds != null) {
                            groupIds.add(group.getGroupId());
                        }
                    }
                }
            }
        }

        return new Triple<>(adsGroupsByPlatform, levelIndexesByPlatform, groupIdsByPlatform);

    }


    /**
     * Returns an empty list for missing controller data or no groups. Each limited instance writes
     * an "instanceId:reason," entry into stringBuilder as a side effect of the selection.
     */
    public static List<OptAdInfoInner> doCloudSmith(Context context, ControllerData controllerData, StringBuilder stringBuilder) {
        if (controllerData == null || controllerData.getGroups() == null || controllerData.getGroups().isEmpty()) {
            if (controllerData == null) {
                AdLog.d(TAG + "  doCloudSmith controllerData为null");
            } else if (controllerData.getGroups() == null) {
                AdLog.d(TAG + "  doCloudSmith controllerData.getGroups() 为null : " + controllerData.getPlacementId());
            } else {
                AdLog.d(TAG + "  doCloudSmith controllerData.getGroups() size为0 : " + controllerData.getPlacementId());
            }
            return Collections.emptyList();
        }

        List<OptAdInfoInner> list = new ArrayList<>();
        // With CloudSmith disabled, every ad of every group is a candidate, filtered only by
        // isLimited, with no per-platform core selection.
        if (!isCloudSmithEnabled(controllerData)) {
            List<OptAdInfoInner> optAdInfoInnerList = getAllAds(controllerData);
            for (OptAdInfoInner optAdInfoInner : optAdInfoInnerList) {
                if (isLimited(context, controllerData.getPlacementId(), optAdInfoInner, stringBuilder)) {
                    continue;
                }
                list.add(optAdInfoInner);
            }
            return sortByWeightEcpm(list);
        }

        String placementId = controllerData.getPlacementId();
        Triple<Map<Integer, List<List<OptAdInfoInner>>>, Map<Integer, List<Integer>>, Map<Integer, List<Long>>> triple = groupAdsByPlatform(controllerData);
        Map<Integer, List<List<OptAdInfoInner>>> adsGroupsByPlatform = triple.getFirst();
        Map<Integer, List<Integer>> levelIndexesByPlatform = triple.getSecond();
        Map<Integer, List<Long>> groupIdsByPlatform = triple.getThird();

        // Each platform is selected independently; a null result, from a platform with no groups,
        // adds nothing.
        for (Map.Entry<Integer, List<List<OptAdInfoInner>>> entry : adsGroupsByPlatform.entrySet()) {
            List<OptAdInfoInner> list_1 = selectCloudSmithAds(context, placementId, entry.getKey(), entry.getValue(), levelIndexesByPlatform.get(entry.getKey()),
                    groupIdsByPlatform.get(entry.getKey()), stringBuilder);
            if (list_1 != null) {
                list.addAll(list_1);
            }
        }

        // The final order comes only from weighted eCPM. Collections.sort is stable, so equal
        // values keep the order in which the platforms were appended.
        return sortByWeightEcpm(list);
    }

    /**
     * Moves the stored instance for coreIndex to the next entry of the flat list, reported to
     * AdEventUtil with type 2, and zeroes its counters through resetStoredState.
     */
    private static void promoteInstance(Context context, ControllerData controllerData, List<OptAdInfoInner> listForPlatform, int dataIndex, int levelCount,
                                        String placementId, Integer platformId, Integer coreIndex, long coreInstanceId, UUID reqId) {
        // The target index must stay below size - 2, so a core never lands on either of the last
        // two flat entries. With 8 entries, a core at index 4 cannot move to 5.
        if (dataIndex + 1 >= listForPlatform.size() - 2) {
            return;
        }
        long instanceIdForLevel = getStoredInstanceId(context, placementId, platformId, coreIndex + 1);
        OptAdInfoInner newAdInfo = listForPlatform.get(dataIndex + 1);
        // Skips the move when the next entry is already the instance stored for the following
        // core, so two adjacent cores never share an instance.
        if (newAdInfo != null && newAdInfo.getInstanceId() != instanceIdForLevel) {
            OptAdInfoInner tarAdInfo = listForPlatform.get(dataIndex);
            if (tarAdInfo != null) {
                AdEventUtil.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, tarAdInfo, reqId, newAdInfo, 2);
            }
            resetStoredState(context, placementId, platformId, coreIndex, newAdInfo.getInstanceId());
            changed = true;
        }
    }


    private static void saveInstanceId(Context context, String placementId, Integer platformId, Integer coreIndex, long instanceId) {
        ADSharedPrefV2.putLong(context, instanceIdKey(placementId, platformId, coreIndex), instanceId);
    }

    private static void saveSucceededCount(Context context, String placementId, Integer platformId, Integer coreIndex, int succeededCount) {
        ADSharedPrefV2.putInt(context, succeededCountKey(placementId, platformId, coreIndex), succeededCount);
    }

    private static int getSucceededCount(Context context, String placementId, Integer platformId, Integer coreIndex) {
        return ADSharedPrefV2.getInt(context, succeededCountKey(placementId, platformId, coreIndex), 0);
    }

    private static String succeededCountKey(String placementId, Integer platformId, Integer coreIndex) {
        return "key_could_smith_ad_succeeded_count" + "," +
                placementId + "," +
                platformId + "," +
                coreIndex;
    }

    /**
     * Sorts the given list in place by weighted eCPM, highest first, and returns the same list.
     * Null elements compare as 0, and a null list returns null.
     */
    public static List<OptAdInfoInner> sortByWeightEcpm(List<OptAdInfoInner> optAdInfoInnerList) {
        if (optAdInfoInnerList == null) {
            return null;
        }
        Collections.sort(optAdInfoInnerList, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner o1, OptAdInfoInner o2) {
                double d1 = o1 != null ? o1.getWeightEcpm() : 0;
                double d2 = o2 != null ? o2.getWeightEcpm() : 0;
                // A positive result puts o1 after o2. For values 1.5 and 3.0, d2 - d1 is 1.5, so
                // 3.0 sorts first.
                if (d2 - d1 > 0) {
                    return 1;
                } else if (d2 - d1 < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return optAdInfoInnerList;
    }

    /**
     * Runs four checks in a fixed order: platform show rate, instance load failures, instance
     * request count, show frequency. It stops at the first that applies, so only that reason is
     * appended to stringBuilder.
     */
    public static boolean isLimited(Context context, String placementId, OptAdInfoInner optAdInfoInner, StringBuilder stringBuilder) {
        if (AdnConsumptionUtil.checkShowRate(context, optAdInfoInner)) {
            AdLog.d(TAG + "  doCloudSmith 平台被限制 : " + optAdInfoInner.getInstanceId());
            stringBuilder.append(optAdInfoInner.getInstanceId()).append(":").append("platform_req").append(",");
            return true;
        }
        if (InstanceLoadFailLimitsUtil.shouldLimitLoad(context, optAdInfoInner)) {
            AdLog.d(TAG + "  doCloudSmith 单个instance请求失败的限制 : " + optAdInfoInner.getInstanceId());
            stringBuilder.append(optAdInfoInner.getInstanceId()).append(":").append("ins_fail").append(",");
            return true;
        }
        if (!InstanceRequestLimitsUtil.canRequest(context, placementId, optAdInfoInner)) {
            AdLog.d(TAG + "  doCloudSmith 单个instance请求次数的限制 : " + optAdInfoInner.getInstanceId());
            stringBuilder.append(optAdInfoInner.getInstanceId()).append(":").append("ins_req").append(",");
            return true;
        }
        if (ShowFrequencyLimitsUtil.getInstance().isShowLimited(optAdInfoInner)) {
            AdLog.d(TAG + "  doCloudSmith 展示频率过高的限制 : " + optAdInfoInner.getInstanceId());
            stringBuilder.append(optAdInfoInner.getInstanceId()).append(":").append("ins_show_frequency").append(",");
            return true;
        }
        return false;
    }


    /**
     * Mirror of promoteInstance. It moves the core for coreIndex to the previous flat entry,
     * reported with type 1, and returns the new index, or the unchanged index when no move
     * happened.
     */
    private static int demoteInstance(Context context, ControllerData controllerData, List<OptAdInfoInner> listForPlatform, int dataIndex,
                                      int levelCount, String placementId, Integer platformId, Integer coreIndex, long coreInstanceId, UUID reqId) {
        // Index 0 is the head of the flat list, so there is nothing earlier to move to.
        if (dataIndex == 0) {
            return dataIndex;
        }

        // Compares against the previous core's stored instance to avoid two cores on one instance.
        // For core 0 this reads key index -1, which normally holds nothing and yields -1.
        long instanceIdForLevel = getStoredInstanceId(context, placementId, platformId, coreIndex - 1);
        OptAdInfoInner newAdInfo = listForPlatform.get(dataIndex - 1);
        if (newAdInfo != null && newAdInfo.getInstanceId() != instanceIdForLevel) {
            OptAdInfoInner tarAdInfo = listForPlatform.get(dataIndex);
            if (tarAdInfo != null) {
                AdEventUtil.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, tarAdInfo, reqId, newAdInfo, 1);
            }
            resetStoredState(context, placementId, platformId, coreIndex, newAdInfo.getInstanceId());
            changed = true;
            return dataIndex - 1;
        }
        return dataIndex;
    }

    private static long getStoredInstanceId(Context context, String placementId, Integer platformId, Integer coreIndex) {
        return ADSharedPrefV2.getLong(context, instanceIdKey(placementId, platformId, coreIndex), -1L);
    }

    /**
     * Same layout as the two counter keys; collectUnusedKeys and notifyLoadResult split on commas
     * and expect exactly four parts.
     */
    private static String instanceIdKey(String placementId, Integer platformId, Integer coreIndex) {
        return "key_could_smith_instance_id" + "," +
                placementId + "," +
                platformId + "," +
                coreIndex;
    }

    /**
     * Concatenates all non-empty ad lists in group order, without deduplication or platform
     * grouping.
     */
    public static List<OptAdInfoInner> getAllAds(ControllerData controllerData) {
        List<OptAdInfoInner> optAdInfoInnerList = new ArrayList<>();
        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData group : controllerData.getGroups()) {
                if (group.getAdList() != null && !group.getAdList().isEmpty()) {
                    optAdInfoInnerList.addAll(group.getAdList());
                }
            }
        }
        return optAdInfoInnerList;
    }

    /**
     * Single-platform form of groupAdsByPlatform with the same default-level clamping. It is
     * rebuilt from current config for each reported load result.
     */
    private static Triple<List<List<OptAdInfoInner>>, List<Integer>, List<Long>> groupAdsForPlatform(ControllerData controllerData, Integer platformId) {

        List<List<OptAdInfoInner>> optAdsGroup = new ArrayList<>();
        List<Integer> levelIndexes = new ArrayList<>();
        List<Long> groupIdList = new ArrayList<>();

        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData group : controllerData.getGroups()) {
                List<OptAdInfoInner> adsInGroup = group.getAdList();
                if (adsInGroup != null && !adsInGroup.isEmpty()) {
                    OptAdInfoInner groupHead = adsInGroup.get(0);
                    if (platformId == groupHead.getPlatformId()) {

                        int defaultPosition = group.getCloudsmith() != null ? group.getCloudsmith().getDefaultLevel() - 1 : 0;
                        if (defaultPosition < 0) {
                            defaultPosition = 0;
                        }
                        if (defaultPosition >= adsInGroup.size()) {
                            defaultPosition = 0;
                        }

                        optAdsGroup.add(adsInGroup);
                        levelIndexes.add(defaultPosition);
                        groupIdList.add(group.getGroupId());
                    }
                }
            }
        }

        return new Triple<>(optAdsGroup, levelIndexes, groupIdList);
    }

    /**
     * Returns null when there are no groups, so the caller adds nothing. With one group, it
     * returns that group's unlimited ads. Otherwise it returns one core per group except the last,
     * extra neighbours, and the final ad of the last group.
     */
    private static List<OptAdInfoInner> selectCloudSmithAds(Context context, String placementId, Integer platformId,
                                                            List<List<OptAdInfoInner>> adsGroup, List<Integer> levelStartIndex, List<Long> groupIds, StringBuilder stringBuilder) {

        if (levelStartIndex.isEmpty() || adsGroup.isEmpty()) {
            return null;
        }


        List<OptAdInfoInner> optAdInfoInnerList = new ArrayList<>();

        // 排列所有广告，得到一个广告列表
        List<OptAdInfoInner> listForPlatform = new ArrayList<>();
        List<Integer> realLevelStartIndex = new ArrayList<>();

        // Reached only with exactly one group, given the empty check above. No core state is read
        // or written on this path.
        if (adsGroup.size() <= 1) {
            optAdInfoInnerList.addAll(adsGroup.get(0));
            Iterator<OptAdInfoInner> iterator = optAdInfoInnerList.iterator();
            while (iterator.hasNext()) {
                OptAdInfoInner next = iterator.next();
                if (isLimited(context, placementId, next, stringBuilder)) {
                    iterator.remove();
                }
            }
            return optAdInfoInnerList;
        }

        // Flattens the groups and tags each ad with its group and flat position. For groups of
        // sizes 3, 3 and 2 with default indexes 0, 1 and 0, the level starts are 0, 4 and 6, and
        // the flat list has 8 entries.
        int listIndex = 0;
        for (int i = 0; i < adsGroup.size(); i++) {
            realLevelStartIndex.add(listIndex + levelStartIndex.get(i));
            for (int j = 0; j < adsGroup.get(i).size(); j++) {
                adsGroup.get(i).get(j).setCsGroupIndex(i);
                adsGroup.get(i).get(j).setCsListIndex(listIndex);
                listIndex++;
            }
            listForPlatform.addAll(adsGroup.get(i));
        }

        // Core i exists only for groups 0 to n-2; the last group gets no core and is handled by
        // the append at the end.
        for (int i = 0; i < adsGroup.size() - 1; i++) {
            long coreInstanceId = getStoredInstanceId(context, placementId, platformId, i);
            OptAdInfoInner selectedAds = null;
            if (coreInstanceId >= 0) {
                for (OptAdInfoInner infoInner : listForPlatform) {
                    if (infoInner.getInstanceId() == coreInstanceId) {
                        selectedAds = infoInner;
                        break;
                    }
                }
            }
            // No stored id, or a stored instance no longer in config, falls back to the group's
            // default start and resets that core's counters.
            if (selectedAds == null) {
                selectedAds = listForPlatform.get(realLevelStartIndex.get(i));
                resetStoredState(context, placementId, platformId, i, selectedAds.getInstanceId());
            }

            if (selectedAds != null) {
                // Walks forward through the flat list, possibly into later groups, until an
                // unlimited instance is found. It gives up before reaching the last two entries.
                // The stored core id is not changed by this walk.
                while (isLimited(context, placementId, selectedAds, stringBuilder)) {
                    if (selectedAds.getCsListIndex() + 1 >= listForPlatform.size() - 2) {
                        selectedAds = null;
                        break;
                    }
                    selectedAds = listForPlatform.get(selectedAds.getCsListIndex() + 1);
                }

                // Two cores can walk onto the same instance; it is added once.
                if (selectedAds != null && !optAdInfoInnerList.contains(selectedAds)) {
                    optAdInfoInnerList.add(selectedAds); // 加入所有可请求的core节点
                }
            }
        }

        // 如果有连续的core，把连续core所在组的前一组的最后一个加入到列表头部
        if (platformId != 4) {
            // Applies only to platform ids other than 4. It finds the first pair of selected cores
            // that sit next to each other in the flat list and records the group of the earlier
            // one.
            boolean hasContinued = false;
            int activeGroup = -1;
            for (int i = 1; i < optAdInfoInnerList.size(); i++) {
                if (optAdInfoInnerList.get(i - 1).getCsListIndex() + 1 == optAdInfoInnerList.get(i).getCsListIndex()) {
                    hasContinued = true;
                    activeGroup = optAdInfoInnerList.get(i - 1).getCsGroupIndex();
                    break;
                }
            }
            // When that group is not the first, the last ad of the group before it is placed at
            // the head of the list.
            if (hasContinued) {
                if (activeGroup != 0) {
                    List<OptAdInfoInner> prevGroupAds = adsGroup.get(activeGroup - 1);
                    optAdInfoInnerList.add(0, prevGroupAds.get(prevGroupAds.size() - 1));
                }
            }

            // Adds the flat neighbour after the last selected entry, kept below size - 2. It then
            // adds the default-level ad of each later core group, up to but not including the last
            // group.
            if (optAdInfoInnerList.size() > 1) {
                OptAdInfoInner lastInserted = optAdInfoInnerList.get(optAdInfoInnerList.size() - 1);
                if (lastInserted != null) {
                    int physicIndex = lastInserted.getCsListIndex();
                    if (physicIndex < listForPlatform.size() - 2) {
                        OptAdInfoInner nextPriorityNode = listForPlatform.get(physicIndex + 1);
                        if (nextPriorityNode != null && !optAdInfoInnerList.contains(nextPriorityNode)) {
                            optAdInfoInnerList.add(nextPriorityNode);
                        }
                    }

                    int controllerIndex = lastInserted.getCsGroupIndex();
                    for (int i = controllerIndex + 1; i < adsGroup.size() - 1; i++) {
                        OptAdInfoInner tailLevelNode = adsGroup.get(i).get(levelStartIndex.get(i));
                        if (tailLevelNode != null && !optAdInfoInnerList.contains(tailLevelNode)) {
                            optAdInfoInnerList.add(tailLevelNode);
                        }
                    }
                }
            }
        }

        // Entries added after the core loop had not yet been checked, so every entry is filtered
        // again here.
        Iterator<OptAdInfoInner> iterator = optAdInfoInnerList.iterator();
        while (iterator.hasNext()) {
            OptAdInfoInner next = iterator.next();
            if (isLimited(context, placementId, next, stringBuilder)) {
                iterator.remove();
            }
        }
        // The last ad of the last group is always appended and is not passed through isLimited.
        optAdInfoInnerList.add(listForPlatform.get(listForPlatform.size() - 1));
        return optAdInfoInnerList;
    }

    /**
     * Switching a core's instance always zeroes both counters, so the success rate restarts for
     * the new instance.
     */
    private static void resetStoredState(Context context, String placementId, Integer platformId, Integer coreIndex, long instanceId) {
        saveInstanceId(context, placementId, platformId, coreIndex, instanceId);
        saveSucceededCount(context, placementId, platformId, coreIndex, 0);
        saveFailedCount(context, placementId, platformId, coreIndex, 0);
    }

    /**
     * Marks an instance-id key unused when config no longer has that platform for the placement,
     * and adds its two counter keys too. A key without exactly four comma parts is marked unused
     * on its own.
     */
    public static void collectUnusedKeys(AdConfigBean allConfig, String key, List<String> unusedKeys) {
        String prefixCloudSmithInstanceId = "key_could_smith_instance_id";
        if (key.startsWith(prefixCloudSmithInstanceId)) {
            String[] tmp = key.split(",");
            if (tmp.length == 4) {
                String kPlacementId = tmp[1];
                String kPlatformId = tmp[2];
                String kcoreIndex = tmp[3];
                if (!allConfig.hasAdOfPlatform(kPlacementId, kPlatformId)) {
                    unusedKeys.add(key);
                    unusedKeys.add(succeededCountKey(kPlacementId, Integer.parseInt(kPlatformId), Integer.parseInt(kcoreIndex)));
                    unusedKeys.add(failedCountKey(kPlacementId, Integer.parseInt(kPlatformId), Integer.parseInt(kcoreIndex)));
                }
            } else {
                AdLog.d(TAG + "delUnusedCloudSmith 添加无用key : " + key);
                unusedKeys.add(key);
            }
        }
    }

    /**
     * Scans every preference key, so one load result is applied to each placement, platform and
     * core whose stored instance equals instanceId.
     */
    public static void notifyLoadResult(Context context, long instanceId, UUID reqId, boolean isSucceeded) {
        AdLog.d(TAG + "notifyLoadResult instanceId : " + instanceId + " | isSucceeded : " + isSucceeded);

        Map<String, ?> instanceIdMap = ADSharedPrefV2.getPreferences(context).getAll();
        if (instanceIdMap != null) {
            for (String key : instanceIdMap.keySet()) {
                if (key.startsWith("key_could_smith_instance_id")) {
                    String[] tmp = key.split(",");
                    if (tmp.length == 4) {
                        String placementId = tmp[1];
                        String platformId = tmp[2];
                        String coreIndex = tmp[3];
                        long curInstanceId = ADSharedPrefV2.getLong(context, key, -1L);
                        if (instanceId == curInstanceId) {
                            applyLoadResult(context, isSucceeded, placementId, Integer.parseInt(platformId), Integer.parseInt(coreIndex), instanceId, reqId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early if the placement has no controller, CloudSmith is off, or the platform has one
     * group or none. It counts the result, then may move the core one step and, on success, pull
     * later cores forward.
     */
    private static void applyLoadResult(Context context, boolean isSuccess, String placementId, Integer platformId,
                                        Integer coreIndex, long instanceId, UUID reqId) {
        ControllerData controllerData = OptAdConfigMgr.getInstance().getController(context, placementId);
        if (controllerData == null) {
            return;
        }
        if (!isCloudSmithEnabled(controllerData)) {
            AdLog.d(TAG + "notifyLoadResult 由于没有启用CloudSmith不进行结果统计和升降级");
            return;
        }

        Triple<List<List<OptAdInfoInner>>, List<Integer>, List<Long>> triple = groupAdsForPlatform(controllerData, platformId);
        List<List<OptAdInfoInner>> adsGroup = triple.getFirst();
        List<Integer> levelStartIndex = triple.getSecond();
        List<Long> groupIds = triple.getThird();

        List<OptAdInfoInner> listForPlatform = new ArrayList<>();

        if (adsGroup.size() <= 1) {
            return;
        }

        int listIndex = 0;
        int dataIndex = 0;
        int coreDataIndex = 0;
        // dataIndex ends as the group index and coreDataIndex as the flat index of the reported
        // instance. If it is not found, both remain 0.
        for (int i = 0; i < adsGroup.size(); i++) {
            for (int j = 0; j < adsGroup.get(i).size(); j++) {
                adsGroup.get(i).get(j).setCsGroupIndex(i);
                adsGroup.get(i).get(j).setCsListIndex(listIndex);

                if (adsGroup.get(i).get(j).getInstanceId() == instanceId) {
                    dataIndex = i;
                    coreDataIndex = listIndex;
                }

                listIndex++;
            }
            listForPlatform.addAll(adsGroup.get(i));
        }

        // The group holding the instance supplies the thresholds and minimum request count.
        long activeGroupId = groupIds.get(dataIndex);
        GroupData activeGroupData = null;
        if (controllerData.getGroups() != null) {
            for (GroupData group : controllerData.getGroups()) {
                if (group.getGroupId() == activeGroupId) {
                    activeGroupData = group;
                    break;
                }
            }
        }
        if (activeGroupData == null) {
            return;
        }

        int succeededCount = getSucceededCount(context, placementId, platformId, coreIndex);
        int failedCount = getFailedCount(context, placementId, platformId, coreIndex);

        if (isSuccess) {
            succeededCount++;
            saveSucceededCount(context, placementId, platformId, coreIndex, succeededCount);
        } else {
            failedCount++;
            saveFailedCount(context, placementId, platformId, coreIndex, failedCount);
        }

        // Counters only reset when the core changes, so after the minimum is reached every further
        // result re-evaluates the rate.
        int totalCount = succeededCount + failedCount;
        int minRequestCount = getMinRequestCount(activeGroupData);
        if (totalCount >= minRequestCount) {
            try {
                BigDecimal succeededCountDecimal = new BigDecimal(succeededCount);
                BigDecimal totalCountDecimal = new BigDecimal(totalCount);

                // Rounded to two decimals half-up. With 7 of 9 succeeded the rate is 0.78, which
                // is neither above 0.8 nor below 0.3, so nothing moves. With 9 of 10 the rate is
                // 0.9 and the core moves one step earlier.
                double rate = succeededCountDecimal.divide(totalCountDecimal, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                AdLog.d(TAG + "notifyLoadResult 成功率计算结果 rate: " + rate);

                double promoteThreshold = getPromoteThreshold(activeGroupData);
                if (rate > promoteThreshold) {
                    coreDataIndex = demoteInstance(context, controllerData, listForPlatform, coreDataIndex, adsGroup.size(), placementId, platformId, coreIndex, instanceId, reqId);
                } else {
                    double demoteThreshold = getDemoteThreshold(activeGroupData);
                    if (rate < demoteThreshold) {
                        promoteInstance(context, controllerData, listForPlatform, coreDataIndex, adsGroup.size(), placementId, platformId, coreIndex, instanceId, reqId);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Only successes propagate to later cores, using the possibly updated flat index of this
        // core.
        if (isSuccess) {
            demoteRemaining(context, controllerData, listForPlatform, coreDataIndex, adsGroup.size(), placementId, platformId, coreIndex, instanceId, reqId);
        }
    }

    /**
     * For each later core up to the second-to-last group, finds its stored instance at or after
     * the previous match and tries to move it one step earlier. The next search starts just past
     * that match, so cores are matched in flat-list order.
     */
    private static void demoteRemaining(Context context, ControllerData controllerData, List<OptAdInfoInner> listForPlatform, int dataIndex, int levelCount, String placementId, Integer platformId, Integer coreIndex, long coreInstanceId, UUID reqId) {
        int lastDemotionDataIndex = dataIndex + 1;

        for (int i = coreIndex + 1; i < levelCount - 1; i++) {
            long instanceIdForLevel = getStoredInstanceId(context, placementId, platformId, i);
            for (int j = lastDemotionDataIndex; j < listForPlatform.size() - 1; j++) {
                if (instanceIdForLevel == listForPlatform.get(j).getInstanceId()) {
                    lastDemotionDataIndex = j + 1;
                    demoteInstance(context, controllerData, listForPlatform, j, levelCount, placementId, platformId, i, instanceIdForLevel, reqId);
                    break;
                }
            }
        }
    }

    private static void saveFailedCount(Context context, String placementId, Integer platformId, Integer coreIndex, int failedCount) {
        ADSharedPrefV2.putInt(context, failedCountKey(placementId, platformId, coreIndex), failedCount);
    }

    private static int getFailedCount(Context context, String placementId, Integer platformId, Integer coreIndex) {
        return ADSharedPrefV2.getInt(context, failedCountKey(placementId, platformId, coreIndex), 0);
    }

    private static String failedCountKey(String placementId, Integer platformId, Integer coreIndex) {
        return "key_could_smith_ad_failed_count" + "," +
                placementId + "," +
                platformId + "," +
                coreIndex;
    }

}
