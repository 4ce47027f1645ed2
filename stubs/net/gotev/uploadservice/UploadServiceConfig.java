package net.gotev.uploadservice;

import android.app.Application;

/**
 * Stand-in for Android Upload Service 4.x (net.gotev.uploadservice): the global setup. Uploads here run in the
 * app's process without a service or notification, so of the settings only debug (log failed uploads) is used.
 */
public final class UploadServiceConfig {
    private static boolean debug;

    private UploadServiceConfig() {
    }

    public static void initialize(Application context, String defaultNotificationChannel, boolean debug) {
        UploadServiceConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
