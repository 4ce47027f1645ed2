/*
 * Starts a bidding round. It splits instances into server-side (bid type 1) and client-side (bid
 * type 2) groups and feeds each group's result into the given BidCallBack; other types take no
 * part.
 */
package com.jalvator.ads.bid;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.ArrayList;
import java.util.List;

public class BidHelper {

    public static void startBidding(final String placementId, final List<OptAdInfoInner> instances, final BidCallBack callBack) {
        // A null callback ends the call without any bidding.
        if (callBack == null) {
            return;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        List<OptAdInfoInner> s2sInstances = new ArrayList<>();
        List<OptAdInfoInner> c2sInstances = new ArrayList<>();
        for (OptAdInfoInner instance : instances) {
            if (instance.getBidType() == 1) {
                s2sInstances.add(instance);
            } else if (instance.getBidType() == 2) {
                c2sInstances.add(instance);
            }
        }

        if (s2sInstances.isEmpty() && c2sInstances.isEmpty()) {
            // 无需竞价
            callBack.onComplete(new LongSparseArray<BidInfo>());
            return;
        }

        // The flags are set before either request starts, so BidCallBack waits for both sides even
        // if one answers at once.
        callBack.setHasS2s(!s2sInstances.isEmpty());
        callBack.setHasC2s(!c2sInstances.isEmpty());
        if (!s2sInstances.isEmpty()) {
            BidS2SManager.getInstance().requestBid(context, placementId, s2sInstances, new BidS2SManager.BidS2SCallBack() {
                @Override
                public void onResult(LongSparseArray<BidInfo> results) {
                    callBack.onS2SComplete(results);
                }
            });
        }

        if (!c2sInstances.isEmpty()) {

            BidC2SManager.getInstance().bidC2S(context, placementId, c2sInstances, new BidC2SManager.BidC2SCallBack() {
                @Override
                public void onResult(LongSparseArray<BidInfo> results) {
                    callBack.onC2SComplete(results);
                }
            });

        }
    }
}
