/*
 * Drives the archive tasks made by CompressManager under Robolectric, with mounted external
 * storage and a work folder under it, and checks what their listeners report. Each task is
 * started, then the main looper runs through Await until a listener sets the recorded outcome,
 * which is either the destination path or "error " followed by the code. Two tests start the same
 * task object a second time after an error, pressing start repeatedly through retryUntilDone, to
 * check that it runs again.
 */
package com.pelrivik.android.keepfile.uitls.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelrivik.android.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A broken archive fails as the code says. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * The work folder under external storage; every archive, source file and the "out" destination
     * sit in it.
     */
    private File dir;

    @Before
    public void storage() {
        RuntimeEnvironment.getApplication();
        // Storage is marked mounted before its directory is read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // Registers equal total, free and available block counts for the storage root, so StatFs
        // queries on it answer with these numbers.
        ShadowStatFs.registerStats(root, 10_000, 10_000, 10_000);
        dir = new File(root, "work");
        // The mkdirs result is not checked, so a failure here shows up later as an IOException
        // from write or zip.
        dir.mkdirs();
    }

    @Test
    public void aBrokenArchiveFails() throws Exception {
        // Plain text under a .zip name; the unpacker must report code 5 for it.
        String broken = write("broken.zip", "not a zip at all").getPath();

        assertEquals("error 5", unpack(broken));
    }

    @Test
    public void aFailedUnpackCanBeStartedAgain() throws Exception {
        // Guards the running flag: after an error a second start() on the same task must run again.
        File archive = new File(dir, "late.zip");
        // The archive does not exist yet, so the first run reports code 2; the same task object is
        // reused after the file is written.
        BaseDeCompress unpacker = CompressManager.INSTANCE.createDeCompress(archive.getPath(), new File(dir, "out").getPath());
        AtomicReference<String> result = new AtomicReference<>();
        unpacker.setListener(recorder(result, new ArrayList<>()));
        unpacker.start();
        Await.atStandingClock(() -> result.get() != null);
        assertEquals("error 2", result.get());

        zip(archive, "a.txt", "hello");
        // Cleared so the wait below sees only the second run's outcome, not the earlier error.
        result.set(null);
        retryUntilDone(unpacker::start, result);
        // The destination is the out folder plus the archive name without its extension: late.zip
        // gives out/late. getPath drops the trailing slash, so the separator is added back to
        // match what onComplete reports.
        assertEquals(new File(dir, "out/late/").getPath() + File.separator, result.get());
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "out/late/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedPackCanBeStartedAgain() throws Exception {
        // Guards the running flag of packing: after refusing an existing target, start() runs again.
        File source = write("plain.txt", "plain");
        // The target already holds a file, so the first pack reports code 2; deleting it lets the
        // retry write there.
        File target = write("taken.zip", "already here");
        BaseDoCompress packer = CompressManager.INSTANCE.createDoCompress(new ArrayList<>(Collections.singletonList(source.getPath())), target.getPath());
        AtomicReference<String> packed = new AtomicReference<>();
        packer.setListener(new BaseDoCompress.OnDoCompressListener() {
            // The shortfall argument is ignored; only the code is recorded.
            @Override public void onError(int code, long shortfall) { packed.set("error " + code); }
            @Override public void onProgress(int percent) { }
            @Override public void onComplete(String dstPath) { packed.set(dstPath); }
            @Override public void onStart() { }
        });
        packer.start();
        Await.atStandingClock(() -> packed.get() != null);
        assertEquals("error 2", packed.get());

        assertTrue(target.delete());
        packed.set(null);
        retryUntilDone(packer::start, packed);
        assertEquals(target.getPath(), packed.get());
        // A non-empty target shows that the retry wrote the archive, not just that it reported
        // success.
        assertTrue(target.length() > 0);
    }

    @Test
    public void anEmptyArchiveNeverReportsPastAHundredPercent() throws Exception {
        // Guards the progress of an archive with no entries: 1/0 gave Int.MAX_VALUE percent.
        File empty = new File(dir, "empty.zip");
        // A 22-byte end-of-central-directory record with only its signature bytes set; the other
        // 18 bytes stay zero, so the archive lists no entries.
        byte[] endOfCentralDirectory = new byte[22];
        endOfCentralDirectory[0] = 'P';
        endOfCentralDirectory[1] = 'K';
        endOfCentralDirectory[2] = 5;
        endOfCentralDirectory[3] = 6;
        Files.write(empty.toPath(), endOfCentralDirectory);
        List<Integer> percents = new CopyOnWriteArrayList<>();

        String result = unpack(empty.getPath(), percents);

        // Even with nothing to extract, the task completes with out/empty/ as its destination.
        assertEquals(new File(dir, "out/empty/").getPath() + File.separator, result);
        // At least one progress call must arrive, and each recorded value must lie within 0..100;
        // the message shows the whole list when the check fails.
        assertTrue("percents " + percents, !percents.isEmpty() && percents.stream().allMatch(p -> p >= 0 && p <= 100));
    }

    private String unpack(String archive) {
        return unpack(archive, new ArrayList<>());
    }

    private String unpack(String archive, List<Integer> percents) {
        // Every unpack writes into the same out folder, in a subfolder named after the archive.
        BaseDeCompress unpacker = CompressManager.INSTANCE.createDeCompress(archive, new File(dir, "out").getPath());
        AtomicReference<String> result = new AtomicReference<>();
        unpacker.setListener(recorder(result, percents));
        unpacker.start();
        // Blocks until onError or onComplete sets the result, or fails once the Await timeout
        // passes.
        Await.atStandingClock(() -> result.get() != null);
        return result.get();
    }

    /** Records the outcome ("error N" or the destination) and every percent reported. */
    private static BaseDeCompress.OnDeCompressListener recorder(AtomicReference<String> result, List<Integer> percents) {
        return new BaseDeCompress.OnDeCompressListener() {
            @Override public void onStart() { }
            @Override public void onError(int code) { result.set("error " + code); }
            @Override public void onComplete(String dstPath) { result.set(dstPath); }
            // Both values go into one list, current then total, so the range check in the
            // empty-archive test covers each of them.
            @Override public void onProgress(int current, int total) { percents.add(current); percents.add(total); }
            @Override public void onCover(String path, boolean cover) { }
        };
    }

    /** Presses start again, as a retry button would, until the task reports an outcome; the worker clears its flag just after the error callback. */
    private static void retryUntilDone(Runnable start, AtomicReference<String> result) {
        // Each poll first checks for an outcome, then presses start; Await idles the main looper
        // between polls so the callbacks a run posts reach the listener. A press made before the
        // earlier run has cleared its flag may start nothing, so the pressing repeats.
        Await.atStandingClock(() -> {
            if (result.get() != null) {
                return true;
            }
            start.run();
            return false;
        });
    }

    private static void zip(File file, String entry, String text) throws IOException {
        // try-with-resources closes the stream, which writes the central directory, so the archive
        // is complete when this returns.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
