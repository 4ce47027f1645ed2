package com.pelrivik.android.testing;

import android.graphics.ImageDecoder;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's image decoder has no shadow for the file-descriptor form Android 14+ uses for a File source
 * (nCreate(fd, length, ...)), so ImageDecoder.createSource(File) decodes to nothing; this reads the file and decodes
 * its bytes as the byte-array source does.
 */
@Implements(value = ImageDecoder.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        byte[] bytes = new FileInputStream(fd).readAllBytes();
        return nCreate(bytes, 0, bytes.length, preferAnimation, src);
    }
}
