/*
 * Robolectric tests for the junk clean. They lay out files on an emptied simulated storage, open
 * the junk list the way the home screen does, and wait for its presenter to reach STATE_FINISH.
 * Each test then checks the group sizes, clicks through the ticks and the clean button, and builds
 * each next screen from the intent the previous one started. Shared helpers set up all-files
 * access, a StorageDocuments provider backed by real files under SafUtils.storageRoot, a playable
 * notification sound and media store rows. Every test follows the same order: storage device
 * first, then the files, then the scan, then the clicks, because the scan reads storage once when
 * the list opens.
 */
package com.cylerix.android.keepclean.ui.clean;

import static com.pelrivik.android.testing.AppStorage.sized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepclean.util.saf.SafUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.testing.AppStorage;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;

/** The junk scan finds, sizes and groups the junk the device holds, and the clean deletes it and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    // the app's storage root (read once per process)
    private final File root = new File(Constants.externalStoragePath);

    // the storage starts empty
    @Before
    public void emptyStorage() {
        // Runs before every test, so the sizes and totals a test asserts count only the files that
        // test creates.
        AppStorage.empty();
    }

    @Test
    public void junkIsFoundSizedAndDeletedAndTheRestIsLeftAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the list opens: the scan reaches Android/data through the
        // StorageDocuments provider this registers.
        storageDevice(app);
        // Registers DeviceMediaStore under the "media" authority, so the apk row that
        // addToMediaStore inserts can be queried back by the scan.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // Only com.example.notes is installed, so its cache counts as app cache (group 1), while
        // the folder of the absent com.gone.app is expected as residual (group 2).
        DevicePackages.install(app, "com.example.notes", null);
        File cache = sized("Android/data/com.example.notes/cache/img.bin", 1000);
        // getParentFile makes the expected item the package folder itself; the same applies to the
        // ad and thumbnail folders below.
        File residual = sized("com.gone.app/data.bin", 300).getParentFile();
        File ad = sized("ad/banner.dat", 500).getParentFile();
        File log = sized("Documents/app/debug.log", 100);
        File empty = new File(root, "EmptyFolder");
        empty.mkdirs();
        File thumbs = sized("DCIM/.thumbnails/t1.jpg", 400).getParentFile();
        File apk = sized("Download/old-game.apk", 2000);
        // Gives the package manager archive info for this exact path, so parsing the apk yields a
        // package name as a real archive would.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), DevicePackages.info("com.example.game", null));
        addToMediaStore(app, apk, "old-game");
        // A document, a file in the installed app's files folder rather than its cache, and a
        // camera photo; the clean must leave each of them.
        File[] kept = {sized("Documents/report.pdf", 700), sized("Android/data/com.example.notes/files/keep.dat", 800),
                sized("DCIM/Camera/photo.jpg", 900)};
        // Folder lengths come from the file system and are not fixed numbers, so the expectations
        // use the measured values.
        long residualSize = residual.length();
        long emptySize = empty.length();

        // the home screen opens the junk list
        ActivityController<TrashListActivity> list = scannedJunkList();
        TrashPresenter presenter = list.get().presenter;

        // Keys each group by its type; the asserts then look up types 1, 2, 3, 4 and 7.
        Map<Integer, Long> groups = new HashMap<>();
        for (TrashGroup group : presenter.getGroups()) {
            groups.put(group.type, group.totalSize);
        }
        assertEquals(Long.valueOf(1200), groups.get(1)); // app cache, counted at 1.2 times
        assertEquals(Long.valueOf(residualSize), groups.get(2));
        // Traced: the ad folder's 500 bytes become 500 × 1.2 = 600, and the 100-byte log becomes
        // 120, while the empty folder is added at its measured length, unscaled.
        assertEquals(Long.valueOf(600 + 120 + emptySize), groups.get(3)); // ad folder, log file, empty folder
        // The apk and the thumbnails (group 7) count at their plain sizes, unlike cache and ad
        // junk.
        assertEquals(Long.valueOf(2000), groups.get(4));
        assertEquals(Long.valueOf(400), groups.get(7));
        // With the residual folder and the empty folder at their measured lengths, this sum must
        // equal both the presenter's total and the size extra the next two screens receive.
        long total = 1200 + residualSize + 600 + 120 + emptySize + 2000 + 400;
        assertEquals(total, presenter.getTotalSize());

        list.get().findViewById(R.id.layout_func).performClick();
        // getNextStartedActivity removes the intent, so the later lookup for the result screen
        // sees the one started after it.
        Intent animation = shadowOf(app).getNextStartedActivity();
        assertEquals(TrashCleanAnimationActivity.class.getName(), animation.getComponent().getClassName());
        assertEquals(total, animation.getLongExtra("intent_trash_result_size", 0));
        // Building the animation screen with the list's intent is what runs the deletion; it
        // finishes off the test thread, so the test polls with the clock running.
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, animation).setup();
        // Waits on three of the removed items only; the loop below then checks all seven and the
        // three kept files.
        Await.withClockRunning(() -> !cache.exists() && !apk.exists() && !thumbs.exists());
        for (File gone : new File[]{cache, residual, ad, log, empty, apk, thumbs}) {
            assertFalse(gone.getPath(), gone.exists());
        }
        for (File keep : kept) {
            assertTrue(keep.getPath(), keep.exists());
        }
        // awaitResultScreen only peeks at the intent, so the next line can still take it.
        awaitResultScreen(app);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(total, result.getLongExtra("intent_trash_result_size", 0));
        // Setting up the result screen with the carried total checks that it starts from that
        // intent without throwing.
        Robolectric.buildActivity(TrashCleanResultActivity.class, result).setup();
    }

    // leaving the list mid-scan, as the exit dialog's Leave does, ends the scan without an error that
    // nothing receives (on a device such an error ends the app)
    @Test
    public void leavingDuringTheScanEndsItWithoutAnUndeliveredError() throws Exception {
        // A thread-safe list, because RxJava may hand errors to the global handler from a
        // scheduler thread.
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // The global handler receives every error that has no subscriber left to take it.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            Application app = RuntimeEnvironment.getApplication();
            storageDevice(app);
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            IntentUtil.openTrashList(home, 0);
            TrashListActivity screen = Robolectric.buildActivity(TrashListActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // Waits until the scan's subscription exists, so finishing the screen stops a running
            // scan rather than one not yet begun.
            Await.withClockRunning(() -> ReflectionHelpers.getField(screen.presenter, "scanDisposable") != null);
            screen.finish();
            // Gives background threads time to raise any late error before the list is checked.
            Thread.sleep(1500);
            // Comparing against an empty list prints any captured errors when the test fails.
            assertEquals(new ArrayList<Throwable>(), undelivered);
        } finally {
            // The plugin handler is static, so resetting it keeps other tests from inheriting this
            // capture.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void tickingGroupsAndRowsChangesWhatIsCleaned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storageDevice(app);
        DevicePackages.install(app, "com.example.notes", null);
        File cache = sized("Android/data/com.example.notes/cache/img.bin", 1000);
        File ad = sized("ad/banner.dat", 500);
        File log = sized("Documents/app/debug.log", 100);
        TrashListActivity screen = scannedJunkList().get();
        TrashPresenter presenter = screen.presenter;
        // Traced: cache 1000 × 1.2 = 1200, ad 500 × 1.2 = 600, log 100 × 1.2 = 120, giving 1920.
        assertEquals(1200 + 600 + 120, presenter.getTotalSize());

        // every group starts ticked: the cache group's box unticks it
        row(screen, R.id.trash_type, screen.getString(R.string.JunkFiles_CacheJunk), 0).findViewById(R.id.choose_all)
                .performClick();
        // Unticking the cache group removes its 1200, leaving 720.
        assertEquals(600 + 120, presenter.getTotalSize());
        // the ad group lists its log files first, then its ad folders: unticking the log row leaves the ad group partly ticked; its box then ticks the whole group again
        row(screen, R.id.item_file_name, screen.getString(R.string.JunkFiles_ADJunk), 0).performClick();
        // The log's 120 drops out, leaving the ad folder's 600.
        assertEquals(600, presenter.getTotalSize());
        row(screen, R.id.trash_type, screen.getString(R.string.JunkFiles_ADJunk), 0).findViewById(R.id.choose_all)
                .performClick();
        // The group box adds the log back, so the total returns to 720.
        assertEquals(600 + 120, presenter.getTotalSize());

        screen.findViewById(R.id.layout_func).performClick();
        Intent animation = shadowOf(screen).getNextStartedActivity();
        // The clean carries only the ticked total, not the scan's full 1920.
        assertEquals(600 + 120, animation.getLongExtra("intent_trash_result_size", 0));
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, animation).setup();
        Await.withClockRunning(() -> !ad.exists() && !log.exists());
        // The unticked cache group's file survives the clean.
        assertTrue(cache.exists());
    }

    @Test
    public void anUntickedThumbnailGroupIsKeptAndOnlyItIsLeftAsJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storageDevice(app);
        File residual = sized("com.gone.app/data.bin", 300).getParentFile();
        File residual2 = sized("com.gone.other/data.bin", 300).getParentFile();
        File thumbs = sized("DCIM/.thumbnails/t1.jpg", 400).getParentFile();
        TrashListActivity screen = scannedJunkList().get();
        TrashPresenter presenter = screen.presenter;

        // the gallery thumbnails group's box unticks it; the two residual folders are cleaned
        row(screen, R.id.trash_type, screen.getString(R.string.JunkFiles_ResultSaveMoreSpace), 0)
                .findViewById(R.id.choose_all).performClick();
        screen.findViewById(R.id.layout_func).performClick();
        Robolectric.buildActivity(TrashCleanAnimationActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        awaitResultScreen(app);
        assertFalse(residual.exists() || residual2.exists());
        assertTrue(thumbs.exists());
        // the junk the home screen shows as left is the thumbnails alone
        assertEquals(400, SPHelper.getInstance().getLong("scan_result_size", 0));
        // the next junk list scans again instead of showing this stored result
        TrashCleanGlobalManager.getInstance().clearGlobalTrash();
    }

    // the n-th row of the junk list showing text in the view with the given id
    private static View row(TrashListActivity screen, int id, String text, int n) {
        // Measuring and laying out at an exact 1080 × 6000 makes the RecyclerView bind rows;
        // without a layout it has no children to search.
        RecyclerView list = screen.findViewById(R.id.rv_trash);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Because && short-circuits, n is decremented only on rows whose text matches: n = 0
            // returns the first match, n = 1 the second.
            if (view != null && view.getText().toString().equals(text) && n-- == 0) {
                return list.getChildAt(i);
            }
        }
        // Reached when fewer than n + 1 bound rows show the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void theDailyAutoCleanDoesNothingForANonMemberAndCleansForAMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The auto clean needs only all-files access, not the documents provider or the
        // notification sound.
        allFilesAccess(app);
        File ad = sized("ad/banner.dat", 500);
        File report = sized("Documents/report.pdf", 700);
        // the user turned the daily auto clean on; the keep-alive service listens for its alarm
        SPHelper.getInstance().putBoolean("auto_junk_file", true);
        Robolectric.buildService(KeepAliveService.class).create();

        autoCleanAlarm(app);
        // Sleeping, then idling, lets any background work started by the alarm post its results
        // before the test checks that nothing happened.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.exists());
        // A day count still at 0 means no clean was recorded for a non-member.
        assertEquals(0, SPHelper.getInstance().getInt("auto_junk_file_day", 0));

        // the same alarm once the user is a member
        UserModel member = new UserModel();
        member.memberlevel = 1;
        // Stores the member under user_bean_key, the key the app reads the user from.
        SPHelper.getInstance().putObject("user_bean_key", member);
        autoCleanAlarm(app);
        // The day count reaching 1 marks the member's clean as done.
        Await.withClockRunning(() -> SPHelper.getInstance().getInt("auto_junk_file_day", 0) == 1);
        assertFalse(ad.exists());
        assertTrue(report.exists());
        // 500 × 1.2f = 600.0f, cast to 600; only the ad file counts, since the report is not junk.
        assertEquals((long) (500 * 1.2f), SPHelper.getInstance().getLong("auto_junk_file_size", 0));
    }

    // all-files access, the device's storage documents (whose Android/data tree the user granted the app) and the
    // notification sound that the junk scan and its notification use
    private static void storageDevice(Application app) {
        allFilesAccess(app);
        // Serves the external storage documents authority from StorageDocuments, so document calls
        // reach real test files.
        Robolectric.setupContentProvider(StorageDocuments.class, "com.android.externalstorage.documents");
        notificationSound(app);
    }

    // the junk list as the home screen opens it, once its scan has finished
    private static ActivityController<TrashListActivity> scannedJunkList() {
        // A bare activity stands in as the home screen; openTrashList starts the list from it, so
        // its shadow holds the intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openTrashList(home, 0);
        ActivityController<TrashListActivity> list = Robolectric.buildActivity(TrashListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        TrashPresenter presenter = list.get().presenter;
        // Waits with the clock running until the presenter reports STATE_FINISH, so the groups and
        // totals are final.
        Await.withClockRunning(() -> presenter.getState() == TrashPresenter.STATE_FINISH);
        return list;
    }

    // the cleaning animation has handed on to the result screen
    private static void awaitResultScreen(Application app) {
        Await.withClockRunning(() -> {
            // Peeks rather than takes, leaving the intent for the caller.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(TrashCleanResultActivity.class.getName());
        });
    }

    // the device's notification sound, which the app rings for the junk-found notification
    private static void notificationSound(Application app) {
        // Registers media info for the default notification URI, because Robolectric's shadow
        // media player rejects data sources it has no info for. The info gives a 500 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static void autoCleanAlarm(Application app) {
        // setPackage makes the broadcast explicit to this app; idling the main looper then
        // delivers it to the receiver.
        app.sendBroadcast(new Intent("AUTO_JUNK_FILE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void allFilesAccess(Application app) {
        // the device's shared storage volume, to which the user allowed the app all-files access
        ShadowEnvironment.addExternalDir("emulated");
        // Sets the manage-external-storage app-op to allowed for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Storage documents as the device's provider serves them: ids "primary:<path under the storage root>". */
    public static class StorageDocuments extends ContentProvider {
        /**
         * Takes the document id after its first ':' as a path under SafUtils.storageRoot, so
         * "primary:Android/data" maps to the Android/data folder there. An id with no ':' is used
         * whole.
         */
        private static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(SafUtils.storageRoot, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            File file = file(uri);
            // A URI ending in "/children" lists the folder's entries; any other URI describes the
            // single document.
            File[] rows = uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file};
            // A null listing or a first row that does not exist yields an empty cursor instead of
            // failing.
            for (File row : rows == null || !rows[0].exists() ? new File[0] : rows) {
                // Rebuilds the document id by cutting SafUtils.storageRoot off the path and
                // prefixing "primary:".
                String id = "primary:" + row.getPath().substring(SafUtils.storageRoot.length());
                // The values are added by position, so they match only if the caller's projection
                // lists id, size, MIME type, name and last-modified in that order.
                cursor.addRow(new Object[]{id, row.length(), row.isDirectory()
                        ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream", row.getName(),
                        row.lastModified()});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.deleteDocument reaches the provider as
            // call("android:deleteDocument") with the document URI under EXTRA_URI.
            File file = file(extras.getParcelable(DocumentsContract.EXTRA_URI));
            // Any other method, or a delete that fails, throws back to the caller rather than
            // reporting success.
            if (!"android:deleteDocument".equals(method) || !AppStorage.deleteTree(file)) {
                throw new IllegalStateException("cannot " + method + " " + file);
            }
            return null;
        }

        /**
         * Creation always succeeds; type, insert, delete and update return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static void addToMediaStore(Application app, File file, String title) {
        // Builds one row for the external files table: the file's path, its size, a title, the apk
        // MIME type and the date added.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.TITLE, title);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/vnd.android.package-archive");
        // The media store keeps DATE_ADDED in seconds, so the millisecond lastModified is divided
        // by 1000.
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, file.lastModified() / 1000);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }
}
