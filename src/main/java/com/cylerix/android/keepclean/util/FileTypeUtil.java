/*
 * Classifies a file path into an integer category code by its extension. A lowercase extension
 * table maps to image, audio, video or apk, which become codes 8, 10, 9 and 4, and everything else
 * gets 6. An mp4 file under either listed Instagram music folder returns 10, the audio code,
 * before the table is consulted.
 */
package com.cylerix.android.keepclean.util;

import android.text.TextUtils;

import com.cylerix.android.keepclean.constants.Constants;

import java.util.HashMap;

public class FileTypeUtil {
    /**
     * Filled once by the static block at class initialisation and only read afterwards.
     */
    private static final HashMap<String, String> typeByExtension = new HashMap<>();

    public static int getFileType(String path) {
        String ext = getExtension(path);
        String typeName = null;

        if (ext != null) {
            // This comparison is case-sensitive. An ".MP4" path skips the Instagram check and is
            // looked up in lowercase, which gives 9.
            if ("mp4".equals(ext) && isInstagramPath(path)) {
                return 10;
            }
            typeName = typeByExtension.get(ext.toLowerCase());
        }

        if (!TextUtils.isEmpty(typeName)) {
            if (typeName.contains("video")) {
                return 9;
            } else if (typeName.contains("image")) {
                return 8;
            } else if (typeName.contains("audio")) {
                return 10;
            } else if (typeName.contains("apk")) {
                return 4;
            }
        }

        // A null path, a path with no extension or an unknown extension all end here with 6.
        return 6;
    }


    private static String getExtension(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Takes the text after the last dot, provided the dot is not the final character. For
            // example, "a/b.tar.gz" gives "gz" and "file." gives null. "dir.v2/file" gives
            // "v2/file", which is not in the table, so the result is 6.
            int index = path.lastIndexOf('.');
            if ((index > -1) && (index < (path.length() - 1))) {
                return path.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * Built from Constants.SDCARD_ROOT at class initialisation and matched as plain string
     * prefixes.
     */
    private static String[] instagramPaths = {Constants.SDCARD_ROOT + "/Android/data/com.instagram.android/files/music"
            , Constants.SDCARD_ROOT + "/Music/Instagram"};

    private static boolean isInstagramPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String p : instagramPaths) {
            if (path.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    static {
        typeByExtension.put("jpg", "image");
        typeByExtension.put("jpeg", "image");
        typeByExtension.put("png", "image");
        typeByExtension.put("webp", "image");
        typeByExtension.put("gif", "image");
        typeByExtension.put("bmp", "image");


        typeByExtension.put("mp3", "audio");

        typeByExtension.put("m4a", "audio");
        typeByExtension.put("wav", "audio");


        typeByExtension.put("amr", "audio");
        typeByExtension.put("awb", "audio");


        typeByExtension.put("wma", "audio");
        typeByExtension.put("ogg", "audio");

        typeByExtension.put("flac", "audio");

        typeByExtension.put("opus", "audio");

        typeByExtension.put("slk", "audio");


        typeByExtension.put("mp4", "video");
        typeByExtension.put("m4v", "video");

        typeByExtension.put("mov", "video");

        typeByExtension.put("3gp", "video");
        typeByExtension.put("3gpp", "video");
        typeByExtension.put("3gpp2", "video");

        typeByExtension.put("wmv", "video");

        typeByExtension.put("avi", "video");

        typeByExtension.put("mkv", "video");

        typeByExtension.put("flv", "video");
        typeByExtension.put("rm", "video");

        typeByExtension.put("rmvb", "video");
        typeByExtension.put("asf", "video");

        typeByExtension.put("asx", "video");

        typeByExtension.put("vob", "video");

        typeByExtension.put("apk", "apk");
    }

}
