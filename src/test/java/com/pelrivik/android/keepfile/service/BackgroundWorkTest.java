package com.pelrivik.android.keepfile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.cylerix.android.keepclean.constants.Constants;
import com.cylerix.android.keepclean.data.PhoneStatusManager;
import com.cylerix.android.keepclean.notification.receiver.TimeTickerReceiver;
import com.cylerix.android.keepclean.notification.service.TimeTickerService;
import com.cylerix.android.keepclean.notification.service.UnInstallService;
import com.cylerix.android.keepclean.service.AlarmReceiver;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity;
import com.pelrivik.android.keepfile.module.AppModule;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver;
import com.pelrivik.android.keepfile.uitls.DateUtils;
import com.pelrivik.android.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's background parts: the keep-alive service and what it registers, the job, the screen and file watchers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theKeepAliveServiceStartsTheBackgroundWorkAndCountsRemovedApps() throws Exception {
        // the heartbeat goes to the receiver by class: the manifest has it
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, AlarmReceiver.class), 0));
        // the user allowed exact alarms
        shadowOf(app.getSystemService(AlarmManager.class)).setCanScheduleExactAlarms(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // its first heartbeat arms the next one
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        // the first storage record is made at once; the job is pending at the reminder interval
        Await.atStandingClock(() -> !onWorker(() -> KeepFileDb.Companion.getInstance().spaceDao().findBetween(0, Long.MAX_VALUE).blockingGet()).isEmpty());
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(TimeTickerReceiver.reminderIntervalMs, job.getIntervalMillis());
        // the battery's temperature (tenths of a degree) is cached for the CPU cooler
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 387));
        Await.atStandingClock(() -> PhoneStatusManager.INSTANCE.getCachedTemperature() == 38);
        // the minute tick clears the day's notices 1101 and 1108 once the day has changed (the device clock: today)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        notices.notify(1101, new Notification());
        notices.notify(1108, new Notification());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(notices).size());
        TimeTickerReceiver.lastTickTime -= 86_400_000L;
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notices).size());

        long now = System.currentTimeMillis();
        long dayStart = DateUtils.startOfDay(now) / 1000;
        long dayEnd = DateUtils.endOfDay(now) / 1000;
        // the system stops the service and the app starts it again: a removal is still counted once
        service.destroy();
        Robolectric.buildService(KeepAliveService.class).create();
        // an app update (removed then added again) is no removal
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.game").putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.game"));
        Await.atStandingClock(() -> onWorker(() -> new AppModule().countStoredInstalls(dayStart, dayEnd) == 1));
        Intent uninstall = nextService(UnInstallService.class);
        assertEquals("com.example.game", uninstall.getStringExtra("pkgName"));
        assertNull(nextService(UnInstallService.class));
    }

    @Test
    public void withoutExactAlarmsTheHeartbeatStillArmsTheNextOne() {
        // newer Android versions deny exact alarms unless the user allows them
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        shadowOf(alarms).setCanScheduleExactAlarms(false);
        new AlarmReceiver().onReceive(app, new Intent("HEARTBEAT"));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theJobWakesTheTickerAtMostOncePerInterval() {
        JobSchedulerService job = Robolectric.buildService(JobSchedulerService.class).create().get();
        assertFalse(job.onStartJob(null));
        assertEquals("watch", nextService(TimeTickerService.class).getAction());
        job.onStartJob(null);
        assertNull(nextService(TimeTickerService.class));
    }

    @Test
    public void aTaskForTheScreenWaitsUntilItIsOn() {
        AtomicInteger runs = new AtomicInteger();
        // the system's screen broadcasts, as the receiver gets them (it registers itself once per process, on first use)
        ScreenOnReceiver receiver = new ScreenOnReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        ScreenOnReceiver.runOnScreenOn("report", () -> {
            runs.incrementAndGet();
            return null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, runs.get());
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        assertTrue(ScreenOnReceiver.isScreenOn);
    }

    @Test
    public void filesChangingOnTheDeviceReachTheAppsIndex() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // all-files access on the device's shared storage volume
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File download = new File(Constants.SDCARD_ROOT, "Download");
        download.mkdirs();
        // past the splash the app watches the media store and the download folder
        FileApplication.initApplication(app);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        // the media store reports a new file: it is added; then its removal: it goes
        File photo = new File(Constants.SDCARD_ROOT, "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[200]);
        Uri photoUri = addToMediaStore(photo, 1);
        app.getContentResolver().notifyChange(photoUri, null);
        Await.atStandingClock(() -> indexed(photo.getPath()).size() == 1);
        assertEquals(1L, (long) indexed(photo.getPath()).get(0).getMediaId());
        assertTrue(photo.delete());
        app.getContentResolver().notifyChange(photoUri, null);
        Await.atStandingClock(() -> indexed(photo.getPath()).isEmpty());

        // a download lands in the watched folder (moved there whole, as download managers do) and the device's
        // scanner adds it to the media store; the app indexes it and tells the user with its notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo());
        File part = new File(Constants.SDCARD_ROOT, "song.mp3.part");
        Files.write(part.toPath(), new byte[300]);
        File song = new File(download, "song.mp3");
        Files.move(part.toPath(), song.toPath());
        addToMediaStore(song, 2);
        Await.withClockRunning(() -> !indexed(song.getPath()).isEmpty());
        assertEquals(2L, (long) indexed(song.getPath()).get(0).getMediaId());
    }

    private Uri addToMediaStore(File file, long id) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns._ID, id);
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
        return app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    // Room refuses the main thread
    private static List<MsEntity> indexed(String path) {
        return onWorker(() -> KeepFileDb.Companion.getInstance().msDao().queryByPath(path));
    }

    private static <T> T onWorker(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Intent packageIntent(String action, String pkg) {
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    private Intent nextService(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
