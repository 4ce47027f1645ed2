package com.syvitia.libs.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;
import com.syvitia.stubserver.StatisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app records events from its start; they go to the statistics server in batches and stay cached until sent. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StatisticsServer server;

    @Before
    public void startServer() throws Exception {
        // the manifest's IGG_STAT_URL names this port
        server = StandInServers.startStatistics();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventsWaitInTheCacheWhileTheServerRefusesAndArriveOnceItAccepts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IGGAgent.markFirstInteract(app);
        server.setFailing(true);
        for (int i = 0; i < 3; i++) {
            JsonObject params = new JsonObject();
            params.addProperty("n", i);
            IGGAgent.getInstance().reportEvent("test_event", params);
        }
        IGGAgent.getInstance().flushEvents();

        Await.atStandingClock(() -> server.getRefusedCount() > 0);
        assertEquals(0, countEvents("test_event"));

        server.setFailing(false);
        IGGAgent.getInstance().flushEvents();

        Await.atStandingClock(() -> countEvents("test_event") == 3);
        assertTrue(server.getUploads().size() >= 1);
    }

    private int countEvents(String id) {
        int n = 0;
        for (JsonObject event : server.getEvents()) {
            if (event.toString().contains(id)) {
                n++;
            }
        }
        return n;
    }
}
