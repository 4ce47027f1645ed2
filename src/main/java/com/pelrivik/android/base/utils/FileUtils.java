package com.pelrivik.android.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File helpers. The path operations go through blankj's FileUtils; copies create the missing
 * parent directories and replace an existing destination, deletes remove directories with their
 * contents. The *Object methods keep Serializable objects in files of the app's files directory.
 */
public class FileUtils {

    public static boolean copyFile(File src, File dest) {
        return com.blankj.utilcode.util.FileUtils.copy(src, dest);
    }

    public static boolean copyFileByPath(String srcPath, String destPath) {
        return com.blankj.utilcode.util.FileUtils.copy(srcPath, destPath);
    }

    public static boolean deleteFileOrDirByPath(String path) {
        return com.blankj.utilcode.util.FileUtils.delete(path);
    }

    public static boolean isFileExistsByPath(String path) {
        return com.blankj.utilcode.util.FileUtils.isFileExists(path);
    }

    public static boolean isDirByPath(String path) {
        return com.blankj.utilcode.util.FileUtils.isDir(path);
    }

    public static String getFileName(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileName(path);
    }

    /**
     * Extension without the dot, e.g. "jpg" for "/a/b.jpg"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileExtension(path);
    }

    public static String formatFileSize(long size) {
        return com.blankj.utilcode.util.ConvertUtils.byte2FitMemorySize(size);
    }

    /**
     * Writes obj to the file fileName in the files directory, replacing an older one.
     */
    public static void saveObject(Context context, String fileName, Serializable obj) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(obj);
        }
    }

    /**
     * Reads an object written by saveObject; null when the file does not exist.
     */
    public static <T> T getObject(Context context, String fileName, Class<T> clazz) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return clazz.cast(in.readObject());
        }
    }

    public static boolean deleteObjectFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).delete();
    }
}
