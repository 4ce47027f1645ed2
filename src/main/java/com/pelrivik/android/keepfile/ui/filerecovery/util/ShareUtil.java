/*
 * Opens the system share chooser for one file or a list of media files. Paths become FileProvider
 * content URIs on Android N and later and plain file URIs before that. getShareType converts
 * FileTypeUtil codes into the share codes that shareFile uses to choose a MIME type. Missing files
 * are skipped, and in shareMedia, failures are printed rather than thrown.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.util.FileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public static void shareFile(Context context, String path, int shareType) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.cylerix.android.keepfile.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent imageIntent = new Intent();
        imageIntent.setAction(Intent.ACTION_SEND);
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (1 == shareType) {
            imageIntent.setType("image/*");
        } else if (4 == shareType) {
            imageIntent.setType("audio/*");
        } else if (2 == shareType) {
            imageIntent.setType("video/*");
        }
        context.startActivity(Intent.createChooser(imageIntent, "Share"));
    }

    /**
     * Maps FileTypeUtil results 8, 9 and 10 to share codes 1, 2 and 4, and anything else,
     * including an exception from the lookup, to 3.
     */
    public static int getShareType(File file) {
        int type;
        try {
            type = FileTypeUtil.getFileType(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
        if (type == 8) {
            return 1;
        }
        if (type == 9) {
            return 2;
        }
        if (type == 10) {
            return 4;
        }
        return 3;
    }

    public static void shareMedia(Context context, List<Media> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        int type = paths.get(0).type;
        switch (type) {
            case 1: {
                shareIntent.setType("image/*");
            }
            break;
            case 2: {
                shareIntent.setType("video/*");
            }
            break;
            case 3: {
                shareIntent.setType("audio/*");
            }
            break;
            case 4: {
                shareIntent.setType("*/*");
            }
            break;
        }
        try {
            // Returns early when no activity can handle the intent; if the query itself throws,
            // the method goes on and still tries to share.
            if (context.getPackageManager().queryIntentActivities(shareIntent, 0).isEmpty()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Uri> uris = new ArrayList<>();
        for (Media media : paths) {
            if (TextUtils.isEmpty(media.path)) {
                continue;
            }
            File file = new File(media.path);
            if (!file.exists()) {
                continue;
            }
            Uri uri = null;
            // A file whose FileProvider lookup throws is dropped from the list instead of stopping
            // the share.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    uri = FileProvider.getUriForFile(context, "com.cylerix.android.keepfile.fileprovider", file);
                    uris.add(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                uri = Uri.fromFile(file);
                uris.add(uri);
            }
        }
        // Nothing is launched when every path was empty, missing or rejected.
        if (uris.isEmpty()) {
            return;
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        try {
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
