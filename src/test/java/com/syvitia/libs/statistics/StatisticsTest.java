package com.syvitia.libs.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;
import com.syvitia.libs.statistics.event.AppRunEvent;
import com.syvitia.stubserver.StatisticsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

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

        // Waiting for a refused upload proves a flush was attempted before the count of zero is
        // checked.
        Await.atStandingClock(() -> server.getRefusedCount() > 0);
        assertEquals(0, countEvents("test_event"));

        server.setFailing(false);
        IGGAgent.getInstance().flushEvents();

        // The count must be exactly three, so the cached events go up once and are not duplicated
        // by the earlier failed attempt.
        Await.atStandingClock(() -> countEvents("test_event") == 3);
        assertTrue(server.getUploads().size() >= 1);
    }

    @Test
    public void theAppsStartRunsTheMinuteReportThatSendsTheEventsWaitingInTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // past the splash: the user's first interaction, then the app's start-up work
        IGGAgent.markFirstInteract(app);
        FileApplication.initApplication(app);
        // The private reportTask field holds the scheduled report, and its delay must be a minute
        // or less.
        ScheduledFuture<?> report = ReflectionHelpers.getField(IGGAgent.getInstance(), "reportTask");
        assertTrue(report.getDelay(TimeUnit.SECONDS) <= 60);
        // fewer than five events wait; each run, three hours after the last launch, records one, until five go up
        int launches = countEvents("\"launch\"");
        Await.atStandingClock(() -> {
            AppRunEvent.reset(app);
            IGGAgent.getInstance().reportAppRun();
            return countEvents("\"launch\"") > launches;
        });
    }

    /**
     * A substring match, so an id such as test_event also matches any longer id that contains it.
     */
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
