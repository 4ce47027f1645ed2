package net.gotev.uploadservice.protocols.binary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Stand-in for Android Upload Service 4.x (net.gotev.uploadservice): sends one file as the raw request body, with
 * OkHttp, on a background thread. The delegate hears progress and the result on the main thread while its lifecycle
 * owner is alive; a 2xx/3xx answer is a success, anything else or a network failure an error.
 */
public class BinaryUploadRequest {
    private static final String TAG = "BinaryUploadRequest";
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String serverUrl;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String filePath;
    private String method = "POST";

    /**
     * The context is ignored in this stub, while the library keeps it to start its upload service.
     */
    public BinaryUploadRequest(Context context, String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public BinaryUploadRequest setFileToUpload(String path) {
        this.filePath = path;
        return this;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method.toUpperCase();
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Starts the upload and reports it to the delegate. */
    public void subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        // Unlike the library, which queues the upload in its own service with a progress
        // notification, this stub starts a plain thread in the app's process.
        new Upload(context, lifecycleOwner, delegate).start();
    }

    private class Upload implements Runnable {
        private final String uploadId = UUID.randomUUID().toString();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final LifecycleOwner lifecycleOwner;
        private final RequestObserverDelegate delegate;
        private long totalBytes;

        Upload(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
            this.context = context;
            this.lifecycleOwner = lifecycleOwner;
            this.delegate = delegate;
        }

        /**
         * One thread per upload, tried once. The library retries a failed upload according to its
         * retry policy; this stub reports the first failure through onError.
         */
        void start() {
            new Thread(this, "upload-" + uploadId).start();
        }

        @Override
        public void run() {
            File file = filePath == null ? null : new File(filePath);
            totalBytes = file == null ? 0 : file.length();
            post(() -> delegate.onProgress(context, info(0)));
            final long[] sent = {0};
            try {
                if (file == null || !file.isFile()) {
                    throw new IOException("File to upload not found: " + filePath);
                }
                RequestBody body = new FileBody(file, uploaded -> {
                    sent[0] = uploaded;
                    post(() -> delegate.onProgress(context, info(uploaded)));
                });
                Request.Builder builder = new Request.Builder().url(serverUrl).method(method, body);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
                try (Response response = CLIENT.newCall(builder.build()).execute()) {
                    ResponseBody responseBody = response.body();
                    ServerResponse serverResponse = new ServerResponse(response.code(),
                            responseBody == null ? new byte[0] : responseBody.bytes());
                    if (response.code() >= 200 && response.code() < 400) {
                        post(() -> delegate.onSuccess(context, info(sent[0]), serverResponse));
                    } else {
                        fail(new IOException("Upload failed with HTTP " + response.code()), sent[0]);
                    }
                }
            } catch (IOException | RuntimeException e) {
                fail(e, sent[0]);
            }
            mainHandler.post(() -> {
                if (isObserving()) {
                    delegate.onCompleted(context, info(sent[0]));
                } else {
                    delegate.onCompletedWhileNotObserving();
                }
            });
        }

        private void fail(Exception e, long uploaded) {
            if (UploadServiceConfig.isDebug()) {
                Log.e(TAG, "upload " + uploadId + " to " + serverUrl + " failed", e);
            }
            post(() -> delegate.onError(context, info(uploaded), e));
        }

        private UploadInfo info(long uploadedBytes) {
            return new UploadInfo(uploadId, uploadedBytes, totalBytes);
        }

        // Runs the call on the main thread, only while the owner is not destroyed.
        private void post(Runnable call) {
            mainHandler.post(() -> {
                if (isObserving()) {
                    call.run();
                }
            });
        }

        private boolean isObserving() {
            return lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
        }
    }

    private interface ProgressListener {
        void onBytesSent(long uploaded);
    }

    // The file as the request body, reporting the bytes written at most every PROGRESS_INTERVAL_MS and at the end.
    private static class FileBody extends RequestBody {
        private final File file;
        private final ProgressListener listener;

        FileBody(File file, ProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return null;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] buffer = new byte[8192];
            long uploaded = 0;
            long lastReport = SystemClock.uptimeMillis();
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    uploaded += read;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        sink.flush();
                        listener.onBytesSent(uploaded);
                    }
                }
            }
            sink.flush();
            listener.onBytesSent(uploaded);
        }
    }
}
