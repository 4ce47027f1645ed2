package com.pelrivik.android.keepfile.uitls.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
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
import java.util.concurrent.atomic.AtomicReference;

/** Files packed by the app unpack again; a 7z from elsewhere unpacks; a broken archive fails as the code says. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private File dir;

    @Before
    public void storage() {
        RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 10_000, 10_000, 10_000);
        dir = new File(root, "work");
        dir.mkdirs();
    }

    @Test
    public void aZipMadeByTheAppUnpacksToTheSameFiles() throws Exception {
        ArrayList<String> sources = new ArrayList<>();
        sources.add(write("a.txt", "alpha").getPath());
        sources.add(write("b.txt", "beta").getPath());
        String zip = new File(dir, "pack.zip").getPath();

        BaseDoCompress packer = CompressManager.INSTANCE.createDoCompress(sources, zip);
        AtomicReference<String> packed = new AtomicReference<>();
        packer.setListener(new BaseDoCompress.OnDoCompressListener() {
            @Override public void onError(int code, long captain) { packed.set("error " + code); }
            @Override public void onProgress(int percent) { }
            @Override public void onComplete(String dstPath) { packed.set(dstPath); }
            @Override public void onStart() { }
        });
        packer.start();
        assertEquals(zip, await(packed));

        String unpacked = unpack(zip);
        assertEquals("alpha", read(new File(unpacked, "a.txt")));
        assertEquals("beta", read(new File(unpacked, "b.txt")));
    }

    @Test
    public void a7zFromElsewhereUnpacks() throws Exception {
        File sevenZ = new File(dir, "photos.7z");
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(write("note.txt", "seven"), "note.txt");
            out.putArchiveEntry(entry);
            out.write("seven".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }

        assertEquals("seven", read(new File(unpack(sevenZ.getPath()), "note.txt")));
    }

    @Test
    public void aBrokenArchiveFails() throws Exception {
        String broken = write("broken.zip", "not a zip at all").getPath();

        assertEquals("error 5", unpack(broken));
    }

    private String unpack(String archive) throws InterruptedException {
        BaseDeCompress unpacker = CompressManager.INSTANCE.createDeCompress(archive, new File(dir, "out").getPath());
        AtomicReference<String> result = new AtomicReference<>();
        unpacker.setListener(new BaseDeCompress.OnDeCompressListener() {
            @Override public void onStart() { }
            @Override public void onError(int code) { result.set("error " + code); }
            @Override public void onComplete(String dstPath) { result.set(dstPath); }
            @Override public void onProgress(int current, int total) { }
            @Override public void onCover(String path, boolean cover) { }
        });
        unpacker.start();
        return await(result);
    }

    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String await(AtomicReference<String> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }
}
