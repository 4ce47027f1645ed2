/*
 * Uploads local files to cloud storage through a single shared instance. init stores the context
 * and server URL, then sets up the notification channel and the upload service. upload picks a
 * path by the cached token: with none or an expired one it fetches and caches a new token,
 * otherwise it requests upload details and reuses the cached token. Both paths hash the file with
 * SHA-256 as its file_key and end in uploadFile. That method either reports an existing file's URL
 * at once or PUTs the file with the bearer token, and after a successful upload it reports back to
 * the server.
 */
package com.pelrivik.android.keepfile.uitls.gcs;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import bolts.Task;

import com.pelrivik.android.base.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest;

public class UploadToGCS {

    private String token = null;
    /**
     * Compared with System.currentTimeMillis(), so it holds epoch milliseconds. A value of 0 makes
     * upload treat a token set through setToken as never expiring.
     */
    private long tokenExpireTime = 0;
    /**
     * The same id names the channel created in createNotificationChannel and the one passed to
     * UploadServiceConfig.
     */
    private String channelId = "UploadChannel";
    private String baseUrl;
    /**
     * Maps an upload id to its observer from the first progress event until success, error or an
     * incomplete finish removes it.
     */
    private HashMap<String, RequestObserverDelegate> activeDelegates;


    private Context context;
    private static UploadToGCS instance = new UploadToGCS();

    private UploadToGCS() {
        activeDelegates = new HashMap<>();
    }

    public static UploadToGCS getInstance() {
        return instance;
    }

    public interface UploadFileListener {
        void onStart(String key);
        void onProgress(String key, long current, long total);
        void onSuccess(String key, String url);
        void onFailure(String key, String err);
    }

