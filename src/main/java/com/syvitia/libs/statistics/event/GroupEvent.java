/*
 * Sends a ReportEventGroup of cached events as one request and passes the outcome back to
 * EventController. It is not cacheable, always reports, and routes both error paths through
 * onReportFailed, which hands the group over with false and then drops it.
 */
package com.syvitia.libs.statistics.event;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.google.gson.JsonArray;
import com.syvitia.libs.statistics.BaseEvent;
import com.syvitia.libs.statistics.EventController;
import com.syvitia.libs.statistics.cache.ReportEventGroup;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GroupEvent extends BaseEvent {
    private ReportEventGroup reportEventGroup;

    /**
     * seq is a BaseEvent field and is set directly here.
     */
    public GroupEvent(ReportEventGroup reportEventGroup, int seq) {
        this.reportEventGroup = reportEventGroup;
        this.seq = seq;
    }

    @Override
    protected boolean isCacheable() {
        // Not cacheable, since its contents already come from CacheDB rows.
        return false;
    }

    @Override
    protected JsonArray buildJsonArray(Context context) {
        final ReportEventGroup group = reportEventGroup;
        // Null once a failure has cleared the group.
        return group != null ? group.toJsonArray() : null;
    }

    @Override
    protected boolean shouldReport(Context context) {
        return true;
    }

    @Override
    protected void onReportSuccess(Context context) {
        EventController.getInstance().reportGroup(context, reportEventGroup, true);
    }

    @Override
    protected void onReportError(Context context, String result, boolean add) {
        onReportFailed(context, result);
    }

    @Override
    public void onReportFailed(Context context, String result) {
        EventController.getInstance().reportGroup(context, reportEventGroup, false);
        // Cleared after hand-off, so any later build returns null.
        reportEventGroup = null;
    }
}
