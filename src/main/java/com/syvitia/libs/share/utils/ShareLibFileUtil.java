/*
 * Turns a shared content or file URI into a filesystem path. getRealPathFromUri is the entry
 * point. It first calls resolveFilePath, which tries the downloads provider, the provider's _data
 * column, plain file paths, and then string handling on known provider path layouts. If that
 * result does not exist on disk, it falls back to SDK-specific MediaStore lookups and then
 * GetPathFromUri4kitkat, and it finally discards any path inside the app's own data directory. A
 * path built from URI text that doesn't exist as-is gets the external storage root prepended,
 * which getExternalRoot fetches once and caches in a static field.
 */
package com.syvitia.libs.share.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.syvitia.common.DeviceUtil;
import com.syvitia.common.IOUtil;
import com.syvitia.common.MLog;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * <p>文件相关操作</p>
 */
public class ShareLibFileUtil {

    /**
     * Path fragments of known providers; the text of the decoded URI after the first matching
     * fragment is taken as the file path.
     */
    private static final String[] providerPrefixes = {
            "cn.wps.moffice_eng.fileprovider/external",
            "/files_path",
            "com.huawei.hidisk.fileprovider/root/storage/emulated/0", "com.huawei.hidisk.fileprovider",
            "com.netease.newsreader.activity.provider/external_sdcard",
    };

    /**
     * Segments removed from a path derived from a generic content URI; only the first segment
     * found is removed.
     */
    private static final String[] stripPrefixes = {
            "QQBrowser/",
            "my_external_path/",
    };

    private static boolean isNullOrEmpty(String str) {
        // Also treats any string containing 'null' as empty, so a cached root such as
        // 'null/storage' is fetched again.
        return TextUtils.isEmpty(str) || str.contains("null");
    }

