/*
 * The host implements this to report whether a network is available and to build a request body
 * for a batch. The nested Callback receives the upload outcome, and a null body counts as a failed
 * build.
 */
package com.jalvator.ads.report.event;

import java.util.Collection;

public interface ReportEventCallback {

    interface Callback {
        void onUploadSuccess(Collection<Event> eventRecords);
        void onUploadError(Collection<Event> eventRecords, Exception e);
    }

    boolean isNetworkAvailable();

    String buildRequestBody(Collection<Event> events, Callback callback);
}
