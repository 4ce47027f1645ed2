/*
 * Checks the hourly storage record end to end. A broadcast of ACTION_STORAGE_HOUR_LOG makes the
 * app write the used bytes of the registered storage stats into the Room space table and schedule
 * the next alarm. A second broadcast within the hour writes nothing. The SpaceModule chart queries
 * then return that one row keyed by hour, day of month and day of week. Every database read runs
 * on a fresh single-thread executor, off the main thread.
 */
package com.pelrivik.android.keepfile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity;
import com.pelrivik.android.keepfile.module.SpaceModule;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.uitls.DateUtils;
import com.pelrivik.android.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The storage alarm records the used space at most once an hour; the charts read it back by hour, day and week. */
@RunWith(RobolectricTestRunner.class)
public class StorageRecordTest {

    @Test
    public void theAlarmRecordsTheUsedSpaceOnceAnHourAndTheChartsReadItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user allowed the app's exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // 1000 blocks of 4096 bytes, 400 free: 2,457,600 bytes used
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        long used = 600L * 4096;

        alarm(app);
        // The row is written off the main looper, so the test polls the table until it is
        // non-empty.
        Await.atStandingClock(() -> !onDbThread(StorageRecordTest::allRows).isEmpty());
        List<SpaceEntity> rows = onDbThread(StorageRecordTest::allRows);
        assertEquals(used, rows.get(0).getSpace());
        // The handled alarm has scheduled the next one on the AlarmManager.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // within the hour the next alarm records nothing (the save time is written just after the row)
        Await.atStandingClock(() -> !new SpaceModule().shouldRecordStorage());
        alarm(app);
        // A missing write cannot be awaited, so a fixed 300 ms sleep plus a looper idle gives any
        // late insert time to land before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one row: shouldRecordStorage was false, so the second alarm inserted nothing.
        assertEquals(1, onDbThread(() -> allRows()).size());

        long now = System.currentTimeMillis();
        SpaceModule module = new SpaceModule();
        // blockingFirst takes the first emission of each chart stream, run on a worker thread
        // because the queries hit Room.
        List<Entry> hourly = onDbThread(() -> module.getTodayData().blockingFirst());
        assertEquals(1, hourly.size());
        // X is the record's hour of day; Y is its size through toGb(used, true).
        assertEquals(DateUtils.hour(now), (int) hourly.get(0).getX());
        assertEquals(SpaceModule.Companion.toGb(used, true), hourly.get(0).getY(), 0.001f);
        List<CandleEntry> daily = onDbThread(() -> module.getMonthData().blockingFirst());
        assertEquals(DateUtils.getDayOfMonth(now), (int) daily.get(0).getX());
        List<CandleEntry> weekly = onDbThread(() -> module.getWeekData().blockingFirst());
        assertEquals(DateUtils.getDayOfWeek(now), (int) weekly.get(0).getX());
        // With a single record, the weekly candle opens at that record's size.
        assertEquals(SpaceModule.Companion.toGb(used, true), weekly.get(0).getOpen(), 0.001f);
    }

    private static void alarm(Application app) {
        // setPackage limits delivery to this app's receivers; idling then runs the receiver on the
        // main looper.
        app.sendBroadcast(new Intent("ACTION_STORAGE_HOUR_LOG").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<SpaceEntity> allRows() {
        // The range 0 to Long.MAX_VALUE selects every row.
        return KeepFileDb.Companion.getInstance().spaceDao().findBetween(0, Long.MAX_VALUE).blockingGet();
    }

    // the app reaches Room from its worker threads
    private static <T> T onDbThread(Callable<T> call) {
        try {
            // get() blocks the test until the call finishes; any failure, including one thrown
            // inside the call, is rethrown as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
