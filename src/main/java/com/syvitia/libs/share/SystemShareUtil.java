package com.syvitia.libs.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：调用系统分享面板分享文件
 * <p>
 */
public class SystemShareUtil {

    /**
     * Builds an ACTION_SEND (one file) or ACTION_SEND_MULTIPLE (a list) intent and opens the
     * system chooser. The uris are used as given, so content:// uris must come from the app's
     * FileProvider; read permission on them is granted to the chosen app.
     */
    public static class Builder {

        private final Activity activity;
        private ArrayList<Uri> fileUris = new ArrayList<>();
        private boolean multiple = false;
        private String mimeType = "*/*";
        private String title = null;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setFile(Uri fileUri, String mimeType) {
            this.fileUris = new ArrayList<>();
            this.fileUris.add(fileUri);
            this.multiple = false;
            this.mimeType = mimeType;
            return this;
        }

        public Builder setFiles(List<Uri> fileUris, String mimeType) {
            this.fileUris = new ArrayList<>(fileUris);
            this.multiple = true;
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Title of the chooser; null shows the system default.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void share() {
            Intent intent;
            if (multiple) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
            }
            intent.setType(mimeType);
            // The uris also go into the ClipData, so that the read grant is carried through the
            // chooser to the app the user picks.
            ClipData clipData = ClipData.newRawUri(null, fileUris.get(0));
            for (int i = 1; i < fileUris.size(); i++) {
                clipData.addItem(new ClipData.Item(fileUris.get(i)));
            }
            intent.setClipData(clipData);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, title));
        }
    }
}
