/*
 * Callbacks through which ReceiveShareHolder reports a parsed share: content, file lists, per-URI
 * failures, limit overruns, or a missing stream list.
 */
package com.syvitia.libs.share.receive;

import android.net.Uri;

import java.util.List;

public interface IReceiveShareListening {
    void onCancelled();
    void onLimitExceeded(int type, int maxCount, int actualCount);
    void onFilesReady(int type, List<String> filePaths);
    void onContentReady(String text, String title, Uri streamUri, String filePath);
    void onUriError(Uri uri, String path);
}
