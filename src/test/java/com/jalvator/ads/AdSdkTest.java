/*
 * Robolectric tests for the ad SDK against a local AdServer started before each test and stopped
 * after it. One group drives the config: it forces a fetch by zeroing the stored request time in
 * MMKV, then watches which placements AdHelper allows while the server's config is changed.
 * Another group fills the event database to the batch size of five and checks uploads against a
 * server that refuses and then accepts. The rest cover concurrent first-config listeners, an
 * exception with no SDK frames, and LifeListenerFragment relaying its host's lifecycle. Waiting is
 * done with Await.atStandingClock or the idle helper, because the SDK works on background threads.
 */
package com.jalvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.optActualAd.LifeListener;
import com.jalvator.ads.optActualAd.LifeListenerFragment;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;
import com.jalvator.ads.optSdkMgr.OptAdReportMgr;
import com.jalvator.ads.report.event.DataBaseEventsStorage;
import com.jalvator.stubserver.AdServer;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's ad SDK: its config from the ad server with the stored copy, and its event reports. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private AdServer server;

    @Before
    public void startServer() throws Exception {
        // the manifest's AD_SERVER_URL names this port
        server = StandInServers.startAds();
    }

    @After
    public void stopServer() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    @Test
    public void configIsFetchedOnceThenServedFromTheStoreUntilItExpires() throws Exception {
        // a config an earlier test left stored is due again: the app fetches this server's
        MMKVHelper.putLong("key_ad_request_time", 0L);
        // Waits until the placement is allowed and a request time has been stored, which marks a
        // completed fetch.
        Await.atStandingClock(() -> AdHelper.INSTANCE.canShowPlacement("Open_Splash") && MMKVHelper.getLong("key_ad_request_time", 0L) > 0);
        int fetches = server.getInitRequests().size();
        // At least one fetch, since the SDK's own start may also have asked for the config.
        assertTrue(fetches >= 1);

        // the server drops the app-open placement; the stored config still has it while it is fresh
        JsonObject config = server.getConfig();
        config.getAsJsonArray("placements").remove(1);
        server.setConfig(config);
        assertTrue(AdHelper.INSTANCE.canShowPlacement("Open_Splash"));
        assertTrue(AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert"));
        // After the main looper has run, the unchanged request count shows the fresh stored config
        // was used.
        idle();
        assertEquals(fetches, server.getInitRequests().size());

        // three hours on, the next look fetches the new config
        MMKVHelper.putLong("key_ad_request_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000L - 1);
        // This look starts the fetch; the wait below sees its result.
        AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert");
        Await.atStandingClock(() -> !AdHelper.INSTANCE.canShowPlacement("Open_Splash"));
        // Exactly one more fetch for the expired config.
        assertEquals(fetches + 1, server.getInitRequests().size());
        assertTrue(AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert"));
    }

    @Test
    public void eventsGoUpInBatchesOfFiveAndLeaveStorageOnlyOnceAccepted() throws Exception {
        Await.atStandingClock(() -> AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert")
                && OptAdReportMgr.getInstance().isInitSuccess());
        // Opens the events database the SDK writes to: name "eventsReport.db", version 1.
        DataBaseEventsStorage storage = DataBaseEventsStorage.getInstance(RuntimeEnvironment.getApplication(),
                "eventsReport.db", 1);
        // Waits until fewer than five events are stored, so the test's own reports decide when a
        // batch of five forms.
        Await.atStandingClock(() -> storage.queryEvents().size() < 5);
        int accepted = server.getEvents().size();
        int stored = storage.queryEvents().size();

        server.setFailing(true);
        // Tops the store up to exactly five events, one full batch.
        for (int i = stored; i < 5; i++) {
            AdEventUtil.reportAdInteractLaunch();
        }
        Await.atStandingClock(() -> server.getRefusedCount() > 0);
        idle();
        // The refused batch stays stored in full, and the server's accepted count is unchanged.
        assertEquals(5, storage.queryEvents().size());
        assertEquals(accepted, server.getEvents().size());

        // the refused batch goes again, ahead of the next full batch, once the server takes it
        server.setFailing(false);
        // Five more make ten stored: the refused batch plus a new one.
        for (int i = 0; i < 5; i++) {
            AdEventUtil.reportAdInteractLaunch();
        }
        Await.atStandingClock(() -> server.getEvents().size() == accepted + 10 && storage.queryEvents().isEmpty());
        // The last two reports each carry five events in their "data" array.
        for (String batch : server.getReports().subList(server.getReports().size() - 2, server.getReports().size())) {
            assertEquals(5, JsonParser.parseString(batch).getAsJsonObject().getAsJsonArray("data").size());
        }
    }

    @Test
    public void configWithoutTheSettingsOfOneOfItsNetworksIsStillTaken() throws Exception {
        MMKVHelper.putLong("key_ad_request_time", 0L);
        Await.atStandingClock(() -> AdHelper.INSTANCE.canShowPlacement("Open_Splash") && MMKVHelper.getLong("key_ad_request_time", 0L) > 0);

        // the new config has no settings for AdMob (4), which its waterfalls name, and no app-open placement
        JsonObject config = server.getConfig();
        config.getAsJsonArray("adns").remove(0);
        config.getAsJsonArray("placements").remove(1);
        server.setConfig(config);
        // Zeroing the request time makes the next look fetch the edited config.
        MMKVHelper.putLong("key_ad_request_time", 0L);
        Await.atStandingClock(() -> !AdHelper.INSTANCE.canShowPlacement("Open_Splash"));
        // The config is taken even though it lacks that network's settings.
        assertTrue(AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert"));
    }

    @Test
    public void listenersWaitingForTheFirstConfigEachGetTheirOwnPlacement() throws Exception {
        // Ensures a config has loaded before the test clears it.
        Await.atStandingClock(() -> AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert"));
        // a first start: no config in memory or stored; the SDK's start asks for one for no placement
        OptAdConfigMgr configs = OptAdConfigMgr.getInstance();
        Field held = OptAdConfigMgr.class.getDeclaredField("configBean");
        held.setAccessible(true);
        // Clears the in-memory config through reflection, since configBean is not exposed.
        held.set(configs, null);
        MMKVHelper.putObject("key_ad_request_data", null);
        Application app = RuntimeEnvironment.getApplication();
        // The start request: empty placement, no listener; the request below is made while it may
        // still be pending.
        configs.requestControllerAsync(app, "", null);

        List<String> ready = new CopyOnWriteArrayList<>();
        configs.requestControllerAsync(app, AdServer.INTERSTITIAL_PLACEMENT, new OptAdConfigMgr.OnConfigReadyListener() {
            @Override
            public void onControllerReady(ControllerData controllerData) {
                ready.add(controllerData == null ? "none" : controllerData.getPlacementId());
            }

            @Override
            public void onConfigFailed() {
                ready.add("failed");
            }
        });
        Await.atStandingClock(() -> !ready.isEmpty());
        // The listener must get the interstitial placement it asked for, not the start request's
        // empty one.
        assertEquals(AdServer.INTERSTITIAL_PLACEMENT, ready.get(0));
    }

    @Test
    public void exceptionWithNoFrameOfTheSdkIsReported() throws Exception {
        Await.atStandingClock(() -> AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert")
                && OptAdReportMgr.getInstance().isInitSuccess());
        // as raised on a network's own callback thread
        Throwable thrown = new IllegalStateException("no fill");
        // One frame from a class outside the SDK, as a network's own thread would leave it.
        thrown.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.network.sdk.Loader", "onResult", "Loader.java", 42)});
        // Five reports fill a batch of five, so they go to the server.
        for (int i = 0; i < 5; i++) {
            AdEventUtil.reportAdException(-5004, thrown, AdServer.INTERSTITIAL_PLACEMENT, 2, 20101, 20, null);
        }
        // Waits until an event with error code -5004 has been accepted.
        Await.atStandingClock(() -> server.getEvents().stream()
                .anyMatch(event -> event.has("error_code") && event.get("error_code").getAsInt() == -5004));
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of idling with a 50 ms sleep give background threads about half a second to
        // post work for the main looper to run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aLifeListenerFragmentRelaysItsHostsLifecycle() {
        List<String> events = new ArrayList<>();
        LifeListenerFragment fragment = new LifeListenerFragment();
        fragment.setLifeListener(new LifeListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onDestroy() { events.add("destroy"); }
            @Override public void onResume() { events.add("resume"); }
        });
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // commitNow attaches the fragment to the already-resumed host through the platform
        // fragment manager, which yields start and resume.
        host.get().getFragmentManager().beginTransaction().add(fragment, "life").commitNow();
        host.pause().stop().destroy();
        // The pause from host.pause() records nothing, since LifeListener has no pause callback.
        assertEquals(Arrays.asList("start", "resume", "stop", "destroy"), events);
    }
}
