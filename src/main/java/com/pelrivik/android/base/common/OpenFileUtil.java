/*
 * Builds and launches VIEW intents for opening files and installing APKs. URIs come from the
 * "<package>.fileprovider" authority, with a read grant, on API 24 and up, and are plain file URIs
 * below that. openFile falls back to openFileChooser as text/plain, and
 * installApkWithPermissionCheck leads to installApk once install permission is settled.
 * pendingInstallPath is shared static state set when the unknown-sources settings screen is
 * started for a result.
 */
package com.pelrivik.android.base.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pelrivik.android.base.utils.L;

import java.io.File;

public class OpenFileUtil {
    /**
     * Written only by installApkWithPermissionCheck when the context is an Activity; nothing in
     * this class clears it.
     */
    public static String pendingInstallPath = "";

    public static boolean hasNoViewerForType(Context context, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Probes with an empty file URI of the given type; an exception also counts as "no
            // viewer".
            intent.setDataAndType(Uri.fromParts("file", "", null), mimeType);
            PackageManager packageManager = context.getPackageManager();
            return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static Intent createOpenFileIntent(Context context, File file, String extention) throws
            ActivityNotFoundException {
        String mimetype = SystemActionUtil.getMimeType(extention);
        // Throws before building the intent when no activity can view this type.
        if (hasNoViewerForType(context, mimetype)) {
            throw new ActivityNotFoundException();
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = getFileUri(context, intent, file);
        intent.setDataAndType(uri, mimetype);//根据mime类型将其赋值给setDataAndType方法
        return intent;
    }

    /**
     * 根据文件后缀名打开文件，文件名不以该后缀结尾时先重命名
     */
    public static boolean openFileWithSuffix(Context context, File file, String extention) {
        try {
            // The suffix is appended to the whole name, for example "report" with ".pdf" becomes
            // "report.pdf". The result of renameTo is not checked, and file then refers to the new
            // path.
            if (!file.getName().endsWith(extention)) {
                File newFile = new File(file.getPath() + extention);
                L.logDebug("文件重命名: " + newFile.getPath());
                file.renameTo(newFile);
                file = newFile;
            }
            // Any failure, including ActivityNotFoundException from createOpenFileIntent, makes
            // this method return false.
            Intent intent = createOpenFileIntent(context, file, extention);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always uses FileProvider and text/plain, whatever the API level.
     */
    private static Intent createTextFileIntent(Context context, File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Takes the intent because it adds the read grant to it on API 24 and up.
     */
    public static Uri getFileUri(Context context, Intent intent, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void installApk(Context context, String apkPath) {
        try {
            final File file = new File(apkPath);
            // Always uses FileProvider, even below API 24; every error is printed and swallowed.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");//对应apk类型

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void installApkWithPermissionCheck(Context context, String apkPath) {
        // On API 26 and up without install permission, the user is sent to the unknown-sources
        // settings. If launching that screen throws, this falls back to installing directly. Below
        // API 26, or when permission is already granted, it installs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!hasInstallPermission) {
                try {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    if (context instanceof Activity) {
                        pendingInstallPath = apkPath;
                        ((Activity) context).startActivityForResult(settingsIntent, 9487);
                    } else {
                        context.startActivity(settingsIntent);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    installApk(context, apkPath);
                }
            } else {
                installApk(context, apkPath);
            }
        } else {
            installApk(context, apkPath);
        }
    }

    private static String getMimeType(String url) {
        String type = null;
        // Takes the name after the last '/' and the extension after its last '.'. For example,
        // "/sdcard/docs.v2/report.pdf" gives "report.pdf", then "pdf", then "application/pdf". A
        // name without a dot, or an unknown extension, yields null.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot + 1) : null;
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void openFile(Context context, File file, String chooserTitle) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getFileUri(context, intent, file), getMimeType(file.getAbsolutePath()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The chooser is shown only when some app resolves the typed intent; otherwise the
            // file is offered again as plain text.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooserIntent);
            } else {
                openFileChooser(context, file, chooserTitle);
            }
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ActivityNotFoundException is caught here; FileProvider errors reach the caller, and
     * openFile catches them.
     */
    public static void openFileChooser(Context context, File file, String chooserTitle) {
        Intent intent = createTextFileIntent(context, file);
        intent = Intent.createChooser(intent, chooserTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
