package com.cylerix.android.keepclean.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.android.keepclean.data.model.weather.WeatherInfo;
import com.cylerix.android.keepclean.data.model.weather.WeatherMain;
import com.cylerix.android.keepclean.data.model.weather.WeatherType;
import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity;
import com.cylerix.android.keepclean.notification.newui.NotifyUsageActivity;
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver;
import com.cylerix.android.keepclean.notification.service.TimeTickerService;
import com.cylerix.android.keepclean.notification.service.UnInstallService;
import com.cylerix.android.keepclean.service.AlarmReceiver;
import com.cylerix.android.keepclean.notification.utils.UseReportHelper;
import com.cylerix.android.keepclean.weather.WeatherDetailActivity;
import com.cylerix.android.keepclean.weather.WeatherHelper;
import com.cylerix.android.keepclean.weather.widget.DayWeatherView;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.model.AppInfo;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.TimeUtil;
import com.pelrivik.android.keepfile.ui.setting.NotificationSettingActivity;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;
import com.pelrivik.android.testing.StandInServers;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.keepfile.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * The cleaner's local pushes: the user leaves the app with the home key, the keep-alive service's watcher starts the
 * push check, and the notice it posts leads, when tapped, into the app at the job.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanerPushTest {

    private Application app;
    private NotificationManager nm;

    private final TimeZone zone = TimeZone.getDefault();
    private StandInServers servers;

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(zone.getID()));
        if (servers != null) {
            servers.stop();
        }
    }

    @Before
    public void appInTheBackground() {
        app = RuntimeEnvironment.getApplication();
        // the device's clock shows today's date, as the app's own clock does
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the device's notification sound, which the app rings with its silent channel
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the user went past the splash (the app's start-up work ran), used a page and left it
        FileApplication.initApplication(app);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        Robolectric.buildService(KeepAliveService.class).create();
    }

    @Test
    public void theHomeKeyBringsTheJunkNoticeWhoseTapOpensTheJunkClean() throws Exception {
        pressHomeAndRunThePushCheck();
        Await.withClockRunning(() -> shadowOf(nm).getNotification(1101) != null);
        Notification n = shadowOf(nm).getNotification(1101);
        assertEquals(app.getString(R.string.NewPush717_Time_Clean), n.extras.getCharSequence(Notification.EXTRA_TEXT));
        View shown = expanded(n);
        // no junk scan has run yet: the notice asks for one without a size
        assertEquals(app.getString(R.string.NewPush_JunkFilesPush_Short), text(shown, R.id.tv_content));

        // the tap on the notice goes through the push landing page into the app, in the junk clean mode
        Intent next = landThrough(tap(shown, R.id.layout_main));
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("INTENT_PARAM_MODE", 0));
    }

    @Test
    public void theEveningReportShowsTheAppsUsedToday() throws Exception {
        eveningAt(19, 30);
        // the user wants the daily report only (the junk and safety notices are switched off)
        switchOff(R.id.layout_junk_files, R.id.layout_safe_scan);
        // usage access granted; ten apps installed, eight of them used in the last day
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        Set<String> used = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            String pkg = "com.example.app" + i;
            DevicePackages.install(app, pkg, "App " + i);
            if (i >= 2) {
                used.add(pkg);
                shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000)
                                .setLastTimeUsed(now - 60_000 * i).setTotalTimeInForeground(60_000 * i).build());
            }
        }
        // the device's storage: 4 000 blocks, 1 000 of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 1000, 1000);
        // no report made yet in this process
        UseReportHelper.reset();

        pressHomeAndRunThePushCheck();
        Await.withClockRunning(() -> shadowOf(nm).getNotification(1101) != null);
        Notification n = shadowOf(nm).getNotification(1101);
        assertEquals(app.getString(R.string.Push_V3_DailyReport_Title_txt12, TimeUtil.formatDate(System.currentTimeMillis())),
                n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // the report's app row: the eight apps used today, all eight icons shown
        Set<String> shownApps = new HashSet<>();
        for (AppInfo shownApp : UseReportHelper.INSTANCE.getAppCache().getCacheApps()) {
            shownApps.add(shownApp.getPackageName());
        }
        assertEquals(used, shownApps);
        View shown = expanded(n);
        for (int icon : new int[]{R.id.icon1, R.id.icon4, R.id.icon8}) {
            assertEquals(View.VISIBLE, shown.findViewById(icon).getVisibility());
        }

        Intent next = landThrough(tap(shown, R.id.tv_clean));
        assertEquals(7, next.getIntExtra("INTENT_PARAM_MODE", 0));
    }

    @Test
    public void theDailyReportGivesTheShareOfStorageInUse() throws Exception {
        // the device's storage: 4 000 blocks, 1 000 of them free; no file scan made
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000, 1000, 1000);
        UseReportHelper.reset();
        UseReportHelper.INSTANCE.setStorageInfo(StorageUtil.getStorageInfo());
        NotifyUsageActivity.show(app);
        Await.withClockRunning(() -> shadowOf(nm).getNotification(1101) != null);
        assertEquals("75", text(expanded(shadowOf(nm).getNotification(1101)), R.id.tv_num));
    }

    @Test
    public void theWeatherPageAsksForTheDevicesPlaceAndTheEveningPushShowsItsForecast() throws Exception {
        servers = StandInServers.start();
        eveningAt(19, 30);
        // only the weather notice is left on
        switchOff(R.id.layout_junk_files, R.id.layout_safe_scan, R.id.layout_clean_report);
        // location on, the app allowed to use it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);

        // the toolbox tab's weather card opens the weather page
        ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
        WeatherDetailActivity.start(home.get());
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<WeatherDetailActivity> detail = Robolectric.buildActivity(WeatherDetailActivity.class, open).setup();
        WeatherDetailActivity page = detail.get();
        for (String provider : lm.getAllProviders()) {
            Location here = new Location(provider);
            here.setLatitude(40.0);
            here.setLongitude(-75.0);
            shadowOf(lm).simulateLocation(here);
        }
        Await.withClockRunning(() -> "40.00,-75.00".equals(((TextView) page.findViewById(R.id.tv_city)).getText().toString()));
        // the stand-in's weather at 40° latitude: 50 °F
        assertEquals(View.GONE, page.findViewById(R.id.tv_weather_empty).getVisibility());
        assertEquals(WeatherHelper.INSTANCE.getCurrentWeather().getTempStr(),
                ((TextView) page.findViewById(R.id.tv_temperature)).getText().toString());
        assertEquals("clear sky", ((TextView) page.findViewById(R.id.tv_weather_desc)).getText().toString());

        // later, the user has left the app and is back on the home screen in the evening: the push check posts the
        // forecast for that place
        detail.pause().stop().destroy();
        home.pause().stop().destroy();
        pressHomeAndRunThePushCheck();
        Await.withClockRunning(() -> shadowOf(nm).getNotification(1108) != null);
        View shown = expanded(shadowOf(nm).getNotification(1108));
        assertEquals("40.00,-75.00", text(shown, R.id.tv_location));
        assertEquals("clear sky", text(shown, R.id.tv_weather_desc));
        assertFalse(text(shown, R.id.tv_present_temperature).isEmpty());
        assertFalse(text(shown, R.id.tv_next3_temperature).isEmpty());

        shadowOf(nm).getNotification(1108).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = landThrough(shadowOf(app).getNextStartedActivity());
        assertEquals(6, next.getIntExtra("INTENT_PARAM_MODE", 0));
    }

    @Test
    public void anUninstallBringsTheLeftoversNoticeWhoseTapOpensTheJunkClean() throws Exception {
        // the components the keep-alive service and the notices send to are the app's own, declared to the system
        for (Class<?> service : new Class<?>[]{TimeTickerService.class, UnInstallService.class}) {
            assertNotNull(service.getName(), app.getPackageManager().resolveService(new Intent(app, service), 0));
        }
        for (Class<?> receiver : new Class<?>[]{AlarmReceiver.class, NotificationCleanReceiver.class}) {
            assertFalse(receiver.getName(),
                    app.getPackageManager().queryBroadcastReceivers(new Intent(app, receiver), 0).isEmpty());
        }

        // the user removes an app
        DevicePackages.install(app, "com.example.game", "Game");
        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UnInstallService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UnInstallService.class, started).create().startCommand(0, 1);
        Await.withClockRunning(() -> shadowOf(nm).getNotification(1101) != null);
        Notification n = shadowOf(nm).getNotification(1101);
        assertEquals(app.getString(R.string.NewPush717_Uninstall), n.extras.getCharSequence(Notification.EXTRA_TEXT));

        Intent next = landThrough(tap(expanded(n), R.id.layout_main));
        assertEquals(3, next.getIntExtra("INTENT_PARAM_MODE", 0));
    }

    @Test
    public void theInAppLuckyNoticeOpensTheLuckyCard() {
        // without the notification permission the notice opens as a screen over the app; its button leads on
        Intent intent = new Intent(app, NotifyUninstallActivity.class).putExtra("propertyId", "Lucky");
        NotifyUninstallActivity shown = Robolectric.buildActivity(NotifyUninstallActivity.class, intent).setup().get();
        shown.findViewById(R.id.tv_clean).performClick();
        Intent next = landThrough(shadowOf(shown).getNextStartedActivity());
        assertEquals(10, next.getIntExtra("INTENT_PARAM_MODE", 0));
    }

    @Test
    public void theHourlyChartTakesAShorterForecastWhileAnHourIsSelected() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DayWeatherView chart = new DayWeatherView(page, null);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1080, 600);
        chart.setPoints(hours(8));
        // the user touches the last hour, then the refreshed forecast has three hours left today
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1070, 300, 0));
        chart.setPoints(hours(3));
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aForecastEntryIsOneDayAfterATimeOnThePreviousDay() {
        long noon = 1_700_000_000L - 1_700_000_000L % 86_400 + 43_200; // seconds, as the forecast's dt
        WeatherInfo tomorrow = new WeatherInfo(null, null, null, null, noon + 86_400, 0, 0, 0);
        assertTrue(tomorrow.isOneDayOffset(noon));
        assertFalse(tomorrow.isOneDayOffset(noon + 86_400));
    }

    private static List<WeatherInfo> hours(int count) {
        List<WeatherInfo> hours = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            hours.add(new WeatherInfo(new WeatherType(800, "Clear", "clear sky", "01d"),
                    new WeatherMain(10f + i, 10f, 20f, null, null), null, null, 0L, 0, 12 + i, 0));
        }
        return hours;
    }

    // the system closes its dialogs for the home key; the watcher runs the push check in the background service
    private void pressHomeAndRunThePushCheck() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertNotNull(check);
        assertEquals(TimeTickerService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(TimeTickerService.class, check).create().get().onHandleIntent(check);
    }

    // the notice's expanded layout as the shade shows it
    private View expanded(Notification n) {
        return n.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View shown, int id) {
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    // the view with the given id in the shown notice, clicked: the activity it starts
    private Intent tap(View shown, int id) {
        shown.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    // the push landing page's next screen
    private Intent landThrough(Intent landing) {
        assertEquals(NotifySplashActivity.class.getName(), landing.getComponent().getClassName());
        ActivityController<NotifySplashActivity> page = Robolectric.buildActivity(NotifySplashActivity.class, landing).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("INTENT_PARAM_FROM", 0));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        return next;
    }

    // the device's local time today at the given hour and minute
    private void eveningAt(int hour, int minute) {
        long day = 86_400_000L;
        long offset = Math.floorMod(hour * 3_600_000L + minute * 60_000L - System.currentTimeMillis() % day, day);
        if (offset > day / 2) {
            offset -= day;
        }
        long minutes = offset / 60_000;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60);
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(id));
    }

    // the given rows of the app's notification settings, switched off by the user, who then leaves the app
    private static void switchOff(int... rows) {
        ActivityController<NotificationSettingActivity> settings =
                Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        for (int row : rows) {
            settings.get().findViewById(row).performClick();
        }
        settings.pause().stop();
    }
}
