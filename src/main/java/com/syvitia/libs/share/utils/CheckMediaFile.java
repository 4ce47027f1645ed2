package com.syvitia.libs.share.utils;

import com.syvitia.common.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * <p>检查媒体文件的实际格式</p>
 */
public class CheckMediaFile {

    /**
     * True when the file is an MP4-family video (MP4, M4V, 3GP, MOV): the file starts with an
     * ISO base media "ftyp" box, whose type sits at bytes 4 to 7. Audio-only brands (M4A, M4B,
     * M4P) and unreadable files give false.
     */
    public static boolean isVideo(String path) {
        byte[] header = new byte[12];
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            int read = 0;
            while (read < header.length) {
                int n = in.read(header, read, header.length - read);
                if (n == -1) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtil.closeQuietly(in);
        }
        String boxType = new String(header, 4, 4, StandardCharsets.US_ASCII);
        if (!"ftyp".equals(boxType)) {
            return false;
        }
        String brand = new String(header, 8, 4, StandardCharsets.US_ASCII);
        return !brand.startsWith("M4A") && !brand.startsWith("M4B") && !brand.startsWith("M4P");
    }
}
