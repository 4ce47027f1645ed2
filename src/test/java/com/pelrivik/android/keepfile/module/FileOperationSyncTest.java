/*
 * Works the file manager as a user would, on a storage root with all-files access and a media
 * store served by DeviceMediaStore. It checks that each operation leaves the old path out of both
 * the media store and the app's Room index, and puts the new path in both. Paths reach the store
 * only when scan() turns the scanner requests recorded so far into rows and change notices. Each
 * operation is therefore followed by scan() and then by polling the index. The helpers share the
 * main looper, which idle() drains, and the clock, which select() and more() move forward.
 */
package com.pelrivik.android.keepfile.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.dialog.FilePasteDialog;
import com.pelrivik.android.keepfile.dialog.FileRenameDialog;
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment;
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder;
import com.pelrivik.android.keepfile.widget.FileOperationView;
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode;
import com.pelrivik.android.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Rename, delete and move from the file manager keep the device's media store and the app's index (Room, kept by the
 * media-store observer FileObs) in step with the disk.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationSyncTest {

    /**
     * Ids for rows scan() inserts, taken in turn: the first stored file gets 7000000, the next
     * 7000001.
     */
    private static long nextId = 7_000_000;
    /**
     * Its authority is "media", where device() registers DeviceMediaStore; its last segment is not
     * a number, so queries on it use the caller's selection.
     */
    private final Uri files = MediaStore.Files.getContentUri("external");
    private Application app;
    private File root;
    private File work;
    private ActivityController<FileManagerActivity> controller;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // all-files access, as the user gives it in Settings
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 10_000, 10_000, 10_000);
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        work = new File(root, "Work");
        // Creates Work and its dest folder, the target of the move.
        new File(work, "dest").mkdirs();
        // past the splash: the app runs in full
        FileApplication.initApplication(app);
    }

    @After
    public void close() throws Exception {
        // Null when the test failed before open().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void renameDeleteAndMoveUpdateTheMediaStoreAndTheIndex() throws Exception {
        String a = file("a.jpg");
        String b = file("b.jpg");
        String c = file("c.jpg");
        // The three files get their rows and change notices here; awaitIndexed then waits until
        // the index holds each one.
        scan();
        awaitIndexed(a, b, c);
        open();

        // Rename is behind the bar's More menu; delete and move below are on the bar itself.
        more(select("a.jpg"), R.id.tv_rename);
        FileRenameDialog rename = shown(FileRenameDialog.class);
        ((EditText) rename.requireView().findViewById(R.id.et_edit)).setText("renamed.jpg");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        String renamed = new File(work, "renamed.jpg").getPath();
        // Turns the paths the rename handed to the scanner into store changes: the old path's row
        // is dropped and a row is added for renamed.jpg.
        scan();
        assertInStep(a, renamed);

        select("b.jpg").findViewById(R.id.tv_delete).performClick();
        shown(ConfirmDialog.class).requireView().findViewById(R.id.btn_confirm).performClick();
        // Waiting for the file to leave the disk first lets scan() see it missing and drop its
        // row.
        Await.atStandingClock(() -> !new File(b).exists());
        scan();
        assertInStep(b, null);

        select("c.jpg").findViewById(R.id.tv_move).performClick();
        FilePasteDialog paste = shown(FilePasteDialog.class);
        // The dialog's first child fragment is a FileManagerFragment acting as the folder picker.
        FileManagerFragment picker = (FileManagerFragment) paste.getChildFragmentManager().getFragments().get(0);
        // navigateTo is called only once the picker has opened a folder.
        Await.atStandingClock(() -> picker.getCurrentPath() != null);
        File dest = new File(work, "dest");
        picker.navigateTo(dest);
        Await.atStandingClock(() -> dest.getPath().equals(picker.getCurrentPath()));
        paste.requireView().findViewById(R.id.tv_paste).performClick();
        Await.atStandingClock(() -> !new File(c).exists());
        scan();
        assertInStep(c, new File(dest, "c.jpg").getPath());
    }

    /** The old path has left the media store and the index; the new one (if any) is in both. */
    private void assertInStep(String gone, String now) throws Exception {
        // The app updates the index on its own schedule, so it is polled; the store was written
        // within scan(), so one read suffices, and -1 there means no row.
        Await.atStandingClock(() -> !indexed(gone) && (now == null || indexed(now)));
        assertEquals(-1, mediaId(gone));
        if (now != null) {
            assertTrue(mediaId(now) > 0);
        }
    }

    // ---- the device: files, its media scanner ----

    private String file(String name) throws Exception {
        File file = new File(work, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        // Recorded by Robolectric's scanner shadow just like the app's own requests, for the next
        // scan().
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[] {file.getPath()}, null, null);
        return file.getPath();
    }

    /**
     * What the device's media scanner does with the paths the app asked it to scan: a file there gets its row, a
     * path no longer there loses it; each changed row is announced under its own uri.
     */
    private void scan() {
        // Runs queued main-thread work first, so the scan requests it makes are recorded before
        // being read.
        idle();
        // Copied before reset(), which clears the recorded paths.
        List<String> paths = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
        ShadowMediaScannerConnection.reset();
        for (String path : paths) {
            File file = new File(path);
            long id = mediaId(path);
            // A file with no row is added and a missing file with a row is removed; any other
            // path, such as a file already stored, is skipped with no notice. After a rename, the
            // old path is gone but still has a row, so it is deleted, and the new file has no row,
            // so it is inserted.
            if (file.isFile() && id < 0) {
                id = nextId++;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns._ID, id);
                values.put(MediaStore.Files.FileColumns.DATA, path);
                values.put(MediaStore.Files.FileColumns.SIZE, file.length());
                values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
                values.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                app.getContentResolver().insert(files, values);
            } else if (!file.exists() && id >= 0) {
                app.getContentResolver().delete(files, "_id=?", new String[] {String.valueOf(id)});
            } else {
                continue;
            }
            // Announced under the item's own uri, such as files/7000000, naming which row changed.
            app.getContentResolver().notifyChange(Uri.withAppendedPath(files, String.valueOf(id)), null);
        }
        // Delivers the notices and any main-thread work they lead to.
        idle();
    }

    private long mediaId(String path) {
        try (Cursor cursor = app.getContentResolver().query(files, new String[] {"_id"}, "_data=?",
                new String[] {path}, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Room refuses queries on the main thread, so the DAO call runs on a new single-thread
     * executor while this thread blocks on it; failures come back unchecked, so the method can
     * serve as a polling condition.
     */
    private static boolean indexed(String path) {
        try {
            List<MsEntity> rows = Executors.newSingleThreadExecutor()
                    .submit(() -> KeepFileDb.Companion.getInstance().msDao().queryByPath(path)).get();
            return !rows.isEmpty();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void awaitIndexed(String... paths) {
        for (String path : paths) {
            Await.atStandingClock(() -> indexed(path));
        }
    }

    // ---- the file manager, as the user works it ----

    private void open() {
        // startWithTarget needs a host activity; Robolectric records the intent it starts instead
        // of launching it, and that intent builds the activity under test.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileManagerActivity.startWithTarget(host, work.getPath());
        controller = Robolectric.buildActivity(FileManagerActivity.class, shadowOf(host).getNextStartedActivity())
                .setup();
        Await.atStandingClock(() -> names().contains("a.jpg"));
    }

    private FileOperationView select(String name) {
        SystemClock.sleep(1100); // rows ignore taps that follow each other closely
        Await.atStandingClock(() -> names().contains(name));
        RecyclerView list = fragment().requireView().findViewById(R.id.recyclerView);
        // Without measure and layout the list has no view holders, and
        // findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Adapter positions count the header views before the data, so the data index is shifted
        // by the header count.
        list.findViewHolderForAdapterPosition(names().indexOf(name) + adapter.getHeaderLayoutCount()).itemView
                .performLongClick();
        idle();
        FileOperationView bar = FileOperationViewHolder.INSTANCE.getView();
        // The bar's first selected item must be the file just long-pressed.
        assertEquals(name, bar.getData().getFirst().getDisplayName());
        return bar;
    }

    private void more(FileOperationView bar, int action) {
        bar.findViewById(R.id.tv_more).performClick();
        SystemClock.sleep(1100);
        bar.findViewById(action).performClick();
        idle();
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        // Idling lets the click's fragment transaction commit; a dialog counts as shown only once
        // it has a view, and otherwise AssertionError names the type.
        idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private FileManagerFragment fragment() {
        return (FileManagerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Empty until the fragment and its view exist, so polling conditions may call this
        // straight after setup.
        if (fragment() == null || fragment().getView() == null) {
            return names;
        }
        RecyclerView list = fragment().requireView().findViewById(R.id.recyclerView);
        for (Object node : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            // Items are FileManagerNodes in data order, which select() uses for the row index.
            names.add(((FileManagerNode) node).getInfo().getDisplayName());
        }
        return names;
    }

    private static void idle() {
        // Runs every task already due on the main looper, leaving the clock where it is.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
