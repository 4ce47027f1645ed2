/*
 * A lazily created singleton that runs client-side (C2S) bidding for a batch of instances on
 * WorkExecutor and returns the results through BidC2SCallBack.
 */
package com.jalvator.ads.bid;

import android.content.Context;
import android.util.LongSparseArray;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.admanager.WorkExecutor;

import java.util.List;

public class BidC2SManager {
    private volatile static BidC2SManager instance;

    /**
     * Uses double-checked locking; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static BidC2SManager getInstance() {
        if (instance == null) {
            synchronized (BidC2SManager.class) {
                if (instance == null) {
                    instance = new BidC2SManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty input calls back at once with null. callBack is used without a null check, so
     * it must not be null.
     */
    public void bidC2S(Context context, String placementId, List<OptAdInfoInner> instances, final BidC2SCallBack callBack) {
        if (instances == null || instances.isEmpty()) {
            callBack.onResult(null);
            return;
        }
        WorkExecutor.execute(new BidC2SRunnable(context, placementId, instances, callBack));
    }

    public interface BidC2SCallBack {
        void onResult(LongSparseArray<BidInfo> results);
    }
}
