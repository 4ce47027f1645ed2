package com.jalvator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.android.keepclean.ui.clean.TrashCleanAnimationActivity;
import com.cylerix.android.keepclean.ui.clean.TrashCleanResultActivity;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepfile.R;
import com.google.gson.JsonObject;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.listener.AdEventListener;
import com.jalvator.ads.admanager.AdsActivityLifecycleMonitor;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optActualAd.ad.ActualAdRewarded;
import com.jalvator.ads.optActualAd.ad.ActualAdRewardedInterstitial;
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenLoaderMgr;
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialLoaderMgr;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;
import com.jalvator.stubserver.AdServer;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.event.ADCloseCommand;
import com.standin.ads.ResumedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;

/** The app's full-screen and native ads through AdHelper: waterfalls of stand-in networks served by the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

    private AdServer server;
    private Activity activity;
    private final List<ADCloseCommand> closes = new CopyOnWriteArrayList<>();
    private Disposable closeSubscription;

    @Before
    public void setUp() throws Exception {
        server = StandInServers.startAds();
        closeSubscription = RxBus.getInstance().observe(ADCloseCommand.class).subscribe(closes::add);
        watchThisApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a screen with a layout, as the app's (Mintegral's open ad shows inside it)
        activity.setContentView(new FrameLayout(activity));
        // the SDK fails a show that takes 3 s; the first dialog of a run loads its classes slowly
        Dialog warmUp = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        warmUp.setContentView(new Button(activity));
        warmUp.show();
        warmUp.dismiss();
        // as MainActivity does: the SDK starts (once per process) and gets the activity on screen
        AdHelper.INSTANCE.initSdkWithActivity(activity);
        // loads an earlier test left running never end: their networks' callbacks went with its main looper
        OptInterstitialLoaderMgr.getInstance().release("Interstitial_Main");
        OptAppOpenLoaderMgr.getInstance().getLoaders().remove("AppOpen_Main");
        serveDefaultConfig();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the default config, as other tests of the app's ads expect to find it
        serveDefaultConfig();
        closeSubscription.dispose();
        server.stop();
    }

    @Test
    public void interstitialLoadsShowsAndItsCloseReachesTheApp() throws Exception {
        AdHelper.INSTANCE.startPreLoad();
        Await.atStandingClock(AdHelper.INSTANCE::isInsertReady);

        assertTrue(AdHelper.INSTANCE.showInsertAd(activity, "Delete_Common_Insert"));
        close(shownAd());
        Await.atStandingClock(() -> closes.size() == 1);
    }

    @Test
    public void openAdLoadsShowsAndItsCloseReachesTheApp() throws Exception {
        // as the splash screen does when the config has the open placement
        assertTrue(AdHelper.INSTANCE.canShowPlacement("Open_Splash"));
        AdHelper.INSTANCE.loadOpenAd(RuntimeEnvironment.getApplication(), false);
        Await.atStandingClock(() -> AdHelper.INSTANCE.isOpenAdLoadComplete() && AdHelper.INSTANCE.isOpenAdReady());

        assertTrue(AdHelper.INSTANCE.showOpenAd(activity, "Open_Splash"));
        close(shownAd());
        Await.atStandingClock(() -> closes.size() == 1);
    }

    @Test
    public void placementMissingFromTheConfigShowsNothing() throws Exception {
        JsonObject config = AdServer.defaultConfig();
        config.getAsJsonArray("placements").remove(0);
        serve(config, () -> !AdHelper.INSTANCE.canShowPlacement("Delete_Common_Insert"));
        drainInterstitials();

        AdHelper.INSTANCE.startPreLoad();
        idle();
        assertFalse(AdHelper.INSTANCE.isInsertReady());
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(AdHelper.INSTANCE.showInsertAd(activity, "Delete_Common_Insert"));
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(closes.isEmpty());
    }

    @Test
    public void networkWithoutFillPassesTheRequestDownTheWaterfall() throws Exception {
        // two MAX units: one network's units are asked one after the other, down the waterfall
        JsonObject config = AdServer.defaultConfig();
        JsonObject first = firstInstance(config, 0);
        first.addProperty("id", 20401);
        first.addProperty("instance_key", "stub-max-nofill-1");
        JsonObject second = config.getAsJsonArray("placements").get(0).getAsJsonObject().getAsJsonArray("groups")
                .get(0).getAsJsonObject().getAsJsonArray("instances").get(1).getAsJsonObject();
        second.addProperty("id", 20402);
        second.addProperty("adn_id", 20);
        second.addProperty("instance_key", "stub-max-interstitial-2");
        serve(config, () -> "stub-max-nofill-1".equals(firstInstanceKey("Interstitial_Main")));
        drainInterstitials();

        assertTrue(showAndCloseNext().contains("stub-max-interstitial-2"));
        Await.atStandingClock(() -> closes.size() == 1);
    }

    @Test
    public void everyRegisteredNetworkLoadsShowsAndClosesAnInterstitial() throws Exception {
        // AdMob (4) and MAX (20) are in the other tests; Kwai (30) only renders server bids, in the bid test;
        // the units are numbers, as InMobi's placement ids are
        int[] networks = {6, 11, 13, 14, 28, 29, 32};
        for (int network : networks) {
            String unit = Integer.toString(21000 + network);
            JsonObject config = oneUnitConfig(0, 21000 + network, network, unit);
            serve(config, () -> unit.equals(firstInstanceKey("Interstitial_Main")));
            drainInterstitials();

            String text = showAndCloseNext();
            assertTrue(network + ": " + text, text.contains(unit));
            Await.atStandingClock(() -> closes.size() == 1);
            closes.clear();
        }
    }

    @Test
    public void rewardedFormatsLoadTheirNetworksAdAndTellTheirListener() throws Exception {
        List<String> loaded = new CopyOnWriteArrayList<>();
        AdEventListener listener = (AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLoaded")) {
                        loaded.add(args[0] + "/" + args[1] + "/" + args[2]);
                    }
                    return null;
                });
        Await.atStandingClock(() -> OptAdSdkMgr.getInstance().isPlatformInit(4));
        for (ActualAd ad : new ActualAd[]{new ActualAdRewarded(4, "rewarded_unit", listener),
                new ActualAdRewardedInterstitial(4, "rewarded_interstitial_unit", listener)}) {
            ad.setAdInfo(0, "US", "Reward_Test", new OptAdInfoInner());
            ad.startLoad(new HashMap<>());
        }
        Await.atStandingClock(() -> loaded.size() == 2);
        assertEquals(Arrays.asList("4/4/rewarded_unit", "6/4/rewarded_interstitial_unit"), loaded);
    }

    @Test
    public void serverBidsOrderTheWaterfallAndTheLosingBidIsNotified() throws Exception {
        // two server-to-server instances: Kwai, which plays its bid's VAST markup, bids above the Audience Network
        JsonObject config = oneUnitConfig(0, 23001, 30, "stub-kwai-s2s");
        JsonObject kwai = firstInstance(config, 0);
        kwai.addProperty("bid_type", 1);
        kwai.addProperty("ecpm", 4.0);
        JsonObject audienceNetwork = kwai.deepCopy();
        audienceNetwork.addProperty("id", 21101);
        audienceNetwork.addProperty("adn_id", 11);
        audienceNetwork.addProperty("instance_key", "stub-11-s2s");
        audienceNetwork.addProperty("ecpm", 2.0);
        config.getAsJsonArray("placements").get(0).getAsJsonObject().getAsJsonArray("groups").get(0)
                .getAsJsonObject().getAsJsonArray("instances").add(audienceNetwork);
        JsonObject settings = config.getAsJsonArray("adns").get(0).getAsJsonObject().deepCopy();
        settings.addProperty("adn_id", 11);
        config.getAsJsonArray("adns").add(settings);
        serve(config, () -> "stub-kwai-s2s".equals(firstInstanceKey("Interstitial_Main")));
        drainInterstitials();

        assertTrue(showAndCloseNext().contains("VAST"));
        Await.atStandingClock(() -> closes.size() == 1);
        // the lower bid's loss notice, at the winning price, reason 102 (lost to a higher bid)
        Await.atStandingClock(() -> server.getNotices().contains("instance_id=21101&price=4.0&event=loss&reason=102"));
    }

    @Test
    public void everyNetworkWithOpenAdsLoadsShowsAndClosesOne() throws Exception {
        // AdMob (4) is in the open ad test
        int[] networks = {6, 14, 20, 28, 29, 32};
        for (int network : networks) {
            String unit = "stub-" + network + "-appopen";
            JsonObject config = oneUnitConfig(1, 51000 + network, network, unit);
            serve(config, () -> unit.equals(firstInstanceKey("AppOpen_Main")));
            OptAppOpenLoaderMgr.getInstance().getLoaders().remove("AppOpen_Main");
            while (AdHelper.INSTANCE.isOpenAdReady()) {
                AdHelper.INSTANCE.showOpenAd(activity, "Open_Splash");
                close(shownAd());
            }
            closes.clear();

            AdHelper.INSTANCE.loadOpenAd(RuntimeEnvironment.getApplication(), false);
            Await.atStandingClock(AdHelper.INSTANCE::isOpenAdReady);
            assertTrue(network + "", AdHelper.INSTANCE.showOpenAd(activity, "Open_Splash"));
            Dialog ad = shownAd();
            assertTrue(network + ": " + adText(ad), adText(ad).contains(unit));
            close(ad);
            Await.atStandingClock(() -> closes.size() == 1);
        }
    }

    @Test
    public void instanceShownOnceIsLeftOutOfTheWaterfallInsideItsShowWindow() throws Exception {
        JsonObject config = AdServer.defaultConfig();
        JsonObject placement = config.getAsJsonArray("placements").get(0).getAsJsonObject();
        // a mixed waterfall with its limits on: shows are counted and checked per instance
        placement.addProperty("strategy_mode", 2);
        placement.addProperty("cloudsmith_enable", 1);
        // single cache mode: the cache is full once the waterfall's first unit is in it
        placement.addProperty("binary_config", 8);
        JsonObject capped = firstInstance(config, 0);
        capped.addProperty("id", 20301);
        capped.addProperty("instance_key", "stub-max-interstitial-capped");
        JsonObject window = new JsonObject();
        window.addProperty("interval", 600);
        window.addProperty("limit", 0);
        window.addProperty("block_duration", 600);
        capped.add("impression_frequency_interval", window);
        // a second MAX unit: one platform's units load one after the other, the first that fills ends the turn
        JsonObject next = placement.getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("instances")
                .get(1).getAsJsonObject();
        next.addProperty("id", 20302);
        next.addProperty("adn_id", 20);
        next.addProperty("instance_key", "stub-max-interstitial-2");
        serve(config, () -> "stub-max-interstitial-capped".equals(firstInstanceKey("Interstitial_Main")));
        drainInterstitials();

        // the higher-paying unit shows first; inside its window the next waterfall goes without it
        assertTrue(showAndCloseNext().contains("stub-max-interstitial-capped"));
        assertTrue(showAndCloseNext().contains("stub-max-interstitial-2"));
    }

    @Test
    public void cloudSmithWaterfallWhoseGroupHasNoCloudSmithSettingsStillShows() throws Exception {
        JsonObject config = AdServer.defaultConfig();
        JsonObject placement = config.getAsJsonArray("placements").get(0).getAsJsonObject();
        placement.addProperty("cloudsmith_enable", 1);
        placement.getAsJsonArray("groups").get(0).getAsJsonObject().remove("cloudsmith");
        serve(config, () -> {
            ControllerData controller = OptAdConfigMgr.getInstance().getController(RuntimeEnvironment.getApplication(), "Interstitial_Main");
            return controller != null && controller.getCloudSmithEnable() == 1 && controller.getGroups().get(0).getCloudsmith() == null;
        });
        drainInterstitials();

        assertTrue(showAndCloseNext().contains("stub-max-interstitial-1"));
        Await.atStandingClock(() -> closes.size() == 1);
    }

    @Test
    public void nativeAdShowsOnTheJunkCleanResultPageWhenTheConfigHasItsPlacement() throws Exception {
        ViewGroup ad = junkCleanResultPage().findViewById(R.id.layout_ad_result);
        // a mark the page's callback wipes out: it fades the shown ad in from 0 to 1
        ad.setAlpha(0.5f);
        Await.withClockRunning(() -> ad.getChildCount() > 0);
        assertTrue(((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0)).getText().toString()
                .contains("stub-max-native-1"));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getAlpha(), 0);

        JsonObject config = AdServer.defaultConfig();
        config.getAsJsonArray("placements").remove(2);
        serve(config, () -> firstInstanceKey("Clean_Result_Native") == null);
        TrashCleanResultActivity page = junkCleanResultPage();
        // the page goes on to fade in its recommendations, with no ad above them
        Await.withClockRunning(() -> page.findViewById(R.id.recommendListView).getAlpha() == 1);
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.layout_ad_result)).getChildCount());
    }

    /** The page a junk clean ends on: the clean (here of nothing) opens it once its animation is over. */
    private TrashCleanResultActivity junkCleanResultPage() {
        IntentUtil.openTrashCleanAnimation(activity, new ArrayList<>(), 0, false, 0);
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        Application app = RuntimeEnvironment.getApplication();
        Await.withClockRunning(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(TrashCleanResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Preloads as the app does, shows the next interstitial, closes it and gives its text. */
    private String showAndCloseNext() throws InterruptedException {
        AdHelper.INSTANCE.startPreLoad();
        Await.atStandingClock(AdHelper.INSTANCE::isInsertReady);
        assertTrue(AdHelper.INSTANCE.showInsertAd(activity, "Delete_Common_Insert"));
        Dialog ad = shownAd();
        String text = adText(ad);
        close(ad);
        return text;
    }

    /** Serves the config and waits until the app holds it, fetched after this call and no fetch is on its way. */
    private void serve(JsonObject config, BooleanSupplier served) throws InterruptedException {
        server.setConfig(config);
        long start = System.currentTimeMillis();
        Await.atStandingClock(() -> {
            if (MMKVHelper.getLong("key_ad_request_time", 0L) >= start && served.getAsBoolean()) {
                return true;
            }
            // the stored config is three hours old: the next look fetches the served one (a fetch
            // already on its way may bring the one served before)
            MMKVHelper.putLong("key_ad_request_time", start - 3 * 60 * 60 * 1000L - 1);
            AdHelper.INSTANCE.canShowPlacement("Open_Splash");
            return false;
        });
    }

    private void serveDefaultConfig() throws InterruptedException {
        serve(AdServer.defaultConfig(), () -> AdHelper.INSTANCE.canShowPlacement("Open_Splash")
                && "stub-max-interstitial-1".equals(firstInstanceKey("Interstitial_Main")));
    }

    /**
     * The SDK's activity monitor (foreground or not) follows the Application it started with, an
     * earlier test's when the SDK started there; Robolectric gives each test its own.
     */
    private static void watchThisApplication() throws Exception {
        Field initialized = AdsActivityLifecycleMonitor.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        AdsActivityLifecycleMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        // so does the stand-in networks' own watch of the activity on screen
        Field watching = ResumedActivity.class.getDeclaredField("watching");
        watching.setAccessible(true);
        watching.setBoolean(null, false);
        ResumedActivity.watch(RuntimeEnvironment.getApplication());
    }

    /** Shows and closes whatever interstitials earlier loads left cached, with no loader refilling them. */
    private void drainInterstitials() throws InterruptedException {
        OptInterstitialLoaderMgr.getInstance().release("Interstitial_Main");
        // a load the released loader had under way still lands in the cache
        idle();
        while (AdHelper.INSTANCE.isInsertReady()) {
            AdHelper.INSTANCE.showInsertAd(activity, "Delete_Common_Insert");
            close(shownAd());
            idle();
        }
        closes.clear();
    }

    /** The default config with the placement's waterfall cut to one unit of the network. */
    private static JsonObject oneUnitConfig(int placement, long id, int network, String unit) {
        JsonObject config = AdServer.defaultConfig();
        JsonObject only = firstInstance(config, placement);
        only.addProperty("id", id);
        only.addProperty("adn_id", network);
        only.addProperty("instance_key", unit);
        config.getAsJsonArray("placements").get(placement).getAsJsonObject().getAsJsonArray("groups").get(0)
                .getAsJsonObject().getAsJsonArray("instances").remove(1);
        // every network a waterfall names has its settings in the config
        JsonObject settings = config.getAsJsonArray("adns").get(0).getAsJsonObject().deepCopy();
        settings.addProperty("adn_id", network);
        config.getAsJsonArray("adns").add(settings);
        return config;
    }

    private static JsonObject firstInstance(JsonObject config, int placement) {
        return config.getAsJsonArray("placements").get(placement).getAsJsonObject().getAsJsonArray("groups").get(0)
                .getAsJsonObject().getAsJsonArray("instances").get(0).getAsJsonObject();
    }

    private static String firstInstanceKey(String placementId) {
        ControllerData controller = OptAdConfigMgr.getInstance().getController(RuntimeEnvironment.getApplication(), placementId);
        return controller == null ? null : controller.getGroups().get(0).getAdList().get(0).getAdId();
    }

    /** The stand-in ad's text, which names its ad unit. */
    private static String adText(Dialog ad) {
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    private static Dialog shownAd() throws InterruptedException {
        Await.atStandingClock(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void close(Dialog ad) {
        Button close = findButton(ad.getWindow().getDecorView(), "Close");
        assertNotNull(close);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((TextView) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
