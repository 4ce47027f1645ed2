package com.pelrivik.android.testing;

import com.pelrivik.android.base.common.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The storage root the app read at its first start in this process (a constant): it can hold earlier tests' files,
 * while each test's device storage starts empty.
 */
public final class AppStorage {

    private AppStorage() {
    }

    /** Deletes everything under the app's storage root. */
    public static void empty() {
        File[] entries = new File(Constants.externalStoragePath).listFiles();
        for (File entry : entries == null ? new File[0] : entries) {
            deleteTree(entry);
        }
    }

    /** A file of the given size at the given path under the app's storage root, its folders made. */
    public static File sized(String relative, long size) throws IOException {
        File file = new File(Constants.externalStoragePath, relative);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Deletes a file or a folder with all it holds; true when the file itself went. */
    public static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        return file.delete();
    }
}
