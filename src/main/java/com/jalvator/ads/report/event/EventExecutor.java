/*
 * Runs event work on one static pool with 20 core threads, shared by every caller of execute. A
 * task the pool refuses is logged at debug level and dropped, so no exception reaches the caller.
 */
package com.jalvator.ads.report.event;

import com.jalvator.ads.report.DeveloperLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EventExecutor {

    private final static ScheduledThreadPoolExecutor executor;
    static {
        executor = new ScheduledThreadPoolExecutor(20);
        executor.setKeepAliveTime(60L, TimeUnit.SECONDS);
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                // The refused runnable is never run, and execute returns normally.
                DeveloperLog.debug("execute rejected");
            }
        });
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
