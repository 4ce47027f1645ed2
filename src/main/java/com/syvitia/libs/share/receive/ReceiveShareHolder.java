/*
 * Parses an incoming share intent into a type code, title, text, stream URI and file paths, and
 * reports the result to an optional listener. handleSingleShare handles one item: text wins when
 * the MIME type is text or EXTRA_TEXT is present, and otherwise the stream URI is resolved to a
 * local path through ShareLibFileUtil and classified as an image, a video or another file.
 * handleMultipleStreams checks the item count against per-type limits before it resolves each URI.
 * Those limits are mutable statics, so changing one affects every holder. Results stay in fields
 * for the getters, and the listener must be set before a handle call to be notified.
 */
package com.syvitia.libs.share.receive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.common.DeviceUtil;
import com.syvitia.common.IOUtil;
import com.syvitia.common.MLog;
import com.syvitia.libs.share.utils.CheckMediaFile;
import com.syvitia.libs.share.utils.ShareLibFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 描述：接收第三方分享的holder
 * <p>
 */

public class ReceiveShareHolder {

    public static final String TAG = ReceiveShareHolder.class.getName();

    /**
     * 收到分享的图片最大数量
     */
    public static int maxImageCount = 9;
    /**
     * 收到分享的视频最大数量
     */
    public static int maxVideoCount = 5;
    /**
     * 其它文件最大数量
     */
    public static int maxFileCount = 20;

    protected Activity activity;
    /**
     * 分享的文件媒体url
     */
    protected Uri streamUri = null;
    protected String sharedTitle = null;
    /**
     * When a text-typed share carries only a stream, this field ends up holding the resolved file
     * path or null.
     */
    protected String sharedText = null;
    /**
     * 分享的文件地址
     */
    protected String sharedPath = null;
    /**
     * 分享内容类型 - 0:未知 1:文字 2:图片 3:视频 4:其它文件
     */
    protected int sharedType = 0;
    /**
     * Replaced with a new list on each successful handle call rather than cleared; for a text
     * share its single entry is the text itself, which may be null.
     */
    protected List<String> filePathList = new ArrayList<>();
    /**
     * Nothing in this class assigns this field, so ShareLibFileUtil receives null unless a
     * subclass sets it, and its own-fileprovider prefix stripping is then skipped.
     */
    protected String fileProviderSuffix = null;
    /**
     * Every callback is null-checked, so without a listener the handlers still store their results
     * in the fields.
     */
    protected IReceiveShareListening listener = null;

    public ReceiveShareHolder(Activity activity) {
        this.activity = activity;
    }

