package com.cylerix.android.keepclean.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background thread pool of the scan screens. prepare creates it when it is not running;
 * shutdown stops it and lets running tasks finish.
 */
public class AppThreadPoolExecutor {

    private static ExecutorService executor;

    public static synchronized void prepare() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
