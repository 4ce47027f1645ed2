/*
 * Shares one static scheduled thread pool with 12 core threads for immediate and delayed
 * background work. schedule returns a future that cancel both stops and removes from the queue.
 */
package com.jalvator.ads.admanager;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkExecutor {
    private static final ScheduledThreadPoolExecutor executor;

    static {
        executor = new ScheduledThreadPoolExecutor(12);
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        // Tasks the pool refuses, for example after shutdown, are only logged and dropped, so
        // callers get no exception.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                AdLog.d("execute rejected");
            }
        });
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static RunnableScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        // The cast holds because ScheduledThreadPoolExecutor.schedule returns the
        // RunnableScheduledFuture produced by its decorateTask.
        return (RunnableScheduledFuture<?>) executor.schedule(command, delay, unit);
    }

    public static void cancel(RunnableScheduledFuture<?> scheduledFuture) {
        if (scheduledFuture == null) return;
        // cancel(true) interrupts the task if it is running. remove then drops it from the work
        // queue, because a cancelled task otherwise stays queued until its delay elapses.
        scheduledFuture.cancel(true);
        executor.remove(scheduledFuture);
    }
}
