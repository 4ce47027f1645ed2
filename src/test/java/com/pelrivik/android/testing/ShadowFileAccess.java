package com.pelrivik.android.testing;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;

/**
 * Robolectric's device answers Os.access with false for every path (the native call is not shadowed); this answers
 * it from the file system as a device does: true when the file allows the mode, ENOENT when it is missing.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowFileAccess extends ShadowLinux {

    @Implementation
    public boolean access(String path, int mode) throws ErrnoException {
        File file = new File(path);
        if (!file.exists()) {
            throw new ErrnoException("access", OsConstants.ENOENT);
        }
        return ((mode & OsConstants.R_OK) == 0 || file.canRead())
                && ((mode & OsConstants.W_OK) == 0 || file.canWrite())
                && ((mode & OsConstants.X_OK) == 0 || file.canExecute());
    }
}
