package com.pelrivik.android.testing;

import com.jalvator.stubserver.AdServer;
import com.pelrivik.stubserver.ApiServer;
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
            servers.statistics = whenPortFree(() -> new StatisticsServer(18631).start());
            servers.ads = whenPortFree(() -> new AdServer(18633).start());
            servers.api = whenPortFree(() -> new ApiServer(18632).start());
        } catch (Exception e) {
            servers.stop();
            throw e;
        }
        return servers;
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
