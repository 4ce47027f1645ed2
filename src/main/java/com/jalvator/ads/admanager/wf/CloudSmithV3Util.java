/*
 * Builds the request order of ad units for a placement and tunes it from load results, keeping two
 * persisted tier picks per placement and platform in OptLocalDataCloudSmith (index 0 for the first
 * tier, 1 for the second), each naming a unit by instance id. doCloudSmith runs resolveAdOrder on
 * each group. resolveAdOrder treats a group's first three units as high, medium and low reference
 * units priced from stored values, and places the tier picks around them. notifyLoadResult feeds
 * each tier's load outcome into its bean, then upgradeLevel or downgradeLevel moves the pick one
 * step in the sorted candidate list. Changes to stored data raise hasPendingUpdate, which
 * consumeUpdateFlag reads and clears.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLocalData.OptLocalDataCloudSmith;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class CloudSmithV3Util {
    private static final String TAG = "CloudSmithV3Util";

    /**
     * Raised when resolveAdOrder, upgradeLevel or downgradeLevel change persisted tier data or
     * stored prices, and also when resolveAdOrder finds neither tier stored; only
     * consumeUpdateFlag lowers it.
     */
    private static boolean hasPendingUpdate;

    /**
     * Read-and-clear: returns true once after the flag was raised, then false until something
     * raises it again, so several raises before one call are reported as a single true.
     */
    public static boolean consumeUpdateFlag() {
        if (hasPendingUpdate) {
            hasPendingUpdate = false;
            return true;
        }
        return false;
    }

    /**
     * Returns an immutable empty list when the controller is null or has no groups, logging which
     * of the three cases applied; otherwise it collects every group's reordered units and sorts
     * them all together.
     */
    public static List<OptAdInfoInner> doCloudSmith(Context context, ControllerData controllerData, StringBuilder logRecord) {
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

        // getAllAds calls resolveAdOrder for each group, which may persist tier picks, reset
        // stored prices and raise hasPendingUpdate as a side effect of building this list.
        List<OptAdInfoInner> allAds = getAllAds(controllerData);
        // The final order is descending weight eCPM across all groups; Collections.sort is stable,
        // so units with equal weight keep the order resolveAdOrder gave them. The list is sorted
        // in place and the same object is returned.
        List<OptAdInfoInner> result = sortByWeightEcpm(allAds);
        // The placement id shown in the log comes from the first result entry, or is empty when
        // the result is empty.
        AdLog.d("algorithm", "[新CS][" + ((result == null || result.isEmpty()) ? "" : result.get(0).getPlacementId()) + "] 最终返回列表：" + WaterFallV3Util.describeList(result));
        return result;
    }

    /**
     * Sorts the given list in place with the highest weight eCPM first and returns that same list;
     * null input returns null, and a null element counts as weight 0.
     */
    public static List<OptAdInfoInner> sortByWeightEcpm(List<OptAdInfoInner> algorithmUnitList) {
        if (algorithmUnitList == null) {
            return null;
        }
        Collections.sort(algorithmUnitList, new Comparator<OptAdInfoInner>() {
            @Override
            public int compare(OptAdInfoInner o1, OptAdInfoInner o2) {
                double weightEcpm = o1 == null ? 0 : o1.getWeightEcpm();
                // Subtracts o1 from o2 so larger weights come first: o1 = 3 and o2 = 5 give 2 > 0,
                // the method returns 1 and o1 is placed after o2. Mapping the sign to 1 or -1,
                // rather than casting the difference, keeps a gap such as 0.4 from truncating to
                // 0.
                double value = (o2 == null ? 0 : o2.getWeightEcpm()) - weightEcpm;

                if (value > 0) {
                    return 1;
                } else if (value < 0) {
                    return -1;
                }
                return 0;
            }
        });
        return algorithmUnitList;
    }

    /**
     * Moves the tier at index (0 first, 1 second) from data to the next higher candidate.
     * Candidates are the platform's group minus its first three reference units, read from the
     * current config and sorted by weight eCPM, so position 0 is the highest. Example: candidates
     * A, B, C with data = C gives pos 2, and the tier moves to B unless the other tier holds B.
     */
    private static void upgradeLevel(UUID requestId, OptAdInfoInner data, int index) {
        if (data == null) {
            return;
        }
        String placementId = data.getPlacementId();
        int platformId = data.getPlatformId();
        // Fetches the controller stored for the placement at this moment through the global
        // context.
        Context context = OptAdGlobalConfig.getInstance().getContext();
        ControllerData controllerData = OptAdConfigMgr.getInstance().getController(context, placementId);
        if (controllerData == null || controllerData.getGroups() == null || controllerData.getGroups().isEmpty()) {
            return;
        }
        List<OptAdInfoInner> adList = getAdsByPlatform(controllerData, platformId);
        // Three or fewer units means only the reference units exist, so there is no candidate to
        // move between.
        if (adList.size() <= 3) {
            return;
        }
        // getAdsByPlatform returns a newly built list, so sorting this subList view reorders only
        // that list's slots and leaves the config's own list untouched.
        adList = adList.subList(3, adList.size());
        sortByWeightEcpm(adList);
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表：" + WaterFallV3Util.describeList(adList));
        // 查找data位置
        int pos = -1;
        // Matches by instance id and skips null entries; pos stays -1 when the unit is not found.
        for (int i = 0; i < adList.size(); i++) {
            if (adList.get(i) != null) {
                if (adList.get(i).getInstanceId() == data.getInstanceId()) {
                    pos = i;
                    break;
                }
            }
        }
        // The stored tier names a unit that is no longer a candidate, so the tier at this index is
        // cleared; hasPendingUpdate is not raised on this path.
        if (pos == -1) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, index, null);
            return;
        }
        // Position 0 holds the highest weight candidate, so there is no higher step to take.
        if (pos == 0) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是第一级，升无可升，返回");
            return;
        }
        OptAdInfoInner upgradeData = adList.get(pos - 1);
        if (upgradeData == null) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级为空，返回");
            return;
        }
        CloudSmithBean secondBean = null;
        // A step onto the unit the other tier already holds is refused. For index 0 the second
        // tier is also kept in secondBean for the cascade below.
        if (index == 1) {
            CloudSmithBean occupyBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 0);
            if (occupyBean != null && upgradeData.getInstanceId() == occupyBean.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                return;
            }
        } else if (index == 0) {
            secondBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 1);
            if (secondBean != null && upgradeData.getInstanceId() == secondBean.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 上一级被占，返回");
                return;
            }
        }
        // A fresh bean replaces the old one, so the load history recorded for the previous unit is
        // not carried over. Only a first-tier bean is marked enabled, which resolveAdOrder reads
        // to add a protection unit after the first tier.
        CloudSmithBean bean = new CloudSmithBean();
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 升到上一级：" + upgradeData.getInstanceId());
        bean.setTimestamp(placementId, platformId, upgradeData.getInstanceId());
        if (index == 0) {
            bean.setEnabled(true);
        }
        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, index, bean);
        // The final argument 1 marks an upgrade; downgradeLevel reports the same event with 2.
        AdEventUtil.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, data, requestId, upgradeData, 1);
        hasPendingUpdate = true;

        // secondBean was read before this step. Example: the first tier leaves a unit with real
        // eCPM 5 while the second tier sits on a unit at 3; since 5 > 3 the second tier is also
        // stepped up through a recursive call with index 1, whose occupancy check reads the first
        // tier just saved.
        if (index == 0 && secondBean != null) {
            // 第一档升级后，若原第一档价格高于第二档，则第二档也直接升级
            OptAdInfoInner adByBean = findAdByBean(secondBean, adList);
            if (adByBean != null && data.getRealEcpm() > adByBean.getRealEcpm()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是第一档，第二档直接升");
                upgradeLevel(requestId, adByBean, 1);
            }
        }
    }

    /**
     * Walks the list in order and returns the last unit reached before the first one whose real
     * eCPM falls below the floor; if the first unit is already below, that unit is returned
     * anyway, and if none falls below, the last unit is returned. Example: real eCPMs 5, 3, 1 with
     * floor 2 return 3; floor 10 returns 5; floor 0.5 returns 1. Null comes back only for a null
     * or empty list.
     */
    private static OptAdInfoInner findAdByFloorEcpm(double ecpm, List<OptAdInfoInner> allAdList) {
        if (allAdList == null || allAdList.isEmpty()) {
            return null;
        }
        OptAdInfoInner lastInnerData = allAdList.get(0);
        for (OptAdInfoInner data : allAdList) {
            // 因为是从高到低排序，所以都小于floor了，就可以不继续找了
            if (data.getRealEcpm() < ecpm) {
                return lastInnerData;
            }
            lastInnerData = data;
        }
        return lastInnerData;
    }

    /**
     * Linear search for the unit whose instance id equals the bean's getTimestamp value; returns
     * null when the bean is null, the list is null or empty, or nothing matches.
     */
    private static OptAdInfoInner findAdByBean(CloudSmithBean bean, List<OptAdInfoInner> allAdList) {
        if (bean == null || allAdList == null || allAdList.isEmpty()) {
            return null;
        }
        long instanceId = bean.getTimestamp();
        for (OptAdInfoInner data : allAdList) {
            if (instanceId == data.getInstanceId()) {
                return data;
            }
        }
        return null;
    }

    /**
     * Returns the matching unit together with the unit right after it, which resolveAdOrder uses
     * as the protection unit; the second element is null when the match is last. Null entries are
     * skipped while searching, and null is returned when nothing matches.
     */
    private static Pair<OptAdInfoInner, OptAdInfoInner> findPairByBean(CloudSmithBean bean, List<OptAdInfoInner> allAdList) {
        if (bean == null || allAdList == null || allAdList.isEmpty()) {
            return null;
        }
        long instanceId = bean.getTimestamp();
        for (int i = 0; i < allAdList.size(); i++) {
            if (allAdList.get(i) != null && allAdList.get(i).getInstanceId() == instanceId) {
                OptAdInfoInner matchedAd = allAdList.get(i);
                OptAdInfoInner protectAd = null;
                if (i + 1 < allAdList.size()) {
                    protectAd = allAdList.get(i + 1);
                }
                return new Pair<>(matchedAd, protectAd);
            }
        }
        return null;
    }

    /**
     * Concatenates resolveAdOrder's output for each group with a non-empty ad list, in group
     * order; controllerData itself must be non-null.
     */
    public static List<OptAdInfoInner> getAllAds(ControllerData controllerData) {
        List<OptAdInfoInner> allAds = new ArrayList<>();
        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData groupData : controllerData.getGroups()) {
                if (groupData.getAdList() != null && !groupData.getAdList().isEmpty()) {
                    allAds.addAll(resolveAdOrder(groupData.getAdList()));
                }
            }
        }
        return allAds;
    }

    /**
     * 取第一个首个广告属于该平台的分组的全部广告
     */
    public static List<OptAdInfoInner> getAdsByPlatform(ControllerData controllerData, int platformId) {
        // Returns an empty list when no group's first unit is on the platform. The returned list
        // still includes the group's first three reference units, which upgradeLevel and
        // downgradeLevel drop before searching.
        List<OptAdInfoInner> adList = new ArrayList<>();
        if (controllerData.getGroups() != null && !controllerData.getGroups().isEmpty()) {
            for (GroupData groupData : controllerData.getGroups()) {
                if (groupData.getAdList() != null && !groupData.getAdList().isEmpty()
                        && groupData.getAdList().get(0).getPlatformId() == platformId) {
                    adList.addAll(groupData.getAdList());
                    break;
                }
            }
        }
        return adList;
    }

    /**
     * 按已保存的第一档、第二档和Admob高中低价格重排广告列表
     */
    public static List<OptAdInfoInner> resolveAdOrder(List<OptAdInfoInner> sortAdList) {
        // Works on a copy so the sorting and removals below do not reorder the caller's list; null
        // input becomes an empty list.
        if (sortAdList == null) {
            sortAdList = new ArrayList<>();
        } else {
            List<OptAdInfoInner> tempList = new ArrayList<>();
            tempList.addAll(sortAdList);
            sortAdList = tempList;
        }
        List<OptAdInfoInner> newAdList = new ArrayList<>();
        String placementId = "";
        int platformId = 0;

        // With three or fewer units no reference trio is assumed: the copy is returned in its
        // given order and no stored tier data is read or written.
        if (sortAdList.size() <= 3) {
            if (sortAdList.size() > 0) {
                placementId = sortAdList.get(0).getPlacementId();
                platformId = sortAdList.get(0).getPlatformId();
            }
            newAdList.addAll(sortAdList);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] =====================");
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 配置小于三个，拉全配置");
            return newAdList;
        }
        // 前三个为Admob高中低
        OptAdInfoInner highEcpmUnit = sortAdList.get(0);
        OptAdInfoInner mediumEcpmUnit = sortAdList.get(1);
        OptAdInfoInner lowEcpmUnit = sortAdList.get(2);
        try {
            // getAdmobPre gives the stored price for each reference unit; a value at or below
            // 1e-12 is treated as absent throughout, so resetting a price to 0 switches it off.
            double admobHighEcpm = OptLocalDataCloudSmith.getAdmobPre(highEcpmUnit.getInstanceId());
            double admobMediumEcpm = OptLocalDataCloudSmith.getAdmobPre(mediumEcpmUnit.getInstanceId());
            double admobLowEcpm = OptLocalDataCloudSmith.getAdmobPre(lowEcpmUnit.getInstanceId());
            placementId = highEcpmUnit.getPlacementId();
            platformId = highEcpmUnit.getPlatformId();
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] =====================");
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob高：" + highEcpmUnit.getInstanceId() + " Admob高价格：" + admobHighEcpm);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob中：" + mediumEcpmUnit.getInstanceId() + " Admob中价格：" + admobMediumEcpm);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob低：" + lowEcpmUnit.getInstanceId() + " Admob低价格：" + admobLowEcpm);
            // waitSelectAdList is a view over the copy, so each remove below also drops the unit
            // from sortAdList; after sorting, the highest weight candidate is first.
            List<OptAdInfoInner> waitSelectAdList = sortAdList.subList(3, sortAdList.size());
            sortByWeightEcpm(waitSelectAdList);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 待选择列表：" + WaterFallV3Util.describeList(waitSelectAdList));
            CloudSmithBean firstBean = null;
            CloudSmithBean secondBean = null;
            // Persisted tier picks for this placement and platform; null means that tier has not
            // been chosen.
            firstBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 0);
            secondBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 1);

            // Seeding runs only when a low price exists. Example: low 1 with medium and high
            // absent and nothing stored: the second tier is found with floor 2, the first with
            // floor 4, and both are saved before the branches below read them.
            if (admobLowEcpm > 1e-12) {
                // 没有Admob中价且未保存第二档，并且现在有低价，则按低价*2找第二档
                if (admobMediumEcpm <= 1e-12 && secondBean == null) {
                    // Searches a separate copy with the first tier's unit removed, so the second
                    // tier is not seeded on that unit and waitSelectAdList is unchanged;
                    // remove(null) does nothing when no first tier matches.
                    List<OptAdInfoInner> secondCandidates = new ArrayList<>(waitSelectAdList);
                    secondCandidates.remove(findAdByBean(firstBean, secondCandidates));
                    OptAdInfoInner adByFloor = findAdByFloorEcpm(admobLowEcpm * 2, secondCandidates);
                    if (adByFloor != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 通过floor找到第二档，找到：" + adByFloor.getInstanceId());
                        secondBean = new CloudSmithBean();
                        secondBean.setTimestamp(placementId, platformId, adByFloor.getInstanceId());
                        // The new bean is also kept in secondBean, so the branch choice below
                        // already treats the second tier as stored in this same call.
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, secondBean);
                        hasPendingUpdate = true;
                    }
                }
                if (admobHighEcpm <= 1e-12 && firstBean == null) {
                    // The floor is twice the medium price when present, otherwise four times the
                    // low price: medium 1.5 gives 3.0, while medium absent and low 1 give 4.
                    double floorEcpm = admobMediumEcpm > 1e-12 ? admobMediumEcpm * 2 : 4 * admobLowEcpm;
                    OptAdInfoInner adByFloor = findAdByFloorEcpm(floorEcpm, waitSelectAdList);
                    if (adByFloor != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 通过medium or floor找到第一档，找到：" + adByFloor.getInstanceId());
                        firstBean = new CloudSmithBean();
                        firstBean.setTimestamp(placementId, platformId, adByFloor.getInstanceId());
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, firstBean);
                        hasPendingUpdate = true;
                    }
                }
            }
            // 矫正admob高中低，三种情况
            if (admobHighEcpm > 1e-12) {
                // 1. 有高价，
                highEcpmUnit.setAndRestorePredictEcpm(admobHighEcpm);
            } else if (admobMediumEcpm > 1e-12) {
                // 2. 没高有中
                highEcpmUnit.setAndRestorePredictEcpm(admobMediumEcpm + admobMediumEcpm / 3);
            } else if (admobLowEcpm > 1e-12) {
                // 3. 有低
                highEcpmUnit.setAndRestorePredictEcpm(admobLowEcpm * 2);
            }
            // Like the high unit above (own price, else medium times 4/3, else low times 2), the
            // medium unit takes its own price, else two thirds of high, else four thirds of low.
            // Example with only high 6 stored: high keeps 6 and medium becomes 6 - 2 = 4.
            if (admobMediumEcpm > 1e-12) {
                // 1. 有中，
                mediumEcpmUnit.setAndRestorePredictEcpm(admobMediumEcpm);
            } else if (admobHighEcpm > 1e-12) {
                // 2. 有高
                mediumEcpmUnit.setAndRestorePredictEcpm(admobHighEcpm - admobHighEcpm / 3);
            } else if (admobLowEcpm > 1e-12) {
                // 3. 有低
                mediumEcpmUnit.setAndRestorePredictEcpm(admobLowEcpm + admobLowEcpm / 3);
            }
            // The low unit takes its own price, else two thirds of medium, else half of high.
            // Example with only low 3 stored: high becomes 6, medium 3 + 1 = 4 and low keeps 3;
            // with no stored price at all, none of the three units is changed.
            if (admobLowEcpm > 1e-12) {
                // 1. 有低，
                lowEcpmUnit.setAndRestorePredictEcpm(admobLowEcpm);
            } else if (admobMediumEcpm > 1e-12) {
                // 2. 有中
                lowEcpmUnit.setAndRestorePredictEcpm(admobMediumEcpm - admobMediumEcpm / 3);
            } else if (admobHighEcpm > 1e-12) {
                // 3. 有高
                lowEcpmUnit.setAndRestorePredictEcpm(admobHighEcpm / 2);
            }

            // 根据是否已保存第一档和第二档分情况处理
            if (firstBean != null && secondBean != null) {
                // Both tiers stored. Resulting order: first tier, optional protection unit, second
                // tier, the medium reference when the second tier outprices it, then the low
                // reference. Example: first A, protection B, second C with real eCPM 2 against
                // medium price 1.5 gives A, B, C, medium, low.
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第一档第二档" );
                // The pair is looked up before the first tier is removed, so its second element is
                // the unit just below the first tier in weight order.
                Pair<OptAdInfoInner, OptAdInfoInner> firstPair = findPairByBean(firstBean, waitSelectAdList);
                if (firstPair != null) {
                    OptAdInfoInner firstAdData = firstPair.first;
                    if (firstAdData == null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                        newAdList.add(highEcpmUnit);
                        hasPendingUpdate = true;
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第一档：" + firstAdData.getInstanceId());
                        waitSelectAdList.remove(firstAdData);
                        newAdList.add(firstAdData);

                        // A first tier whose real eCPM is below the low price wipes all three
                        // stored prices and both tiers, so the next call starts again from the
                        // reference units; the list built in this call still uses the current
                        // picks.
                        if (firstAdData.getRealEcpm() < admobLowEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                            OptLocalDataCloudSmith.setAdmobPre(highEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(mediumEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(lowEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                            hasPendingUpdate = true;
                        }
                    }

                    // Looked up after the first tier was removed, so it comes back null when both
                    // tiers name the same unit.
                    OptAdInfoInner secondAdData = findAdByBean(secondBean, waitSelectAdList);
                    // In this file only upgradeLevel marks a bean enabled, and only for index 0,
                    // so protection applies to a first tier that reached its unit by moving up.
                    if (firstBean.isEnabled()) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档需要保护");
                        OptAdInfoInner protectAdData = firstPair.second;
                        if (protectAdData != null) {
                            // When the unit just below the first tier is the second tier, it is
                            // not added here because the second tier is appended right after,
                            // which keeps it from appearing twice.
                            if (secondAdData == null || secondAdData.getInstanceId() != protectAdData.getInstanceId()) {
                                waitSelectAdList.remove(protectAdData);
                                newAdList.add(protectAdData);
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加保护档：" + protectAdData.getInstanceId());
                            } else {
                                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 保护档与第二档重合，不添加");
                            }
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到保护档");
                        }
                    }

                    // 添加第二档
                    if (secondAdData != null) {
                        waitSelectAdList.remove(secondAdData);
                        newAdList.add(secondAdData);
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第二档：" + secondAdData.getInstanceId());
                        // Without a high price, the high reference unit's predicted eCPM follows
                        // the second tier at four thirds: a real eCPM of 3 gives 4.
                        if (admobHighEcpm <= 1e-12) {
                            highEcpmUnit.setAndRestorePredictEcpm(secondAdData.getRealEcpm() + secondAdData.getRealEcpm() / 3);
                        }
                        // The medium reference is added only when the second tier beats its price;
                        // with no medium price (0), any second tier with positive real eCPM adds
                        // it.
                        if (secondAdData.getRealEcpm() > admobMediumEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比Admob中高，添加Admob中");
                            newAdList.add(mediumEcpmUnit);
                        }
                        if (secondAdData.getRealEcpm() < admobLowEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                            OptLocalDataCloudSmith.setAdmobPre(highEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(mediumEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(lowEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                            hasPendingUpdate = true;
                        }
                    } else {
                        // Clearing the second tier lets a later call seed or search for a new one;
                        // the medium reference unit takes its slot for now.
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                        newAdList.add(mediumEcpmUnit);
                        hasPendingUpdate = true;
                    }
                } else {
                    // firstPair is null when the stored first tier no longer names a remaining
                    // candidate; the high reference unit takes its place.
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                    OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                    newAdList.add(highEcpmUnit);
                    hasPendingUpdate = true;
                }

                // 添加Admob低兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                // On the both-tier path the low reference is always appended last.
                newAdList.add(lowEcpmUnit);
            } else if (firstBean != null) {
                // First tier stored, second not. Order: first tier, optional protection unit, a
                // second tier found by the medium floor, then the medium and low references, which
                // this branch always appends.
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第一档，第二档未确定" );
                Pair<OptAdInfoInner, OptAdInfoInner> firstPair = findPairByBean(firstBean, waitSelectAdList);
                if (firstPair != null) {
                    OptAdInfoInner firstAdData = firstPair.first;
                    if (firstAdData == null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档，添加Admob高，还原第一档");
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                        newAdList.add(highEcpmUnit);
                        hasPendingUpdate = true;
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第一档：" + firstAdData.getInstanceId());
                        waitSelectAdList.remove(firstAdData);
                        newAdList.add(firstAdData);

                        if (firstAdData.getRealEcpm() < admobLowEcpm) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档价格比floor还低，还原，从高中低开始请求");
                            OptLocalDataCloudSmith.setAdmobPre(highEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(mediumEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setAdmobPre(lowEcpmUnit.getInstanceId(), 0);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                            hasPendingUpdate = true;
                        }
                    }
                    // No second tier exists yet to clash with, so the protection unit is added
                    // without the overlap check of the both-tier branch.
                    if (firstBean.isEnabled()) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档需要保护");
                        OptAdInfoInner protectAdData = firstPair.second;
                        if (protectAdData != null) {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "]] 添加保护档：" + protectAdData.getInstanceId());
                            waitSelectAdList.remove(protectAdData);
                            newAdList.add(protectAdData);
                        } else {
                            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到保护档");
                        }
                    }
                } else {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第一档与保护档组合，添加Admob高，还原第一档");
                    OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                    newAdList.add(highEcpmUnit);
                    hasPendingUpdate = true;
                }

                // Example: medium price 2 with remaining real eCPMs 5, 3, 1 picks 3 as the second
                // tier and saves it, so later calls take the both-tier branch.
                if (admobMediumEcpm > 1e-12) {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，开始寻找第二档");
                    // 尝试找第二档
                    OptAdInfoInner mediumAdData = findAdByFloorEcpm(admobMediumEcpm, waitSelectAdList);
                    if (mediumAdData != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第二档，添加：" + mediumAdData.getInstanceId());
                        waitSelectAdList.remove(mediumAdData);
                        newAdList.add(mediumAdData);
                        if (admobHighEcpm <= 1e-12) {
                            highEcpmUnit.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                        }
                        CloudSmithBean secondNewBean = new CloudSmithBean();
                        secondNewBean.setTimestamp(placementId, platformId, mediumAdData.getInstanceId());
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, secondNewBean);
                        hasPendingUpdate = true;
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，未找到第二档");
                    }
                }
                // 添加Admob中兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob中兜底");
                newAdList.add(mediumEcpmUnit);

                // 添加Admob低兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                newAdList.add(lowEcpmUnit);
            } else if (secondBean != null) {
                // Second tier stored, first not. A first tier is searched with the high price as
                // floor and saved; without a high price, or with no candidates left, the high
                // reference unit stands in.
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 已经确定第二档，第一档未确定" );
                if (admobHighEcpm > 1e-12) {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，开始寻找第一档");
                    // 尝试找第一档
                    OptAdInfoInner highAdData = findAdByFloorEcpm(admobHighEcpm, waitSelectAdList);
                    if (highAdData != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第一档，添加：" + highAdData.getInstanceId());
                        // Removed before the second-tier lookup, so if the search lands on the
                        // stored second tier's unit, that lookup returns null and the second tier
                        // is cleared in favour of the medium reference.
                        waitSelectAdList.remove(highAdData);
                        newAdList.add(highAdData);
                        CloudSmithBean firstNewBean = new CloudSmithBean();
                        firstNewBean.setTimestamp(placementId, platformId, highAdData.getInstanceId());
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, firstNewBean);
                        hasPendingUpdate = true;
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                        newAdList.add(highEcpmUnit);
                    }
                } else {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob无高价，添加Admob高");
                    newAdList.add(highEcpmUnit);
                }
                // 添加第二档
                OptAdInfoInner secondAdData = findAdByBean(secondBean, waitSelectAdList);
                if (secondAdData != null) {
                    waitSelectAdList.remove(secondAdData);
                    newAdList.add(secondAdData);
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加第二档：" + secondAdData.getInstanceId());
                    if (admobHighEcpm <= 1e-12) {
                        highEcpmUnit.setAndRestorePredictEcpm(secondAdData.getRealEcpm() + secondAdData.getRealEcpm() / 3);
                    }
                    if (secondAdData.getRealEcpm() > admobMediumEcpm) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格高于Admob中，添加Admob中");
                        newAdList.add(mediumEcpmUnit);
                    }
                    if (secondAdData.getRealEcpm() < admobLowEcpm) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第二档价格比floor还低，还原，从高中低开始请求");
                        OptLocalDataCloudSmith.setAdmobPre(highEcpmUnit.getInstanceId(), 0);
                        OptLocalDataCloudSmith.setAdmobPre(mediumEcpmUnit.getInstanceId(), 0);
                        OptLocalDataCloudSmith.setAdmobPre(lowEcpmUnit.getInstanceId(), 0);
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                        hasPendingUpdate = true;
                    }
                } else {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 未找到第二档，添加Admob中，还原第二档");
                    OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
                    newAdList.add(mediumEcpmUnit);
                    hasPendingUpdate = true;
                }

                // 添加Admob低兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                newAdList.add(lowEcpmUnit);
            } else {
                // Nothing stored: the flag is raised even if no tier is found, and the second
                // search only sees units left after the first pick.
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 第一档，第二档都未确定");
                hasPendingUpdate = true;
                // Example: high 4, medium 2, real eCPMs 5, 3, 1: the first search returns 5
                // because 3 is below 4, 5 is removed, the second search over 3, 1 returns 3, and
                // the order becomes 5, 3, medium, low.
                if (admobHighEcpm > 1e-12) {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，开始寻找第一档");
                    // 尝试找第一档
                    OptAdInfoInner highAdData = findAdByFloorEcpm(admobHighEcpm, waitSelectAdList);

                    if (highAdData != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第一档，添加：" + highAdData.getInstanceId());
                        waitSelectAdList.remove(highAdData);
                        newAdList.add(highAdData);
                        CloudSmithBean firstNewBean = new CloudSmithBean();
                        firstNewBean.setTimestamp(placementId, platformId, highAdData.getInstanceId());
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, firstNewBean);
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有高价，未寻找第一档，添加Admob高");
                        newAdList.add(highEcpmUnit);
                    }
                } else {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob无高价，添加Admob高");
                    newAdList.add(highEcpmUnit);
                }

                if (admobMediumEcpm > 1e-12) {
                    AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，开始寻找第二档");
                    // 尝试找第二档
                    OptAdInfoInner mediumAdData = findAdByFloorEcpm(admobMediumEcpm, waitSelectAdList);
                    if (mediumAdData != null) {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 找到第二档，添加：" + mediumAdData.getInstanceId());
                        waitSelectAdList.remove(mediumAdData);
                        newAdList.add(mediumAdData);
                        if (admobHighEcpm <= 1e-12) {
                            highEcpmUnit.setAndRestorePredictEcpm(mediumAdData.getRealEcpm() + mediumAdData.getRealEcpm() / 3);
                        }
                        CloudSmithBean secondNewBean = new CloudSmithBean();
                        secondNewBean.setTimestamp(placementId, platformId, mediumAdData.getInstanceId());
                        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, secondNewBean);
                    } else {
                        AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] Admob有中价，未找到第二档");
                    }
                }
                // 添加Admob中兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob中兜底");
                newAdList.add(mediumEcpmUnit);

                // 添加Admob低兜底
                AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 添加Admob低兜底");
                newAdList.add(lowEcpmUnit);
            }

            // Normal exit; the return after the catch block is reached only when something was
            // thrown.
            return newAdList;
        } catch (Throwable e) {
            // Any Throwable falls back to the three reference units and wipes stored prices and
            // both tiers. Units appended before the failure stay in the list ahead of them.
            newAdList.add(highEcpmUnit);
            newAdList.add(mediumEcpmUnit);
            newAdList.add(lowEcpmUnit);
            AdLog.d("algorithm", "[新CS][" + placementId + "][" + platformId + "] 出现异常，还原，并添加高中低");
            OptLocalDataCloudSmith.setAdmobPre(highEcpmUnit.getInstanceId(), 0);
            OptLocalDataCloudSmith.setAdmobPre(mediumEcpmUnit.getInstanceId(), 0);
            OptLocalDataCloudSmith.setAdmobPre(lowEcpmUnit.getInstanceId(), 0);
            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 0, null);
            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, 1, null);
            hasPendingUpdate = true;
            // The failure is reported as event CS_INNER_ERROR only when an ad interface is
            // registered; getMessage may return null, and the Bundle stores that as given.
            if (AdConfigManager.getInstance().getAdInterface() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("errorMsg", e.getMessage());
                AdConfigManager.getInstance().getAdInterface().logEvent("CS_INNER_ERROR", bundle);
            }
        }
        return newAdList;
    }

    /**
     * 广告加载结束后，若为第一档或第二档则检查升降级
     */
    public static void notifyLoadResult(Context context, OptAdInfoInner ad, UUID requestId, boolean isSucceeded) {
        // Null ads are ignored; an ad that is neither stored tier is ignored too, so only tier
        // units collect load history.
        if (ad == null) {
            return;
        }
        long instanceId = ad.getInstanceId();
        int platformId = ad.getPlatformId();
        String placementId = ad.getPlacementId();
        AdLog.d(TAG + "notifyLoadResult instanceId : " + instanceId + " | isSucceeded : " + isSucceeded);
        // 查询第一档和第二档的情况是什么
        CloudSmithBean firstTierBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 0);
        CloudSmithBean secondTierBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 1);

        // The first tier is checked first, so if both tiers hold the same instance id only index 0
        // is updated.
        if (firstTierBean != null && firstTierBean.getTimestamp() == instanceId) {
            AdLog.d("algorithm", "[新CS][" + placementId + "] -----------------");
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第一档加载结束，检查升降级情况");
            handleLoadResult(context, isSucceeded, requestId, ad, firstTierBean, 0);
        } else if (secondTierBean != null && secondTierBean.getTimestamp() == instanceId) {
            AdLog.d("algorithm", "[新CS][" + placementId + "] -----------------");
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第二档加载结束，检查升降级情况");
            handleLoadResult(context, isSucceeded, requestId, ad, secondTierBean, 1);
        }
    }

    /**
     * Records the outcome on the bean, then moves the tier one step when the bean reports a high
     * or low score, or else saves the updated bean. The tier number in logs is 1-based: index 0
     * logs as tier 1.
     */
    private static void handleLoadResult(Context context, boolean isSucceeded, UUID requestId, OptAdInfoInner data, CloudSmithBean bean, int index) {
        if (bean == null || data == null) {
            return;
        }
        int id = index + 1;
        String placementId = data.getPlacementId();
        if (isSucceeded) {
            // 记录加载成功的情况
            bean.recordSuccess();
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + id + "档 请求成功，当前请求次数：" + bean.getCount() + " 最近4次成功率：" + bean.getScore());
        } else {
            // 记录加载失败的情况
            bean.recordFailure();
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + id + "档请求失败，当前请求次数：" + bean.getCount() + " 最近4次成功率：" + bean.getScore());
        }
        // 判断是否需要升降级
        if (bean.isHighScore()) {
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + id + "档 发生升级");
            upgradeLevel(requestId, data, index);
        } else if (bean.isLowScore()) {
            AdLog.d("algorithm", "[新CS][" + placementId + "] 第" + id + "档 发生降级");
            downgradeLevel(requestId, data, index);
        } else {
            // 保存
            OptLocalDataCloudSmith.setCloudSmithBean(data.getPlacementId(), data.getPlatformId(), index, bean);
        }
    }

    /**
     * Mirror of upgradeLevel one step down: the tier moves to the next lower candidate in weight
     * order. Example: candidates A, B, C with data = A gives pos 0, and the tier moves to B unless
     * the other tier holds B; with data = C, the last candidate, nothing changes.
     */
    private static void downgradeLevel(UUID requestId, OptAdInfoInner data, int index) {
        if (data == null) {
            return;
        }
        String placementId = data.getPlacementId();
        int platformId = data.getPlatformId();
        Context context = OptAdGlobalConfig.getInstance().getContext();
        ControllerData controllerData = OptAdConfigMgr.getInstance().getController(context, placementId);
        if (controllerData == null || controllerData.getGroups() == null || controllerData.getGroups().isEmpty()) {
            return;
        }
        List<OptAdInfoInner> adList = getAdsByPlatform(controllerData, platformId);
        if (adList.size() <= 3) {
            return;
        }
        adList = adList.subList(3, adList.size());
        sortByWeightEcpm(adList);
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表：" + WaterFallV3Util.describeList(adList));
        // 查找data位置
        int pos = -1;
        for (int i = 0; i < adList.size(); i++) {
            if (adList.get(i) != null) {
                if (adList.get(i).getInstanceId() == data.getInstanceId()) {
                    pos = i;
                    break;
                }
            }
        }
        if (pos == -1) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 待选择列表中未找到广告单元，清空数据，返回");
            OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, index, null);
            return;
        }
        // The last candidate has no lower step to move to.
        if (pos >= adList.size() - 1) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 是最后级，降无可降，返回");
            return;
        }
        OptAdInfoInner upgradeData = adList.get(pos + 1);
        if (upgradeData == null) {
            AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级为空，返回");
            return;
        }
        // Same occupancy rule as upgradeLevel: the tier does not step onto the unit the other tier
        // holds.
        if (index == 0) {
            CloudSmithBean occupyBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 1);
            if (occupyBean != null && upgradeData.getInstanceId() == occupyBean.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                return;
            }
        } else if (index == 1) {
            CloudSmithBean occupyBean = OptLocalDataCloudSmith.getCloudSmithBean(placementId, platformId, 0);
            if (occupyBean != null && upgradeData.getInstanceId() == occupyBean.getTimestamp()) {
                AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 下一级被占，返回");
                return;
            }
        }
        // Unlike upgradeLevel, this bean is not marked enabled here, and no cascade to the other
        // tier follows.
        CloudSmithBean bean = new CloudSmithBean();
        AdLog.d("algorithm", "[新CS][升降级][" + placementId + "] 降到下一级：" + upgradeData.getInstanceId());
        bean.setTimestamp(placementId, platformId, upgradeData.getInstanceId());
        OptLocalDataCloudSmith.setCloudSmithBean(placementId, platformId, index, bean);
        // Event type 2 marks a downgrade; upgradeData here names the lower unit the tier moved to.
        AdEventUtil.reportAdRequestUpgrade(controllerData.getStrategyId(), controllerData.getCountry(), placementId, data, requestId, upgradeData, 2);
        hasPendingUpdate = true;
    }
}
