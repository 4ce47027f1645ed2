/*
 * Builds and orders the ad instance waterfall for a placement, and records load, failure and show
 * outcomes for each instance. requestWaterfall gets the candidate list from CloudSmithV3Util.
 * bidAndSortInstances removes limited instances, runs S2S and C2S bidding through BidHelper, and
 * inserts the instances that bid back into the remaining list by descending weighted eCPM. Both
 * methods report through WaterFallCallBack, which can run on whichever thread finishes the work.
 * The recordRequest, onLoadSuccess, onLoadFailure and onAdShown hooks update the limit and
 * consumption trackers, and catch any Throwable from them and report it through AdEventUtil with a
 * negative code of their own.
 */
package com.jalvator.ads.admanager.wf;

import android.content.Context;
import android.os.Bundle;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.common.UIUtil;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidCallBack;
import com.jalvator.ads.bid.BidHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class WaterFallV3Util {
    private static final String TAG = WaterFallV3Util.class.getSimpleName();

    static String getTag() {
        return TAG;
    }

    /**
     * The callback runs on the caller's thread. A null controllerData gives
     * Collections.emptyList(), which cannot be modified. An exception from CloudSmith gives an
     * empty ArrayList instead, plus a CS_ERROR event with the exception message when an ad
     * interface is registered.
     */
    public static void requestWaterfall(Context context, final ControllerData controllerData, final WaterFallCallBack callBack) {
        AdLog.d(TAG + "===============start===========================");
        if (controllerData == null) {
            if (callBack != null) {
                callBack.onResult(Collections.<OptAdInfoInner>emptyList());
            }
            return;
        }

        StringBuilder desc = new StringBuilder();

        List<OptAdInfoInner> list;
        try {
            list = CloudSmithV3Util.doCloudSmith(context, controllerData, desc);
            AdLog.d(TAG + "===============doCloudSmith end===========================");
        } catch (Exception e) {
            list = new ArrayList<>();
            if (AdConfigManager.getInstance().getAdInterface() != null) {
                Bundle bd = new Bundle();
                bd.putString("errorMsg", e.getMessage());
                AdConfigManager.getInstance().getAdInterface().logEvent("CS_ERROR", bd);
            }
        }

        if (callBack != null) {
            callBack.onResult(list);
        }
    }

    /**
     * instances is changed in place, and the same list object is handed to the callback, so the
     * caller's original contents are not kept. The callback fires from BidHelper, so after a C2S
     * timeout it can run on the main thread.
     */
    public static void bidAndSortInstances(Context context, ControllerData controllerData, final List<OptAdInfoInner> instances, final WaterFallCallBack callBack) {
        StringBuilder desc = new StringBuilder();
        Iterator<OptAdInfoInner> iterator = instances.iterator();
        while (iterator.hasNext()) {
            OptAdInfoInner next = iterator.next();
            // An instance that isLimited reports is removed from the list here, so it takes no
            // part in bidding.
            if (CloudSmithV2Util.isLimited(context, controllerData.getPlacementId(), next, desc)) {
                iterator.remove();
            }
            // C2S不能实例化的平台，不竞价，直接兜底
            if (next.getPlatformId() == 10) {
                // If platform 10 is not initialized, the instance gets a placeholder BidInfo of
                // 0.0001 USD with reason "not init", so the sort below keeps it among the bidders
                // instead of dropping it. Once the platform is initialized, that placeholder is
                // cleared so a real bid can take its place.
                IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(10);
                if (platform != null && !platform.isInitialized()) {
                    next.setBidInfo(new BidInfo(0.0001d, "USD", "not init", null));

                } else {
                    if (next.getBidInfo() != null) {
                        if (next.getBidInfo().getReason() != null && next.getBidInfo().getReason().equals("not init")) {
                            next.setBidInfo(null);
                        }
                    }

                }
            }

        }
        // BidHelper calls onComplete once every S2S and C2S side it started has reported. When
        // nothing needs bidding, it calls onComplete at once with an empty array.
        BidHelper.startBidding(controllerData.getPlacementId(), instances, new BidCallBack() {
                    @Override
                    public void onComplete(LongSparseArray<BidInfo> results) {
                        AdLog.d(TAG + " onBidComplete");
                        List<OptAdInfoInner> needSort = new ArrayList<>();
                        List<OptAdInfoInner> notSort = new ArrayList<>();
                        try {
                            // 填充bid信息
                            for (OptAdInfoInner instance : instances) {
                                // BidHelper bids only on types 1 and 2, so type 0 entries stay in
                                // instances and form the base list that bidders are inserted into.
                                if (instance.getBidType() == 0) {
                                    continue;
                                }
                                // An instance with a bid result takes that result. One still
                                // holding the "not init" placeholder is also kept for sorting. Any
                                // other bidder, one that lost or timed out, goes to notSort.
                                if (results.get(instance.getInstanceId()) != null) {
                                    instance.setBidInfo(results.get(instance.getInstanceId()));
                                    needSort.add(instance);
                                } else if (instance.getBidInfo() != null && instance.getBidInfo().getReason() != null && instance.getBidInfo().getReason().equals("not init")) {
                                    needSort.add(instance);
                                } else {
                                    notSort.add(instance); // 填充竞败队列
                                }

                            }

                            // Removing both groups leaves only the non-bidding instances, in their
                            // original order. notSort instances are never added back, so they are
                            // missing from the list passed to the callback.
                            instances.removeAll(needSort);
                            instances.removeAll(notSort);

                            // 排序
                            int needSize = needSort.size();
                            // This is an insertion sort by weighted eCPM, highest first. Each
                            // bidder goes before the first entry with a strictly lower value.
                            // Example: with [A:5, B:3], X:4 stops at j=1 and gives [A, X, B]. X:3
                            // finds no lower value and is appended at the end.
                            for (int i = 0; i < needSize; i++) {
                                // remove(0) takes bidders in the order they were collected.
                                // Because the test is strict, a later bidder with an equal eCPM
                                // lands after the earlier one: X1:4 then X2:4 into [A:5, B:3]
                                // gives [A, X1, X2, B].
                                OptAdInfoInner remove = needSort.remove(0);
                                int insert = instances.size();
                                for (int j = 0; j < instances.size(); j++) {
                                    if (remove.getWeightEcpm() > instances.get(j).getWeightEcpm()) {
                                        insert = j;
                                        break;
                                    }
                                }
                                instances.add(insert, remove);
                            }

                            if (AdLog.isShowDLog()) {
                                AdLog.d(getTag() + "  DirectBid后返回的结果 : " + describeList(instances));
                            }
                        } catch (Exception ignored) {

                        }
                        if (callBack != null) {
                            callBack.onResult(instances);
                        }


                    }

                }
        );
    }

    /**
     * Receives the final instance list. Implementations cannot assume which thread calls them.
     */
    public interface WaterFallCallBack {
        void onResult(List<OptAdInfoInner> instanceList);
    }

    /**
     * Marks a load start in the request-limit tracker. A null mAdInfo is ignored. Tracker failures
     * are reported with code -5004, and if that report throws too, the stack trace is printed.
     */
    public static void recordRequest(String placementId, OptAdInfoInner mAdInfo) {
        if (mAdInfo == null) {
            return;
        }
        try {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            // 更新请求
            InstanceRequestLimitsUtil.notifyLoadStart(context, placementId, mAdInfo);
        } catch (Throwable e) {
            try {
                AdEventUtil.reportAdException(-5004, e, placementId, mAdInfo.getAdType(), mAdInfo.getInstanceId(), mAdInfo.getPlatformId(), null);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * The locals start at 0 and are filled before any tracker call, so an exception report carries
     * whatever ids were read. A null mAdInfo throws on the first getter and is reported with all
     * zeros.
     */
    public static void onLoadSuccess(OptAdInfoInner mAdInfo, UUID uuid) {
        long instance_id = 0;
        int adType = 0;
        int adnId = 0;
        try {
            instance_id = mAdInfo.getInstanceId();
            adnId = mAdInfo.getPlatformId();
            adType = mAdInfo.getAdType();
            Context context = OptAdGlobalConfig.getInstance().getContext();
            // 更新成功
            CloudSmithV3Util.notifyLoadResult(context, mAdInfo, uuid, true);
            // 更新aDN消耗 剩余量
            AdnConsumptionUtil.recordShow(context, adnId, adType, instance_id);
            // 重置失败信息
            InstanceLoadFailLimitsUtil.recordLoadFail(context, instance_id, 0);
        } catch (Throwable e) {
            AdEventUtil.reportAdException(-5005, e, "", adType, instance_id, adnId, null);
        }

    }

    /**
     * A failure is counted only when UIUtil.isNetworkAvailable() returns true; otherwise nothing is
     * recorded.
     */
    public static void onLoadFailure(OptAdInfoInner mAdInfo, UUID uuid) {
        long instance_id = 0;
        try {
            instance_id = mAdInfo.getInstanceId();
            if (UIUtil.isNetworkAvailable()) {
                Context context = OptAdGlobalConfig.getInstance().getContext();
                // 更新失败
                CloudSmithV3Util.notifyLoadResult(context, mAdInfo, uuid, false);
                // 失败信息 +1
                InstanceLoadFailLimitsUtil.recordLoadFail(context, instance_id, 1);
            }

        } catch (Throwable e) {
            // Only the instance id is read before the trackers run, so ad type and platform are
            // reported as 0.
            AdEventUtil.reportAdException(-5006, e, "", 0, instance_id, 0, null);
        }

    }

    /**
     * Calls AdnConsumptionUtil.recordLoadSuccess and the show-frequency counter. Failures are
     * reported with code -5007 and an instance id of 0.
     */
    public static void onAdShown(OptAdInfoInner mAdInfo) {
        int adType = 0;
        int adnId = 0;
        try {
            adType = mAdInfo.getAdType();
            adnId = mAdInfo.getPlatformId();
            Context context = OptAdGlobalConfig.getInstance().getContext();
            // 更新消耗
            AdnConsumptionUtil.recordLoadSuccess(context, adnId, adType, mAdInfo.getInstanceId());
            // 增加频控信息
            ShowFrequencyLimitsUtil.getInstance().recordShow(mAdInfo);
        } catch (Throwable e) {
            AdEventUtil.reportAdException(-5007, e, "", adType, 0, adnId, null);
        }
    }


    /**
     * Formats the list as id:weightEcpm pairs joined by commas, for debug logs. Example: ids 7 and
     * 9 with values 1.5 and 0.8 give "7:1.5,9:0.8". The early return matters because substring(0,
     * length - 1) would throw on an empty builder.
     */
    public static String describeList(List<OptAdInfoInner> instances) {
        if (instances == null || instances.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (OptAdInfoInner instance : instances) {
            stringBuilder.append(instance.getInstanceId()).append(":")
                    .append(instance.getWeightEcpm()).append(",");
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

}
