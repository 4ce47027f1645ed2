package com.cylerix.android.keepclean.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Media type of a file from its extension, and opening a file in another app.
 */
public class MediaFileUtil {

    private static final String FILE_PROVIDER_AUTHORITY = "com.cylerix.android.keepfile.fileprovider";

    public static boolean isImageFile(String path) {
        return getMimeType(path).startsWith("image/");
    }

    public static boolean isVideoFile(String path) {
        return getMimeType(path).startsWith("video/");
    }

    public static boolean isAudioFile(String path) {
        return getMimeType(path).startsWith("audio/");
    }

    /**
     * Opens the file with an app that can view its type; does nothing when no app can.
     */
    public static void openFile(Activity activity, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String mimeType = getMimeType(path);
        intent.setDataAndType(FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file),
                mimeType.isEmpty() ? "*/*" : mimeType);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIME type from the file extension, or "" when the extension is unknown.
     */
    private static String getMimeType(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "" : mimeType;
    }
}