    public void handleSingleShare(Intent intent, String type) {
        Bundle bundle = intent.getExtras();
        // With no extras, every field keeps its previous value and no callback fires.
        if(bundle == null){
            MLog.error(TAG, "intent.getExtras() = null");
            return;
        }

        streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        sharedTitle = null;
        sharedText = null;
        // The two-argument getString supplies fallbacks: the title falls back to EXTRA_TITLE, and
        // the text falls back to the intent's own EXTRA_TEXT lookup.
        if (DeviceUtil.isHoneycombOrLater()) {
            sharedTitle = bundle.getString(Intent.EXTRA_SUBJECT, intent.getStringExtra(Intent.EXTRA_TITLE));
            sharedText = bundle.getString(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT));
        } else {
            sharedTitle = bundle.getString(Intent.EXTRA_SUBJECT);
            sharedText = bundle.getString(Intent.EXTRA_TEXT);
        }
        if ("text/plain".equals(type) || "text/*".equals(type) || !TextUtils.isEmpty(sharedText)) {
            sharedType = 1;
            // For a text-typed share with only a stream: if the URI resolves to an existing file,
            // the share becomes type 4 with the path as its text. If it does not resolve, the
            // error is reported, the text is cleared, and the type stays 1.
            if (TextUtils.isEmpty(sharedText) && streamUri != null) {
                String path = ShareLibFileUtil.getRealPathFromUri(activity, streamUri, fileProviderSuffix);
                if (IOUtil.existsPath(sharedText = path)) {
                    sharedType = 4;
                } else {
                    // 文件不存在
                    if (listener != null) {
                        listener.onUriError(streamUri, sharedText);
                    }
                    sharedText = null;
                }
            }
            filePathList = new ArrayList<>();
            filePathList.add(sharedText);
            if (listener != null) {
                // The URI and file path are passed as null even when the text is a resolved path,
                // so the activity shows no image.
                listener.onContentReady(sharedText, sharedTitle, null, null);
            }
        } else if (type.startsWith("image/")) {
            String path = ShareLibFileUtil.getRealPathFromUri(activity, streamUri, fileProviderSuffix);
            // On failure only onUriError fires, and sharedType, sharedPath and filePathList keep
            // their earlier values; the video and other-file branches behave the same way.
            if (IOUtil.existsPath(path)) {
                // 图片文件存在
                filePathList = new ArrayList<>();
                filePathList.add(path);
                String fileName = getFileName(path);
                sharedPath = path;
                sharedType = 2;
                if (listener != null) {
                    // Image shares are the only single shares that hand the stream URI to the
                    // listener, which the activity uses to load the preview.
                    listener.onContentReady(path, fileName, streamUri, path);
                }
            } else {
                // 图片文件不存在
                if (listener != null) {
                    listener.onUriError(streamUri, path);
                }
            }

        } else if (type.startsWith("video/")) {
            // 视频文件
            String path = ShareLibFileUtil.getRealPathFromUri(activity, streamUri, fileProviderSuffix);
            if (IOUtil.existsPath(path)) {
                // 视频文件存在
                filePathList = new ArrayList<>();
                filePathList.add(path);
                // A video-typed file that CheckMediaFile rejects is stored as type 4 (other file)
                // instead of 3.
                boolean isMp4 = CheckMediaFile.isVideo(path);
                String fileName = getFileName(path);
                sharedType = isMp4 ? 3 : 4;
                sharedPath = path;
                if (listener != null) {
                    listener.onContentReady(path, fileName, null, path);
                }
            } else {
                // 视频文件不存在
                if (listener != null) {
                    listener.onUriError(streamUri, path);
                }
            }
        } else {
            // 其它文件
            String path = ShareLibFileUtil.getRealPathFromUri(activity, streamUri, fileProviderSuffix);
            if (IOUtil.existsPath(path)) {
                // 其它文件存在
                filePathList = new ArrayList<>();
                filePathList.add(path);
                String fileName = getFileName(path);
                sharedPath = path;
                sharedType = 4;
                if (listener != null) {
                    listener.onContentReady(path, fileName, null, path);
                }
            } else {
                // 其它文件不存在
                if (listener != null) {
                    listener.onUriError(streamUri, path);
                }
            }
        }
    }

    public void handleMultipleStreams(Intent intent, String type) {
        List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null) {
            int sharedType = 4;
            int maxCount = maxFileCount;
            if (type.startsWith("image/")) {
                sharedType = 2;
                maxCount = maxImageCount;
            } else if (type.startsWith("video/")) {
                sharedType = 3;
                maxCount = maxVideoCount;
            }
            // For example, 10 images against maxImageCount 9 reports onLimitExceeded(2, 9, 10) and
            // returns before any URI is resolved or any field changes.
            if (uris.size() > maxCount) {
                if (listener != null) {
                    listener.onLimitExceeded(sharedType, maxCount, uris.size());
                }
                return;
            }
            List<String> filePaths = new ArrayList<>();

            for (Uri uri : uris) {
                String path = ShareLibFileUtil.getRealPathFromUri(activity, uri, fileProviderSuffix);
                // URIs that fail to resolve are reported and dropped, so filePaths can be shorter
                // than uris, or empty.
                if (IOUtil.existsPath(path)) {
                    filePaths.add(path);
                } else if (listener != null) {
                    listener.onUriError(uri, path);
                }
            }
            this.sharedType = sharedType;
            this.filePathList = filePaths;
            if (listener != null) {
                listener.onFilesReady(this.sharedType, filePaths);
            }
        } else {
            // A SEND_MULTIPLE intent without an EXTRA_STREAM list is reported as cancelled.
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    public String getSharedText() {
        return sharedText;
    }

    public String getSharedTitle() {
        return sharedTitle;
    }

    public int getSharedType() {
        return sharedType;
    }

    public Uri getStreamUri() {
        return streamUri;
    }

    public String getFileName(String path) {
        // Returns the text after the last '/', or an empty string when there is none; for example,
        // '/a/b.mp4' gives 'b.mp4'.
        return path.lastIndexOf("/") == -1 ? "" : path.substring(path.lastIndexOf("/") + 1);
    }

    public void setListener(IReceiveShareListening listener) {
        this.listener = listener;
    }

    public List<String> getFilePaths() {
        return filePathList;
    }

    public String getSharedPath() {
        return sharedPath;
    }
}
