package com.syvitia.libs.statistics;

import android.content.Context;

import androidx.annotation.RestrictTo;

/**
 * Every BaseEvent hook is final here, so subclasses can only override isAllowed.
 */
public abstract class ClientBehaviorEvent extends BaseEvent {

    protected boolean isAllowed(Context context) {
        return true;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void sendEvent(Context context, String eventName, boolean isSuccess) {
        super.sendEvent(context, eventName, isSuccess);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final String getEventName(Context context) {
        return super.getEventName(context);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean isEnabled(Context context) {
        return super.isEnabled(context);
    }

    /**
     * Always -1, whatever defaultVersion is.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final int getDefaultValue(int defaultVersion) {
        return -1;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void onStart(Context context, String channel) {
    }

    /**
     * Never reportable and never skipped; onStart, onFlush and onStop do nothing.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean isReportable() {
        return false;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void onFlush(Context context, boolean success) {
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final boolean shouldSkip(Context context) {
        return false;
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final void onStop(Context context) {
    }
}
