package com.pelrivik.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.jalvator.stubserver.AdServer;
import com.pelrivik.stubserver.ApiServer;
import com.syvitia.common.DUIDUtil;
import com.syvitia.stubserver.StatisticsServer;

import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * The stand-in servers on the ports the app is given: statistics and ads as the manifest names them (IGG_STAT_URL,
 * AD_SERVER_URL), the app's API as the test Application points RetrofitManager at it.
 */
public final class StandInServers {

    public StatisticsServer statistics;
    public AdServer ads;
    public ApiServer api;

    private StandInServers() {
    }

    public static StandInServers start() throws Exception {
        StandInServers servers = new StandInServers();
        try {
            servers.statistics = startStatistics();
            servers.ads = startAds();
            servers.api = startApi();
        } catch (Exception e) {
            servers.stop();
            throw e;
        }
        return servers;
    }

    public static StatisticsServer startStatistics() throws Exception {
        return whenPortFree(() -> new StatisticsServer(18631).start());
    }

    public static AdServer startAds() throws Exception {
        return whenPortFree(() -> new AdServer(18633).start());
    }

    public static ApiServer startApi() throws Exception {
        return whenPortFree(() -> new ApiServer(18632).start());
    }

    /** Runs the main looper until the app has made its device id, which every API request carries. */
    public static void awaitDeviceId(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (DUIDUtil.getAppDud(app) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public void stop() {
        if (api != null) {
            api.stop();
        }
        if (ads != null) {
            ads.stop();
        }
        if (statistics != null) {
            statistics.stop();
        }
    }

    /** Starts a server on its fixed port, waiting while another run on this machine holds the port. */
    private static <T> T whenPortFree(Callable<T> start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
