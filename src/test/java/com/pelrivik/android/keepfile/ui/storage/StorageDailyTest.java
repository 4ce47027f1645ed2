/*
 * Checks that a storage record made by the hourly broadcast shows on the report's day chart. The
 * test fakes a mounted volume with fixed StatFs figures and sends the storage broadcast to the
 * app's package. It then polls the database until a record falls within today's seconds. Next it
 * opens the report, finds its day fragment and compares the chart's single point with the record:
 * x is seconds since the start of the day, y the stored gigabytes. After the test the table is
 * emptied and the last-save time removed.
 */
package com.pelrivik.android.keepfile.ui.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.cylerix.android.keepfile.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.uitls.DateUtils;
import com.pelrivik.android.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.Executors;

/** The storage report: what the hourly alarm recorded today is drawn on the day chart at its time of day. */
@RunWith(RobolectricTestRunner.class)
public class StorageDailyTest {

    @Test
    public void todaysStorageRecordAppearsOnTheDayChart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Registers the storage root with 1000 blocks, 250 free and 250 available, so the recorded
        // figure derives from these numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // setPackage makes the broadcast explicit, so only the app's own receiver gets it.
        app.sendBroadcast(new Intent("ACTION_STORAGE_HOUR_LOG").setPackage(app.getPackageName()));
        // Record times are in seconds, so the day start in milliseconds is divided by 1000 to
        // compare with them.
        long dayStart = DateUtils.startOfDay(System.currentTimeMillis()) / 1000;
        Await.withClockRunning(() -> !todaysRecords(dayStart).isEmpty());
        SpaceEntity record = todaysRecords(dayStart).get(0);

        StorageDailyActivity report = Robolectric.buildActivity(StorageDailyActivity.class).setup().get();
        StorageDayFragment day = null;
        // If several fragments match, the last StorageDayFragment found wins; the test expects
        // exactly one.
        for (Fragment fragment : report.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StorageDayFragment) {
                day = (StorageDayFragment) fragment;
            }
        }
        assertNotNull(day);
        LineChart chart = day.requireView().findViewById(R.id.chart);
        // The chart receives its data only after the clock has run.
        Await.withClockRunning(() -> chart.getData() != null);

        ILineDataSet points = chart.getData().getDataSetByIndex(0);
        // Only one record exists, so the chart holds exactly one point.
        assertEquals(1, points.getEntryCount());
        // at its time of day
        assertEquals(record.getTime() - dayStart, points.getEntryForIndex(0).getX(), 0.5f);
        // The point's y equals the record's gigabytes within 0.0001.
        assertEquals(record.getSpace_gb(), points.getEntryForIndex(0).getY(), 0.0001f);
        // the x axis runs over the seconds of the day
        assertTrue(chart.getXAxis().getAxisMaximum() >= record.getTime() - dayStart);
    }

    // The database and the app's preferences outlive the test in this JVM: the next test finds the device as it was.
    @After
    public void forgetTheRecords() throws Exception {
        // Runs on a separate thread and waits with get, as the query below does; deleting every
        // SpaceEntity row leaves the table empty for the next test.
        Executors.newSingleThreadExecutor().submit(() -> KeepFileDb.Companion.getInstance().getOpenHelper()
                .getWritableDatabase().execSQL("DELETE FROM SpaceEntity")).get();
        SPUtils.getInstance().remove("last_save_storage_time");
    }

    /**
     * Returns the records from dayStart through dayStart + 86399, the 86,400 seconds of one day
     * with both ends included; any failure of the query becomes an AssertionError.
     */
    private static List<SpaceEntity> todaysRecords(long dayStart) {
        // the app reaches Room from its worker threads
        try {
            // A fresh single-thread executor runs the blocking query, and get waits for its
            // result.
            return Executors.newSingleThreadExecutor().submit(() -> KeepFileDb.Companion.getInstance().spaceDao()
                    .findBetween(dayStart, dayStart + 86399).blockingGet()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
