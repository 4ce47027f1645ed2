/*
 * Resolves a uri to a file system path for the share utilities. Document uris are told apart by
 * provider authority: external storage ids of the form volume:path are joined to the external
 * storage directory, download ids are either a raw path or a numeric row id, and media ids of the
 * form type:id pick a MediaStore table. Download and media rows, and plain content uris, are read
 * through getDataColumn, which queries the _data column and closes its cursor. File uris give
 * their path as is.
 */
package com.syvitia.libs.share.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * <p>android 4.4+ 从uri获取文件路径, 支持DocumentsProvider的uri</p>
 */
public class GetPathFromUri4kitkat {

    /**
     * File path of a document, content or file uri, or null when it cannot be found.
     * Document uris of the external storage, downloads and media providers are resolved;
     * other content uris are looked up through their _data column.
     */
    public static String getPath(Context context, Uri uri) {
        try {
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if (isExternalStorageDocument(uri)) {
                    // 如 primary:DCIM/a.jpg, 只处理主存储
                    String[] split = docId.split(":");
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // Only the primary volume is handled; ids on other volumes fall through to
                        // the final null.
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {
                    // Newer download providers may hand out "raw:<path>" ids.
                    if (docId.startsWith("raw:")) {
                        // For "raw:/storage/emulated/0/Download/a.pdf", dropping the
                        // four-character prefix leaves the absolute path.
                        return docId.substring(4);
                    }
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    // 如 image:42
                    String[] split = docId.split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        // For "image:42" this queries the Images table with _ID=? bound to "42";
                        // an unknown type leaves contentUri null and falls through to null.
                        return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                                new String[]{split[1]});
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        } catch (Exception e) {
            // Malformed document ids (no ':' part, non-numeric download id) end up here.
            e.printStackTrace();
        }
        // Reached for other document authorities, other schemes, non-primary volumes and every
        // caught exception.
        return null;
    }

    //查询uri的_data列
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // An empty result makes moveToFirst false, and only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without a _data column throws here; the catch turns that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor after the return value is read, so the early
            // return leaves no cursor open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
