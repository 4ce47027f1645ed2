/*
 * Runs a platform's initialization one run at a time and delivers the result to every waiting
 * listener. addInitListener answers at once after success. Otherwise it queues the listener and
 * starts the subclass's doInit only on the move into INITIALIZING, so concurrent callers share one
 * run, and a FAILED status lets the next call retry. The result comes back through a wrapper
 * listener that sets the status, drains the queue and reports an init event.
 */
package com.jalvator.ads.optActualAd.impl;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.listener.IPlatformInitListener;
import com.jalvator.ads.ad.listener.InitError;
import com.jalvator.ads.ad.statistics.AdEventUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AbstractAdPlatform implements IAdPlatform {

    /**
     * Volatile so isInitialized can read it without the lock; every write to it happens under the
     * object's lock.
     */
    protected volatile InitStatus status = InitStatus.NONE;
    protected final ConcurrentLinkedQueue<IPlatformInitListener> initListeners = new ConcurrentLinkedQueue<>();

    @Override
    public boolean isInitialized() {
        return status == InitStatus.SUCCEED;
    }

    @Override
    public void addInitListener(IPlatformInitListener listener) {
        synchronized (this) {
            if (isInitialized()) {
                if (listener != null) {
                    listener.onPlatformInitSuccess(getPlatformId());
                }
                return;
            }

            if (listener != null) {
                initListeners.add(listener);
            }

            if (status == InitStatus.INITIALIZING) {
                return;
            }

            status = InitStatus.INITIALIZING;
        }
        // doInit runs outside the lock, so other callers meanwhile see INITIALIZING and only queue
        // their listener; a synchronous callback still works because the lock is reentrant.
        try {
            doInit(new IPlatformInitListener() {
                @Override
                public void onPlatformInitSuccess(int id) {
                    notifyInitResult(true, null);
                    AdEventUtil.reportAdInit(id, true);
                }

                @Override
                public void onPlatformInitFailed(int id, @NonNull InitError error) {
                    notifyInitResult(false, error);
                    AdEventUtil.reportAdInit(id, false);
                }
            });
        } catch (Throwable e) {
            // A throw from doInit counts as a failure: waiting listeners get an error carrying the
            // exception message.
            e.printStackTrace();
            AdEventUtil.reportAdInit(getPlatformId(), false);
            notifyInitResult(false, InitError.fromMessage(getPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    private synchronized void notifyInitResult(boolean success, InitError error) {
        if (success) {
            status = InitStatus.SUCCEED;
        } else {
            status = InitStatus.FAILED;
        }
        // Listeners never receive a null error.
        if (error == null) {
            error = InitError.fromMessage("");
        }

        IPlatformInitListener listener = null;
        while (true) {
            listener = initListeners.poll();
            if (listener == null) {
                return;
            }
            // Listeners run while the lock is held, and each is removed from the queue as it is
            // called, so none is notified twice by one result.
            if (success) {
                listener.onPlatformInitSuccess(getPlatformId());
            } else {
                listener.onPlatformInitFailed(getPlatformId(), error);
            }
        }
    }

    protected abstract void doInit(@NonNull IPlatformInitListener initListener);

    public enum InitStatus {
        NONE, INITIALIZING, SUCCEED, FAILED
    }
}
