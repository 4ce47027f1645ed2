/*
 * Resolves a MIME type from a file name by taking its last extension and scanning a fixed table of
 * extension-to-type pairs, returning the wildcard type on a miss. The table is a public array, so
 * its entries can be read or edited from outside, and getMimeType uses whatever it holds at call
 * time.
 */
package com.pelrivik.android.base.common;

import java.util.Locale;

public class SystemActionUtil {

    /**
     * File extension (with its dot) to MIME type. Archive types match the ones the file opener
     * compares against.
     */
    public static final String[][] MIME_MapTable = {
            {".3gp", "video/3gpp"},
            {".7z", "application/x-7z-compressed"},
            {".ai", "application/postscript"},
            {".apk", "application/vnd.android.package-archive"},
            {".asf", "video/x-ms-asf"},
            {".avi", "video/x-msvideo"},
            {".bin", "application/octet-stream"},
            {".bmp", "image/bmp"},
            {".c", "text/plain"},
            {".class", "application/octet-stream"},
            {".conf", "text/plain"},
            {".cpp", "text/plain"},
            {".csv", "text/csv"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".dwg", "image/vnd.dwg"},
            {".dwt", "image/vnd.dwg"},
            {".dxf", "image/vnd.dxf"},
            {".exe", "application/octet-stream"},
            {".gif", "image/gif"},
            {".gtar", "application/x-gtar"},
            {".gz", "application/x-gzip"},
            {".h", "text/plain"},
            {".htm", "text/html"},
            {".html", "text/html"},
            {".jar", "application/java-archive"},
            {".java", "text/plain"},
            {".jpeg", "image/jpeg"},
            {".jpg", "image/jpeg"},
            {".js", "application/x-javascript"},
            {".log", "text/plain"},
            {".m3u", "audio/x-mpegurl"},
            {".m4a", "audio/mp4a-latm"},
            {".m4b", "audio/mp4a-latm"},
            {".m4p", "audio/mp4a-latm"},
            {".m4u", "video/vnd.mpegurl"},
            {".m4v", "video/x-m4v"},
            {".mov", "video/quicktime"},
            {".mp2", "audio/x-mpeg"},
            {".mp3", "audio/x-mpeg"},
            {".mp4", "video/mp4"},
            {".mpc", "application/vnd.mpohun.certificate"},
            {".mpe", "video/mpeg"},
            {".mpeg", "video/mpeg"},
            {".mpg", "video/mpeg"},
            {".mpg4", "video/mp4"},
            {".mpga", "audio/mpeg"},
            {".msg", "application/vnd.ms-outlook"},
            {".ogg", "audio/ogg"},
            {".pdf", "application/pdf"},
            {".png", "image/png"},
            {".pps", "application/vnd.ms-powerpoint"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".prop", "text/plain"},
            {".psd", "image/vnd.adobe.photoshop"},
            {".rar", "application/x-rar-compressed"},
            {".rc", "text/plain"},
            {".rmvb", "audio/x-pn-realaudio"},
            {".rtf", "application/rtf"},
            {".sh", "text/plain"},
            {".tar", "application/x-tar"},
            {".tgz", "application/x-compressed"},
            {".txt", "text/plain"},
            {".wav", "audio/x-wav"},
            {".wma", "audio/x-ms-wma"},
            {".wmv", "audio/x-ms-wmv"},
            {".wps", "application/vnd.ms-works"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".xml", "text/plain"},
            {".z", "application/x-compress"},
            {".zip", "application/zip"},
    };

    /**
     * MIME type for a file name or an extension such as ".pdf", taken from the part after the
     * last dot (case ignored). Returns the wildcard type when there is no dot or the extension
     * is unknown.
     */
    public static String getMimeType(String fileName) {
        // Only the last dot counts: "backup.tar.gz" gives ".gz" and so "application/x-gzip", not
        // the tar type. A dot earlier in a path counts too, so "dir.v2/readme" yields
        // ".v2/readme", which matches nothing. A null name throws here.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex < 0) {
            return "*/*";
        }
        // The suffix keeps its dot to match the table keys; for "Report.PDF" the last dot is at
        // index 6, giving ".pdf" and then "application/pdf". Locale.ROOT keeps the lowercasing the
        // same on every device locale, where a Turkish locale would turn "I" into a dotless i and
        // miss keys such as ".gif".
        String end = fileName.substring(dotIndex).toLowerCase(Locale.ROOT);
        // Linear scan with exact equals, so keys must stay lower case and start with a dot; a name
        // ending in a bare dot, such as "file.", finds nothing.
        for (String[] entry : MIME_MapTable) {
            if (entry[0].equals(end)) {
                return entry[1];
            }
        }
        return "*/*";
    }
}
