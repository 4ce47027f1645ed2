/*
 * Fills DeviceMediaStore with rows for files written under the storage root, plus one row whose
 * file does not exist. It then runs the app's sync into its index, waits for the sync to finish
 * and reads the index back through MediaStoreModule. Every query runs on a worker thread and
 * blocks on its first result.
 */
package com.pelrivik.android.keepfile.module;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrivik.android.keepfile.model.FileCategory;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.model.RowInfo;
import com.pelrivik.android.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Files on the device reach the app's index through the media store sync and come back by type, folder, time and name. */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncTest {

    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Store ids, one per added row, starting at 1.
     */
    private long nextId = 1;

    @Test
    public void syncedFilesComeBackByTypeFolderTimeAndName() throws Exception {
        // Makes sure the Application has been created before the media store is registered and the
        // sync starts.
        RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        long day = 24 * 3600;
        long now = System.currentTimeMillis() / 1000;
        // The files are three days, one day, two days and zero days old, with the zip newest, so
        // each has its own time and they order as zip, report, song, photo.
        String photo = file("DCIM/Camera/beach.jpg", 300, now - 3 * day);
        String report = file("Download/report.pdf", 200, now - day);
        String song = file("Music/song.mp3", 100, now - 2 * day);
        String zip = file("Download/photos.zip", 400, now);
        // A store row with no file behind it: the pdf query below must leave it out.
        String gone = root + "/Download/deleted.pdf";
        addToMediaStore(gone, 50, now);

        DbSyncModule.INSTANCE.startSync();
        // Nothing is queried until the module reports the sync finished.
        Await.atStandingClock(DbSyncModule.INSTANCE::isSyncFinished);

        MediaStoreModule module = new MediaStoreModule();
        // by extension: only what exists on disk is listed
        List<RowInfo> pdfs = onDbThread(() -> module.queryByFolder(new HashSet<>(Arrays.asList("pdf")), false, false)
                .blockingFirst());
        assertEquals(Arrays.asList(report), paths(pdfs));
        // by category: each row holds its type
        for (RowInfo row : onDbThread(() -> module.queryByTimePage(new HashSet<>(Arrays.asList("jpg", "mp3")), 0)
                .blockingFirst())) {
            for (MsBaseInfo info : row.getFiles()) {
                // jpg files must come back as IMG and mp3 files as AUDIO.
                assertEquals(info.getData().endsWith(".jpg") ? FileCategory.IMG : FileCategory.AUDIO, info.getCategory());
            }
        }
        // by folder, newest first
        assertEquals(Arrays.asList(zip, report), paths(onDbThread(() -> module.queryDownloadByTime(root + "/Download")
                .blockingFirst())));
        // by time, newest first, in one row per day
        List<RowInfo> byTime = onDbThread(() -> module.queryByTimePage(
                new HashSet<>(Arrays.asList("jpg", "pdf", "mp3", "zip")), 0).blockingFirst());
        // Times of now and of one, two and three days back put zip, report, song and photo in that
        // order, each in its own row, hence a size of 4.
        assertEquals(Arrays.asList(zip, report, song, photo), paths(byTime));
        assertEquals(4, byTime.size());
        // by name
        List<MsBaseInfo> found = onDbThread(() -> module.searchFiles("repo", 0, 10).blockingFirst());
        assertEquals(1, found.size());
        assertEquals(report, found.get(0).getData());
    }

    private String file(String relative, int size, long modified) throws Exception {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // Each written file also gets its store row, with a size and dates matching the call.
        addToMediaStore(file.getPath(), size, modified);
        return file.getPath();
    }

    private void addToMediaStore(String path, int size, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns._ID, nextId++);
        values.put(MediaStore.Files.FileColumns.DATA, path);
        values.put(MediaStore.Files.FileColumns.SIZE, size);
        // Dates are in seconds; added and modified share the same value.
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, modified);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    /**
     * Flattens a list of day rows or of single files into their paths, keeping order: a RowInfo
     * adds all its files, and anything else is taken as one MsBaseInfo.
     */
    private static List<String> paths(List<? extends Object> rowsOrFiles) {
        List<String> paths = new ArrayList<>();
        for (Object item : rowsOrFiles) {
            if (item instanceof RowInfo) {
                for (MsBaseInfo info : ((RowInfo) item).getFiles()) {
                    paths.add(info.getData());
                }
            } else {
                paths.add(((MsBaseInfo) item).getData());
            }
        }
        return paths;
    }

    // the app reaches Room from its worker threads
    private static <T> T onDbThread(Callable<T> call) throws Exception {
        // Blocks until the call ends; a failure inside it surfaces from get() as an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
