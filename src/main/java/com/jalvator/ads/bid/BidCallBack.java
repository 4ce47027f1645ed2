/*
 * Joins the S2S and C2S halves of a bidding round. Each half merges its results into one shared
 * array, and onComplete fires once, after every half flagged as started has reported.
 */
package com.jalvator.ads.bid;

import android.util.LongSparseArray;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BidCallBack {
    private final String tag = BidCallBack.class.getSimpleName();
    /**
     * BidHelper sets these flags before bids start. A side that is not flagged counts as done, so
     * setting a flag late could let the first side to report end the round early.
     */
    private final AtomicBoolean hasS2s = new AtomicBoolean(false);
    private final AtomicBoolean hasC2s = new AtomicBoolean(false);
    private final AtomicBoolean s2sDone = new AtomicBoolean(false);
    private final AtomicBoolean c2sDone = new AtomicBoolean(false);
    private final LongSparseArray<BidInfo> results = new LongSparseArray<>();
    private final AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Returns true when neither flag is set.
     */
    private synchronized boolean isAllDone() {
        boolean allDone = true;
        if (hasS2s.get()) {
            allDone = s2sDone.get();
        }
        if (hasC2s.get()) {
            allDone = allDone && c2sDone.get();
        }
        return allDone;
    }

    public abstract void onComplete(final LongSparseArray<BidInfo> results);

    /**
     * Null or empty results still mark the C2S side as done. An instance id already stored from
     * S2S is overwritten by the C2S value.
     */
    public void onC2SComplete(final LongSparseArray<BidInfo> results) {
        AdLog.d(tag + " onC2SComplete");
        if (results != null && results.size() > 0) {
            synchronized (this.results) {
                for (int i = 0; i < results.size(); i++) {
                    this.results.put(results.keyAt(i), results.valueAt(i));
                }
            }
        }
        c2sDone.set(true);
        // Both sides can see isAllDone as true at nearly the same moment; compareAndSet limits
        // onComplete to a single call.
        if (isAllDone() && completed.compareAndSet(false, true)) {
            onComplete(this.results);
        }
    }

    public void onS2SComplete(final LongSparseArray<BidInfo> results) {
        AdLog.d(tag + " onS2SComplete");
        if (results != null && results.size() > 0) {
            synchronized (this.results) {
                for (int i = 0; i < results.size(); i++) {
                    this.results.put(results.keyAt(i), results.valueAt(i));
                }
            }
        }
        s2sDone.set(true);
        if (isAllDone() && completed.compareAndSet(false, true)) {
            onComplete(this.results);
        }
    }

    public void setHasC2s(boolean hasC2s) {
        this.hasC2s.set(hasC2s);
    }

    public void setHasS2s(boolean hasS2s) {
        this.hasS2s.set(hasS2s);
    }
}
