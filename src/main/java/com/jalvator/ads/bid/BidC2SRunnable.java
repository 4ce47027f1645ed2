/*
 * Runs one round of client-side bidding. For each bid type 2 instance whose platform adapter
 * supplies a BaseBidConfig, it waits for platform init, requests a bid and sets a 10-second
 * timeout on the main looper. Every success, failure or timeout records the instance id in
 * completed, under a lock on finished. When completed holds totalBidders ids, finish hands
 * bidResults to the callback once. With no usable bidders, the callback gets null straight away on
 * the executor thread.
 */
package com.jalvator.ads.bid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.ad.ActualAdAdapterControl;
import com.jalvator.ads.optActualAd.ad.BaseActualAdAdapter;
import com.jalvator.ads.optActualAd.ad.BaseBidConfig;
import com.jalvator.ads.optActualAd.ad.C2SBidCallback;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BidC2SRunnable implements Runnable {
    final String placementId;
    /**
     * Holds successful bids only, keyed by instance id; failed or timed-out instances have no
     * entry.
     */
    private final LongSparseArray<BidInfo> bidResults = new LongSparseArray<>();
    /**
     * Maps instance id to outcome, true for a bid and false for a failure. Completion depends on
     * its size, not its values.
     */
    private final ConcurrentHashMap<Long, Boolean> completed = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, BidTimeout> timeouts = new ConcurrentHashMap<>();
    private final List<OptAdInfoInner> instances;
    final BidC2SManager.BidC2SCallBack callBack;
    /**
     * Set in run before any init listener is added, so allCompleted compares against the final
     * count.
     */
    private int totalBidders = 0;
    /**
     * Flips to true once, in finish. It is also the monitor that makes success and failure
     * handling run one at a time.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Timeouts are posted to the main looper, so a failure caused by a timeout runs on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BidC2SRunnable(Context context, String placementId, List<OptAdInfoInner> instances, BidC2SManager.BidC2SCallBack callBack) {
        this.placementId = placementId;
        this.instances = instances;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        if (instances == null || instances.isEmpty()) {
            // notify fail
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }

        Map<OptAdInfoInner, BaseBidConfig> bidConfigMap = new HashMap<>();
        for (OptAdInfoInner instance : instances) {
            if (instance.getBidType() == 2) {
                BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(instance.getPlatformId());
                if (adapter != null) {
                    BaseBidConfig bidConfig = adapter.getBidConfig();
                    if (bidConfig != null) {
                        bidConfigMap.put(instance, bidConfig);
                    }
                }
            }
        }
        totalBidders = bidConfigMap.size();
        if (totalBidders == 0) {
            if (callBack != null) {
                callBack.onResult(null);
            }
            return;
        }
        for (Map.Entry<OptAdInfoInner, BaseBidConfig> entry : bidConfigMap.entrySet()) {
            final OptAdInfoInner instance = entry.getKey();
            final BaseBidConfig config = entry.getValue();
            IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(instance.getPlatformId());
            // The bid request and its timeout start only when the platform reports init success.
            // An init failure counts as a failed bid straight away.
            platform.addInitListener(new IPlatformInitListener() {
                @Override
                public void onPlatformInitFailed(int platformId, @NonNull InitError error) {
                    BidC2SRunnable.this.onBidFailed(instance, "C2S Bid Failed: platform init failed " + error);
                }

                @Override
                public void onPlatformInitSuccess(int platformId) {
                    config.requestBid(OptAdGlobalConfig.getInstance().getContext(), placementId, instance, new C2SBidCallback() {
                        @Override
                        public void onBidSuccess(BidInfo bidInfo) {
                            BidC2SRunnable.this.onBidSuccess(instance, bidInfo);
                        }

                        @Override
                        public void onBidFail(String error) {
                            BidC2SRunnable.this.onBidFailed(instance, error);
                        }
                    });
                    startTimeout(instance);
                }
            });
        }
    }

    /**
     * Example: with 3 bidders, two successes and one timeout bring completed to size 3 and trigger
     * finish.
     */
    private boolean allCompleted() {
        return totalBidders == completed.size();
    }

    /**
     * Removing the pending runnable stops a late timeout from recording a failure for an instance
     * that already answered.
     */
    private void cancelTimeout(OptAdInfoInner instance) {
        BidTimeout timeout = timeouts.get(instance.getInstanceId());
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeouts.remove(instance.getInstanceId());
        }
    }

    /**
     * A bid that arrives after finish is told it lost, with reason TIMEOUT and a null winner,
     * because the results have already been delivered.
     */
    private void onBidSuccess(OptAdInfoInner instance, BidInfo bidInfo) {


        synchronized (finished) {
            // 已结束后才返回的出价，通知竞败
            if (finished.get()) {
                if (bidInfo.getNotify() != null)
                    bidInfo.getNotify().onBidLose(instance, null, BidLoseReason.TIMEOUT);
            }
            completed.put(instance.getInstanceId(), true);
            bidResults.put(instance.getInstanceId(), bidInfo);

            cancelTimeout(instance);

            if (allCompleted()) {
                finish();
            }
        }



    }


    /**
     * Handles init failures, bid errors and timeouts alike. It logs the reason and counts the
     * instance as completed with no result.
     */
    private void onBidFailed(OptAdInfoInner instance, String error) {
        synchronized (finished) {

            String msg = "bidFailed | placementId : " + placementId + " | InstanceId : "
                    + instance.getInstanceId() + " | AdId : " + instance.getAdId() + " | error : " + error;
            AdLog.d(msg);
            completed.put(instance.getInstanceId(), false);
            cancelTimeout(instance);
            if (allCompleted()) {
                finish();
            }

        }



    }

    /**
     * compareAndSet makes the callback fire at most once even if completion is reached again. The
     * callback runs while the caller still holds the lock on finished.
     */
    private void finish() {
        if (finished.compareAndSet(false, true)) {

            if (callBack != null) {
                callBack.onResult(bidResults);
            }
        }
    }

    /**
     * Keeps one BidTimeout per instance id, so cancelTimeout can find and remove the exact
     * runnable that was posted.
     */
    final void startTimeout(OptAdInfoInner instance) {
        BidTimeout timeout = timeouts.get(instance.getInstanceId());
        if (timeout == null) {
            timeout = new BidTimeout(instance);
            timeouts.put(instance.getInstanceId(), timeout);
        }
        handler.postDelayed(timeout, 10000L);
    }

    /**
     * A delayed task that marks its instance as failed with a timeout message if no answer has
     * come when it runs.
     */
    private class BidTimeout implements Runnable {
        private final OptAdInfoInner instance;

        BidTimeout(OptAdInfoInner instance) {
            this.instance = instance;
        }

        @Override
        public void run() {
            onBidFailed(instance, "C2S Bid Failed: timeout");
        }
    }
}
