/*
 * Connects the ad waterfall to its limit and bidding helpers. runCloudSmith gets a placement's
 * filtered list from CloudSmithV2Util and reports the in, final and removed lists. runDirectBid
 * drops limited ads, runs bidding, and places bid ads among the waterfall ads by weightEcpm. The
 * show and load hooks feed counters in the limit utilities, including the show history that
 * ShowFrequencyLimitsUtil checks. deleteUnusedKeys deletes stored keys that the helper collectors
 * report as stale for the current config.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.common.ADSharedPrefV2;
import com.jalvator.ads.ad.common.UIUtil;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GroupData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.config.AdConfigBean;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidCallBack;
import com.jalvator.ads.bid.BidHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WaterFallV2Util {

    private static final String tag = WaterFallV2Util.class.getSimpleName();

    /**
     * Package-private accessor so the anonymous bid callback logs with the same tag.
     */
    static String getTag() {
        return tag;
    }

    public static void runCloudSmith(Context context,
                                     ControllerData controller,
                                     WaterFallCallBack callBack) {
        AdLog.d(tag + "===============start===========================");
        // A null controller still completes the callback, with an immutable empty list.
        if (controller == null) {
            if (callBack != null) {
                callBack.onComplete(Collections.<OptAdInfoInner>emptyList());
            }
            return;
        }

        StringBuilder sb = new StringBuilder();

        // sb collects text about ads that doCloudSmith removed, which is later reported as
        // remove_list.
        List<OptAdInfoInner> detail = CloudSmithV2Util.doCloudSmith(context, controller, sb);

        String returnDetail = describeAdList(detail);
        AdLog.d(tag + "  doCloudSmith 返回的完整结果 : " + returnDetail);

        AdLog.d(tag + "===============end===========================");

        String removeList = "";
        // Drops the final character of sb; an empty builder leaves remove_list empty.
        if (sb.length() > 0) {
            removeList = sb.substring(0, sb.length() - 1);
        }

        // Reporting runs only when an ad interface is set, and any failure is printed and
        // swallowed, so the callback still receives detail.
        try {
            if (AdConfigManager.getInstance().getAdInterface() != null) {
                AdEventUtil.reportAdWaterfall(context, "placementId=" + controller.getPlacementId()
                        + ";in_list=" + describeAdList(CloudSmithV2Util.getAllAds(controller))
                        + ";final_list=" + returnDetail + ";remove_list=" + removeList);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (callBack != null) {
            callBack.onComplete(detail);
        }
    }

    /**
     * @param context    context
     * @param controller 广告位配置
     * @param adList     参与竞价的广告
     * @param callBack   竞价完成后返回
     */
    public static void runDirectBid(final Context context,
                                    final ControllerData controller,
                                    final List<OptAdInfoInner> adList,
                                    final WaterFallCallBack callBack) {
        StringBuilder sb = new StringBuilder();
        // Works on the caller's list in place: limited ads are removed through the iterator, and
        // the same list object is reordered later and passed to the callback.
        Iterator<OptAdInfoInner> iterator = adList.iterator();
        while (iterator.hasNext()) {
            OptAdInfoInner inner = iterator.next();
            final boolean limited = CloudSmithV2Util.isLimited(context, controller.getPlacementId(), inner, sb);
            if (limited) {
                iterator.remove();
            }
            // 平台10未初始化时，不发起竞价，标记为 not init
            if (inner.getPlatformId() == 10) {
                IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(10);
                if (adPlatform != null && !adPlatform.isInitialized()) {
                    inner.setBidInfo(new BidInfo(0.0001, "USD", "not init", null));
                } else if (inner.getBidInfo() != null && inner.getBidInfo().getReason() != null && inner.getBidInfo().getReason().equals("not init")) {
                    inner.setBidInfo(null);
                }
            }
        }
        // Reordering and the callback happen inside BidCallBack, so callBack fires only when
        // BidHelper reports completion.
        BidHelper.startBidding(controller.getPlacementId(), adList, new BidCallBack() {
            @Override
            public void onComplete(LongSparseArray<BidInfo> bidINfos) {
                AdLog.d(getTag() + " onBidComplete");
                List<OptAdInfoInner> bidAds = new ArrayList<>();
                List<OptAdInfoInner> noBidAds = new ArrayList<>();
                try {
                    for (OptAdInfoInner adInfo : adList) {
                        // Only ads with a nonzero bid type are moved. Those with a returned bid or
                        // a "not init" marker go to bidAds; the rest go to noBidAds and do not
                        // reach the result.
                        if (adInfo.getBidType() != 0) {
                            if (bidINfos.get(adInfo.getInstanceId()) != null) {
                                adInfo.setBidInfo(bidINfos.get(adInfo.getInstanceId()));
                                bidAds.add(adInfo);
                            } else {
                                // 标记为 not init 的广告也按竞价广告排序
                                if (adInfo.getBidInfo() != null
                                        && adInfo.getBidInfo().getReason() != null
                                        && adInfo.getBidInfo().getReason().equals("not init")) {
                                    bidAds.add(adInfo);
                                } else {
                                    noBidAds.add(adInfo);
                                }
                            }
                        }
                    }

                    // After both removals, adList holds only bid-type-0 ads, in their original
                    // order.
                    adList.removeAll(bidAds);
                    adList.removeAll(noBidAds);

                    // Inserts each bid ad, in the order met, before the first remaining ad with a
                    // strictly lower weightEcpm, or at the end. With remaining ecpms [5,3], a bid
                    // of 4 lands at index 1, giving [5,4,3]; a bid of 3 goes after the existing 3.
                    // The result is ranked only if those ads were already in descending order.
                    int size = bidAds.size();
                    for (int i = 0; i < size; i++) {
                        OptAdInfoInner remove = bidAds.remove(0);
                        int add = adList.size();
                        for (int j = 0; j < adList.size(); j++) {
                            if (remove.getWeightEcpm() > adList.get(j).getWeightEcpm()) {
                                add = j;
                                break;
                            }
                        }
                        adList.add(add, remove);
                    }
                    if (AdLog.isShowDLog()) {
                        AdLog.d(getTag() + "  DirectBid后返回的结果 : " + describeAdList(adList));
                    }
                } catch (Exception e) {
                    // On an exception, adList is still passed on as it stands, possibly partway
                    // through reordering.
                    e.printStackTrace();
                }
                if (callBack != null) {
                    callBack.onComplete(adList);
                }
            }
        });
    }

    public static void deleteUnusedKeys(Context context, AdConfigBean adConfigBean) {
        // Gathers every configured instance id, repeats included, from all groups of all
        // controllers; a null bean or map leaves the list empty.
        List<Long> instanceIds = new ArrayList<>();
        if (adConfigBean != null) {
            Map<String, ControllerData> map = adConfigBean.getControllerDataMap();
            if (map != null) {
                Collection<ControllerData> values = map.values();
                for (ControllerData controllerData : values) {
                    List<GroupData> group = controllerData.getGroups();
                    if (group != null && !group.isEmpty()) {
                        for (GroupData groupData : group) {
                            List<OptAdInfoInner> ads = groupData.getAdList();
                            if (ads != null && !ads.isEmpty()) {
                                for (OptAdInfoInner adInfo : ads) {
                                    instanceIds.add(adInfo.getInstanceId());
                                }
                            }
                        }
                    }
                }
            }

        }
        List<String> unusedKeys = new ArrayList<>();
        Set<String> allKeys = ADSharedPrefV2.getPreferences(context).getAll().keySet();
        // Each stored key goes through four collectors that only add names to unusedKeys; deletion
        // happens afterwards, outside the loop over the key set.
        for (String key : allKeys) {
            CloudSmithV2Util.collectUnusedKeys(adConfigBean, key, unusedKeys);
            InstanceRequestLimitsUtil.collectUnusedRequestKeys(instanceIds, key, unusedKeys);
            InstanceLoadFailLimitsUtil.collectUnusedLoadFailKeys(instanceIds, key, unusedKeys);
            ShowFrequencyLimitsUtil.collectStaleLimitKeys(instanceIds, key, unusedKeys);
        }
        if (!unusedKeys.isEmpty()) {
            AdLog.d(tag + "delUnusedInstanceRequestInfo 删除无用key size : " + unusedKeys.size());
            for (String key : unusedKeys) {
                ADSharedPrefV2.removeKey(context, key);
            }
        }
    }

    /**
     * Calls InstanceRequestLimitsUtil.notifyLoadStart for the ad; a failure is reported as
     * exception -5004, and a failure of that report is only printed.
     */
    public static void recordRequestError(String placementId, OptAdInfoInner adInfo) {
        if (adInfo == null) {
            return;
        }
        try {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            InstanceRequestLimitsUtil.notifyLoadStart(context, placementId, adInfo);
        } catch (Throwable e) {
            try {
                AdEventUtil.reportAdException(-5004, e, placementId, adInfo.getAdType(),
                        adInfo.getInstanceId(), adInfo.getPlatformId(), null);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * @param instanceId instanceId
     */
    public static void onAdShowSuccess(long instanceId, int adPlatformId, int adType, UUID uuid) {
        try {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            CloudSmithV2Util.notifyLoadResult(context, instanceId,
                    uuid, true);
            //平台消耗上限的计数逻辑
            AdnConsumptionUtil.recordShow(context, adPlatformId, adType, instanceId);
            //失败熔断的计数逻辑
            InstanceLoadFailLimitsUtil.recordLoadFail(context, instanceId, 0);
        } catch (Throwable e) {
            AdEventUtil.reportAdException(-5005,
                    e, "", adType, instanceId, adPlatformId, null);

        }

    }

    /**
     * Records a failed result only while the network is available, so failures while offline are
     * not counted; errors go out as -5006.
     */
    public static void onAdShowFail(long instanceId, UUID uuid) {
        try {
            if (UIUtil.isNetworkAvailable()) {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                CloudSmithV2Util.notifyLoadResult(context, instanceId,
                        uuid, false);
                //失败熔断的计数逻辑
                InstanceLoadFailLimitsUtil.recordLoadFail(context, instanceId, 1);
            }
        } catch (Throwable e) {
            AdEventUtil.reportAdException(-5006,
                    e, "", 0, instanceId, 0, null);
        }
    }

    /**
     * Adds the show to ShowFrequencyLimitsUtil's history, which isShowLimited reads before later
     * shows; errors are reported as -5007 with instance id 0.
     */
    public static void onAdShown(int adPlatformId, int adType, long instanceId, OptAdInfoInner adInfo) {
        try {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            AdnConsumptionUtil.recordLoadSuccess(context, adPlatformId, adType, instanceId);
            ShowFrequencyLimitsUtil.getInstance().recordShow(adInfo);
        } catch (Throwable e) {
            AdEventUtil.reportAdException(-5007,
                    e, "", adType, 0L, adPlatformId, null);
        }
    }

    /**
     * Joins ads as instanceId:weightEcpm pairs separated by commas and drops the last comma, so
     * ads 7 and 9 give the form "7:e1,9:e2"; null or empty input gives "".
     */
    public static String describeAdList(List<OptAdInfoInner> detail) {
        if (detail == null || detail.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (OptAdInfoInner adInfo : detail) {
            sb.append(adInfo.getInstanceId())
                    .append(":")
                    .append(adInfo.getWeightEcpm())
                    .append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Receives the result list from runCloudSmith or runDirectBid.
     */
    public static interface WaterFallCallBack {
        public void onComplete(List<OptAdInfoInner> detail);
    }

}
