package com.jalvator.ads.report;

import android.content.Context;

import com.jalvator.ads.report.event.EventExecutor;
import com.jalvator.ads.report.event.EventUploadManager;
import com.jalvator.ads.report.event.ReportEventCallback;

/**
 * Starts the event reporting: opens the event store and queues the events left from earlier runs.
 */
public class InitImp {

    public interface InitResultCallback {
        void onFailure();

        void onSuccess();
    }

    /**
     * Runs on the event thread, so the database is not opened on the caller's thread. The result
     * callback is called there too. Events are uploaded in batches of uploadThreshold, built and
     * sent by eventCallback.
     */
    public static void init(final Context context, boolean debug, final int uploadThreshold,
                            final InitResultCallback resultCallback, final ReportEventCallback eventCallback) {
        DeveloperLog.setEnabled(debug);
        EventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventUploadManager manager = EventUploadManager.getInstance();
                    manager.setUploadThreshold(uploadThreshold);
                    manager.callback = eventCallback;
                    manager.init(context);
                } catch (Exception e) {
                    DeveloperLog.logError("report init failed", e);
                    resultCallback.onFailure();
                    return;
                }
                resultCallback.onSuccess();
            }
        });
    }
}
