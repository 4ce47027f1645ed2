/*
 * Sniffs a file's type from its first bytes. readFileHead opens the file, reads three bytes and
 * turns them into an uppercase hex string with bytesToHex. getFileType looks that string up in
 * HEADER_TO_EXT and folds the extension into one of four category strings. The table is filled
 * once by the static block at class load and is shared by all callers. Failures from a bad path up
 * to an unknown header end as "OTHER_TYPE", not an exception.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class FileHeadUtils {
    private static final String TAG = FileHeadUtils.class.getSimpleName();

    /**
     * Keys are uppercase hex with no separators, the same form bytesToHex produces, and several
     * keys map to one extension; getFileType looks up the six-character string read from the file.
     */
    public static final HashMap<String, String> HEADER_TO_EXT = new HashMap<>();

    static {
        HEADER_TO_EXT.put("FFD8FF", "jpg");
        HEADER_TO_EXT.put("89504E", "png");
        HEADER_TO_EXT.put("474946", "gif");
        HEADER_TO_EXT.put("49492A", "tif");
        HEADER_TO_EXT.put("424D36", "bmp");
        HEADER_TO_EXT.put("494433", "mp3");
        HEADER_TO_EXT.put("574156", "wav");
        HEADER_TO_EXT.put("524946", "avi");
        HEADER_TO_EXT.put("415649", "avi");
        HEADER_TO_EXT.put("000000", "mp4");
        HEADER_TO_EXT.put("464C56", "flv");
        HEADER_TO_EXT.put("6D6F6F", "mov");
        HEADER_TO_EXT.put("41433130", "dwg");
        HEADER_TO_EXT.put("38425053", "psd");
        HEADER_TO_EXT.put("7B5C727466", "rtf");
        HEADER_TO_EXT.put("3C3F786D6C", "xml");
        HEADER_TO_EXT.put("68746D6C3E", "html");
        HEADER_TO_EXT.put("44656C69766572792D646174653A", "eml");
        HEADER_TO_EXT.put("D0CF11E0", "doc");
        HEADER_TO_EXT.put("5374616E64617264204A", "mdb");
        HEADER_TO_EXT.put("252150532D41646F6265", "ps");
        HEADER_TO_EXT.put("255044462D312E", "pdf");
        HEADER_TO_EXT.put("504B0304", "zip");
        HEADER_TO_EXT.put("52617221", "rar");
        HEADER_TO_EXT.put("2E524D46", "rm");
        HEADER_TO_EXT.put("000001BA", "mpg");
        HEADER_TO_EXT.put("000001B3", "mpg");
        HEADER_TO_EXT.put("3026B2758E66CF11", "asf");
        HEADER_TO_EXT.put("4D546864", "mid");
        HEADER_TO_EXT.put("1F8B08", "gz");
        HEADER_TO_EXT.put("", "");
    }

    /**
     * Returns the first three bytes as six hex characters, or null when the path is empty,
     * missing, a directory or under seven bytes long, or when opening or reading throws.
     */
    public static String readFileHead(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()) {
            Log.i(TAG, "file == null || !file.exists() || file.isDirectory()");
            return null;
        }
        if (file.length() < 7) {
            return null;
        }
        String headString = null;
        FileInputStream is = null;
        // Any exception here is swallowed and leaves headString null; the finally block closes the
        // stream whether or not the read succeeded.
        try {
            is = new FileInputStream(filePath);
            byte[] head = new byte[3];
            is.read(head, 0, head.length);
            headString = bytesToHex(head);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return headString;
    }

    /**
     * Returns "IMAGE_TYPE", "VIDEO_TYPE", "AUDIO_TYPE" or "OTHER_TYPE". For example, a head of
     * "FFD8FF" maps to "jpg" and so to "IMAGE_TYPE", while a null head or one absent from the
     * table gives "OTHER_TYPE".
     */
    public static String getFileType(String filePath) {
        String headString = readFileHead(filePath);
        Log.i(TAG, "headString is: " + headString);
        if (TextUtils.isEmpty(headString)) {
            return "OTHER_TYPE";
        }
        if (!HEADER_TO_EXT.containsKey(headString)) {
            return "OTHER_TYPE";
        }
        String ext = HEADER_TO_EXT.get(headString);
        if ("jpg".equals(ext) || "png".equals(ext) || "gif".equals(ext) || "tif".equals(ext)
                || "bmp".equals(ext)) {
            return "IMAGE_TYPE";
        }
        if ("mp4".equals(ext) || "flv".equals(ext) || "mov".equals(ext)) {
            return "VIDEO_TYPE";
        }
        if ("mp3".equals(ext) || "wav".equals(ext) || "avi".equals(ext)) {
            return "AUDIO_TYPE";
        }
        return "OTHER_TYPE";
    }


    /**
     * Each byte is masked with 0xFF so a negative Java byte prints as unsigned, and a zero is
     * prepended to single-digit results: 0x0A gives "A", padded to "0A", and -1 becomes 255,
     * giving "FF". Null or empty input returns null.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