    /**
     * Must run before upload. The stored context is later cast to AppCompatActivity to subscribe
     * the request, so it needs to be one.
     */
    public void init(Context context, String baseUrl){
        this.context = context;
        this.baseUrl = baseUrl;
        createNotificationChannel();
        //配置
        UploadServiceConfig.initialize(((Application) this.context.getApplicationContext()), channelId, false);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void upload(final String key, final String filePath, final UploadFileListener listener){
        // For example, a set token with expiry 0 keeps the cached token, while expiry 1000 with
        // the clock at 2000 fetches a new one.
        if (token == null || (tokenExpireTime != 0 && System.currentTimeMillis() > tokenExpireTime)) {
            fetchTokenAndUpload(key, filePath, listener);
        } else {
            uploadWithExistingToken(key, filePath, listener);
        }
    }

    /**
     * Runs on a background thread, so callbacks for an already-existing file reach the listener
     * off the UI thread. A missing file ends with no callback at all.
     */
    private void uploadWithExistingToken(String key, String filePath, UploadFileListener listener) {
        Task.callInBackground(() -> {
            File file = new File(filePath);
            if (file.exists()) {
                String fileKey = GCSTokenGet.computeSha256(new FileInputStream(file));
                String fileName = file.getName();
                TokenRespones tokenBean = GCSTokenGet.requestToken(context, baseUrl, fileKey, fileName, key);
                if (tokenBean != null && tokenBean.getCode() == 0) {
                    uploadFile(key, filePath, listener, tokenBean.getData());
                } else if (listener != null) {
                    Task.call(() -> {
                        listener.onFailure("", "Server error");
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
            return null;
        });
    }

    private void fetchTokenAndUpload(String key, String filePath, UploadFileListener listener) {
        Task.callInBackground(() -> {
            long now = System.currentTimeMillis();
            // Checked again on the background thread. If the token became valid in between, null
            // is returned and the listener gets a failure.
            if (token == null || now > tokenExpireTime) {
                File file = new File(filePath);
                if (file.exists()) {
                    String fileName = file.getName();
                    String fileKey = GCSTokenGet.computeSha256(new FileInputStream(file));
                    TokenRespones tokenBean = GCSTokenGet.requestTokenType1(context, baseUrl, fileKey, fileName, key);
                    if (tokenBean != null && tokenBean.getCode() == 0) {
                        tokenExpireTime = tokenBean.getData().getExpire();
                        token = tokenBean.getData().getToken();
                        return tokenBean;
                    }
                }
            }
            return null;
        }).continueWith(task -> {
            // getResult is also null when the background step threw, for instance if the file
            // cannot be opened, so that case reports Server error too.
            TokenRespones result = task.getResult();
            if (result == null) {
                if (listener != null)
                    listener.onFailure("", "Server error");
                return null;
            }
            uploadFile(key, filePath, listener, result.getData());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void uploadFile(String key, String filePath, UploadFileListener listener, TokenResponesData data) {
        // exist == 1 means nothing is uploaded. A path that already contains the domain is
        // returned as is; otherwise domain and path are joined, so D and P give D/P.
        if (data.getExist() == 1) {
            if (listener != null) {
                if (data.getPath() == null || data.getDomain() == null) {
                    listener.onFailure("", "server error");
                } else {
                    if (data.getPath().contains(data.getDomain())) {
                        listener.onSuccess("", data.getPath());
                    } else {
                        listener.onSuccess("", data.getDomain() + "/" + data.getPath());
                    }
                }
            }
            return;
        }

        String url = data.getDomain() + "/" + data.getPath();
        BinaryUploadRequest request = new BinaryUploadRequest(context, url);
        try {
            request.setFileToUpload(filePath);
            request.setMethod("PUT");
            //  设置GCS上传鉴权Token
            request.addHeader("Authorization", "Bearer " + this.token);

            RequestObserverDelegate delegate = new RequestObserverDelegate() {
                // started makes onStart and the activeDelegates entry happen once, on the first
                // progress event. failed keeps onCompleted from also reporting a cancel after
                // onError.
                boolean started = false;
                boolean failed = false;

                @Override
                public void onCompletedWhileNotObserving() {

                }

                @Override
                public void onProgress(@NonNull Context context, @NonNull UploadInfo uploadInfo) {
                    if (!started) {
                        started = true;
                        if (listener != null) {
                            listener.onStart(uploadInfo.getUploadId());
                        }
                        activeDelegates.put(uploadInfo.getUploadId(), this);
                    }
                    if (listener != null) {
                        listener.onProgress(uploadInfo.getUploadId(), uploadInfo.getUploadedBytes(), uploadInfo.getTotalBytes());
                    }
                }

                @Override
                public void onSuccess(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull ServerResponse serverResponse) {
                    if (listener != null) {
                        listener.onSuccess(uploadInfo.getUploadId(), url);
                    }
                    activeDelegates.remove(uploadInfo.getUploadId());
                    // The file is hashed again on a background thread to rebuild the file_key for
                    // reportUploadSuccess, which is signed with the same key given to upload.
                    Task.callInBackground(() -> {
                        String fileKey = GCSTokenGet.computeSha256(new FileInputStream(filePath));
                        new File(filePath).length();
                        GCSTokenGet.reportUploadSuccess(context, baseUrl, fileKey, data.getPath(), key);
                        return null;
                    });
                    L.logInfo("UploadToGCS", "left:" + activeDelegates.size());
                }

                @Override
                public void onError(@NonNull Context context, @NonNull UploadInfo uploadInfo, @NonNull Throwable throwable) {
                    failed = true;
                    if (listener != null) {
                        listener.onFailure(uploadInfo.getUploadId(), "Upload Failed");
                    }
                    activeDelegates.remove(uploadInfo.getUploadId());
                }

                @Override
                public void onCompleted(@NonNull Context context, @NonNull UploadInfo uploadInfo) {
                    // Reports a cancel only when no error was seen and fewer bytes were sent than
                    // the total.
                    if (!failed && uploadInfo.getUploadedBytes() != uploadInfo.getTotalBytes()) {
                        if (listener != null) {
                            listener.onFailure(uploadInfo.getUploadId(), "Upload Cancelled");
                        }
                        activeDelegates.remove(uploadInfo.getUploadId());
                    }
                }
            };


            // subscribe is posted to the UI thread because uploadFile may be reached from the
            // background path.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    request.subscribe(context, (AppCompatActivity) context, delegate);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, "UploadChannel", importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Stored statically in GCSTokenGet, so it applies to every later token and report request.
     */
    public static void setExtendHeadersListener(GCSTokenGet.OnExtendHeadersListener listener) {
        GCSTokenGet.extendHeadersListener = listener;
    }
}
