package com.pelrivik.android.keepfile.uitls.compress;

import static org.junit.Assert.assertEquals;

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
import java.util.concurrent.atomic.AtomicReference;

/** A broken archive fails as the code says. */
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
    public void aBrokenArchiveFails() throws Exception {
        String broken = write("broken.zip", "not a zip at all").getPath();

        assertEquals("error 5", unpack(broken));
    }

    private String unpack(String archive) {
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
        Await.atStandingClock(() -> result.get() != null);
        return result.get();
    }

    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
