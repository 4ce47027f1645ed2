package com.syvitia.libs.statistics;

import android.content.Context;

import androidx.annotation.RestrictTo;

/**
 * Every BaseEvent hook is final here, so subclasses can only override isValid.
 */
public abstract class ClientBehaviorEvent extends BaseEvent {

    protected boolean isValid(Context context) {
        return true;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void onReportError(Context context, String result, boolean canRetry) {
        super.onReportError(context, result, canRetry);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final String getReportUrl(Context context) {
        return super.getReportUrl(context);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean shouldReport(Context context) {
        return super.shouldReport(context);
    }

    /**
     * Always -1, whatever count is, so a failed upload is not retried.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final int getRetryDelay(int count) {
        return -1;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void onReportFailed(Context context, String result) {
    }

    /**
     * Never blocked, and isCacheable is false: IGGAgent caches these events on its own path after
     * isValid, without asking isCacheable. onReportFailed, onSaveState and onReportSuccess do nothing.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean isCacheable() {
        return false;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void onSaveState(Context context, boolean add) {
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean isBlocked(Context context) {
        return false;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void onReportSuccess(Context context) {
    }
}
