/*
 * Throttles scheduled job runs: when more than TimeTickerReceiver.reminderIntervalMs has passed
 * since the last accepted run, it starts TimeTickerService with the "watch" action through
 * KeepAliveService, then reports the job as finished.
 */
package com.pelrivik.android.keepfile.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.cylerix.android.keepclean.notification.receiver.TimeTickerReceiver;
import com.cylerix.android.keepclean.notification.service.TimeTickerService;
import com.pelrivik.android.base.BaseApp;

public class JobSchedulerService extends JobService {
    /**
     * Zero until the first accepted run, so the first job after this instance is created always
     * passes the interval check; it is held only in memory.
     */
    private long lastStartTime;

    @Override
    public boolean onStartJob(JobParameters params) {
        if (System.currentTimeMillis() - lastStartTime > TimeTickerReceiver.reminderIntervalMs) {
            lastStartTime = System.currentTimeMillis();
            Intent intent = new Intent(BaseApp.getInstance().getApplication(), TimeTickerService.class);
            intent.setAction("watch");
            KeepAliveService.Companion.startGuarded(BaseApp.getInstance().getApplication(), intent);
        }

        // Returning false tells the scheduler that no work continues after this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
