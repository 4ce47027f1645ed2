package net.gotev.uploadservice.observer.request;

import android.content.Context;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

/**
 * Stand-in for Android Upload Service 4.x: hears about one upload, on the main thread. onProgress comes first (with
 * 0 bytes) and then as bytes go out; the upload ends with onSuccess or onError, then onCompleted.
 */
public interface RequestObserverDelegate {

    void onProgress(Context context, UploadInfo uploadInfo);

    void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse);

    void onError(Context context, UploadInfo uploadInfo, Throwable exception);

    void onCompleted(Context context, UploadInfo uploadInfo);

    /** The upload finished while nobody was observing it. */
    void onCompletedWhileNotObserving();
}