    //通过uri解析file path
    public static String resolveFilePath(Context context, Uri uri, String fileProviderSuffix) {

        // 下载内容提供者的文档uri, 如 content://com.android.providers.downloads.documents/document/123
        if (isDownloadsDocument(uri)) {
            // Downloads documents are first looked up in the public downloads table; an empty
            // result falls through to the generic handling below.
            String downloadPath = getKitKatDownloadPath(context, uri);
            if (!TextUtils.isEmpty(downloadPath)) {
                return downloadPath;
            }
        }

        Cursor cursor = null;
        String path = "";
        try {
            String scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Reads the _data column; a provider without that column throws here, and
                        // the exception is caught so the URI-text fallback can still run.
                        int col_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        path = cursor.getString(col_index);
                    }
                } catch (Exception e) {
                    // 查询失败时继续尝试自定义方案
                    e.printStackTrace();
                }
            } else if ("file".equals(scheme)) {
                // File URIs already carry the path, so they return at once and skip every check
                // below.
                return uri.getPath();
            } else {
                // Other schemes get a '_' prefix, which leaves path non-empty, so the URI-text
                // fallback is skipped and this value is returned.
                path = "_"+uri.getPath();
            }

            if(TextUtils.isEmpty(path)){
                //原有方案解析失败，尝试自定义方案
                String uriPath = URLDecoder.decode(uri.toString(), "UTF-8");
                MLog.debug("FileUtil","uriPath:"+uriPath);
                for(String prefix : providerPrefixes){
                    if(uriPath.contains(prefix)){
                        String prefixPath = uriPath.substring(uriPath.indexOf(prefix) + prefix.length());
                        if(IOUtil.existsPath(prefixPath)){
                            return prefixPath;
                        }else{
                            return getExternalRoot(context)+prefixPath;
                        }
                    }
                }
                String providerPrefix = context.getPackageName()+".fileprovider/"+fileProviderSuffix;
                if(uriPath.indexOf("content://") != -1){
                    String contentPath = uriPath.substring(10);
                    int index = contentPath.indexOf("/");
                    if(index!=-1){

                        if(fileProviderSuffix!=null && contentPath.startsWith(providerPrefix)){
                            contentPath = contentPath.replaceAll(providerPrefix,"");
                        }else{
                            // For example, 'com.x.provider/external/a.jpg' becomes
                            // '/external/a.jpg'.
                            contentPath = contentPath.substring(index);
                        }
                        //去除已知的多余路径前缀
                        if(!TextUtils.isEmpty(contentPath)){
                            for(String prefix:stripPrefixes){
                                if(contentPath.contains(prefix)){
                                    contentPath = contentPath.replace(prefix,"");
                                    break;
                                }
                            }
                        }
                        if(IOUtil.existsPath(contentPath)){
                            return contentPath;
                        }else{
                            return getExternalRoot(context)+contentPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, including one from URL decoding, makes the method return null.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // May be an empty string when nothing matched, and getRealPathFromUri then treats the URI
        // as unresolved.
        return path;
    }

    //使用loader获取data
    private static String getDataPathViaLoader(Context context, Uri contentUri) {
        String filePath = null;
        try {
            // loadInBackground runs the query synchronously on the calling thread;
            // NoClassDefFoundError is also caught, so a missing loader class yields null.
            CursorLoader loader = new CursorLoader(context, contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return filePath;
    }

    //尝试使用query获取data
    private static String getDataPathViaQuery(Context context, Uri contentUri) {
        String filePath = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    private static String cachedExternalRoot;

    public static String getExternalRoot(Context context) {
        if(isNullOrEmpty(cachedExternalRoot)) {
            // Fetched once; later calls reuse the static value unless it is empty or contains
            // 'null'.
            cachedExternalRoot = DeviceUtil.getExternalStorageDir(context);
        }
        return cachedExternalRoot;
    }

    public static String getRealPathFromUri(Context mContext, Uri mUri, String fileProviderSuffix) {
        if(mUri == null){
            return null;
        }
        String filePath = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        filePath = resolveFilePath(mContext, mUri, fileProviderSuffix);
        // The fallbacks run only when the first result does not exist on disk, and each one
        // replaces that result even if it also fails.
        if(!IOUtil.existsPath(filePath)){
            if(sdkVersion < Build.VERSION_CODES.HONEYCOMB){
                filePath = getDataPathViaQuery(mContext, mUri);
            }else if(sdkVersion < Build.VERSION_CODES.KITKAT){
                filePath = getDataPathViaLoader(mContext, mUri);
            }else{
                //如果是photo类型的uri
                filePath = getDocumentImagePath(mContext, mUri);
            }
            if(TextUtils.isEmpty(filePath)){
                // Last resort, used when the SDK-specific lookup produced nothing.
                filePath = GetPathFromUri4kitkat.getPath(mContext, mUri);
            }
        }
        // A path that resolves into this app's private data directory is discarded, so no share
        // can resolve to the app's own files.
        if(isInAppDataDir(mContext, filePath)){
            MLog.error("FileUtil","uri路径位于应用私有目录:"+mUri);
            filePath = null;
        }
        if(TextUtils.isEmpty(filePath)){
            MLog.error("FileUtil","解析uri路径失败:"+mUri);
        }
        MLog.debug("FileUtil", "getRealPathFromURI:" + filePath);
        return filePath;
    }

    //android 4.4+ 从DownloadProvider获取文件路径
    public static String getKitKatDownloadPath(Context context, Uri uri) {
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Cursor cursor = null;
            try {
                // The document id is parsed as a number; a non-numeric id throws, the exception is
                // caught, and the result stays null.
                String id = DocumentsContract.getDocumentId(uri);
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                String[] projection = new String[] { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int col_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(col_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    private static boolean isInAppDataDir(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Compares canonical paths, so '..' segments or symlinks cannot hide a path inside the
            // data directory. The separator check keeps a sibling directory such as
            // 'dataDir-other' from matching.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If canonicalization fails, the path is treated as inside the data directory, so
            // getRealPathFromUri drops it.
            return true;
        }
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentImagePath(Context mContext, Uri mUri) {
        String filePath = null;
        String wholeID = "";
        try {
            // Takes the part after ':' in a document id such as 'image:42' and looks it up by _ID
            // in external images; an id without ':' throws, the exception is caught, and null is
            // returned.
            wholeID = DocumentsContract.getDocumentId(mUri).split(":")[1];
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    column, sel, new String[]{ wholeID }, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }
}
