/*
 * Forwards an ad adapter's events to one IAdsAction supplied at construction. Each notify method
 * checks the action and calls the matching method, so adapters never touch the action directly.
 * Two paths differ. Native rendering reaches only actions that also implement IAdsNativeAction.
 * Paid data goes either through onPaid, which accepts null, or through onPaidIfPresent, which is
 * skipped for null.
 */
package com.jalvator.ads.optActualAd.impl;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.model.AdPaid;

public abstract class AdsCallback<T> {

    /**
     * May be null; every notify method then does nothing.
     */
    private IAdsAction adsAction;

    protected AdsCallback(IAdsAction adsAction) {
        this.adsAction = adsAction;
    }

    public void notifyLoadFailed(int errorCode, int subErrorCode, String errorMsg) {
        if (adsAction != null) {
            adsAction.onLoadFailed(errorCode, subErrorCode, errorMsg);
        }
    }

    public void notifyShowFailed(int errorCode, int subErrorCode, String errorMsg) {
        if (adsAction != null) {
            adsAction.onShowFailed(errorCode, subErrorCode, errorMsg);
        }
    }

    public void notifyLoaded() {
        if(adsAction != null) {
            adsAction.onLoaded();
        }
    }

    public void notifyNativeRendered() {
        // instanceof is false for null, so no separate null check is needed here.
        if (adsAction instanceof IAdsNativeAction) {
            ((IAdsNativeAction) adsAction).onNativeRendered();
        }
    }

    public void notifyShown() {
        if (adsAction != null) {
            adsAction.onShown();
        }
    }

    public void notifyImpression() {
        if(adsAction != null) {
            // An impression is reported as a paid event with no paid data.
            adsAction.onPaid(null);
        }
    }

    public void notifyRevenue(double ecpm) {
    	if (adsAction != null) {
            adsAction.onRevenue(ecpm);
        }
    }

    public void notifyPaid(@Nullable AdPaid adPaid) {
        if (adsAction != null) {
            adsAction.onPaid(adPaid);
        }
    }

    public void notifyClicked() {
        if (adsAction != null) {
            adsAction.onClicked();
        }
    }

    public void notifyClosed() {
        if (adsAction != null) {
            adsAction.onClosed();
        }
    }

    public void notifyPaidIfPresent(AdPaid impressionData) {
        // Null data stops here, so onPaidIfPresent is only ever called with data.
        if (impressionData == null) {
            return;
        }
        if (adsAction != null) {
            adsAction.onPaidIfPresent(impressionData);
        }
    }

    public void notifyStatus(int status) {
    	if (adsAction != null) {
            adsAction.onStatus(status);
        }
    }

}
