/*
 * Static helpers that send HTTP requests through one lazily created, shared OkHttpClient. Each
 * call is enqueued through Firebase Performance's OkHttp wrapper, so requests run asynchronously
 * on the client's dispatcher. postJson posts a JSON string and hands the outcome to the caller's
 * Callback. getAsync sends a GET whose callback only logs the result and closes the response body.
 */
package com.jalvator.ads.ad.statistics;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ADOkHttpUtility {
    private final static String TAG = ADOkHttpUtility.class.getSimpleName();
    private static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient httpClient = null;
    /**
     * Read only while the client is being built. When it is non-null at that moment, the client's
     * dispatcher runs its calls on this executor.
     */
    private static ExecutorService executor = null;

    public static void postJson(String json, String url, Callback callback) {

        if (ADLibUtils.isSdkEnabled()) {
            AdLog.e(TAG, "send body: " + json);
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // OkHttp encodes the string with the charset named in the media type, which here is UTF-8.
        requestBuilder.post(RequestBody.create(getJsonMediaType(), json));
        requestBuilder.header("Content-Encoding", "gzip");

        Request request = requestBuilder.build();
        Call call = getHttpClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, callback);
    }

    public static MediaType getJsonMediaType() {
        if (jsonMediaType == null) {
            jsonMediaType = MediaType.parse("application/json; charset=utf-8");
        }
        return jsonMediaType;
    }

    public static OkHttpClient getHttpClient() {
        // The outer check skips the lock once the client exists. The inner check, under the class
        // lock, stops two threads that both saw null from each building a client.
        if (httpClient == null) {
            synchronized (ADOkHttpUtility.class) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    Dispatcher dispatcher = new Dispatcher();
                    builder.dispatcher(dispatcher);
                    // 设置超时时间
                    builder.connectTimeout(10, TimeUnit.SECONDS);
                    // Timeouts: 10 seconds to connect, and 25 seconds for each read and each
                    // write.
                    builder.readTimeout(25, TimeUnit.SECONDS);
                    builder.writeTimeout(25, TimeUnit.SECONDS);

                    // A non-null executor replaces the default Dispatcher installed above.
                    if (executor != null) {
                        // 设置线程池
                        builder.dispatcher(new Dispatcher(executor));
                    }

                    httpClient = builder.build();
                }
            }
        }

        return httpClient;
    }

    public static void getAsync(final String url) {
        // TextUtils.isEmpty covers both null and "", so neither one sends a request.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();

        Request request = requestBuilder.build();
        Call call = getHttpClient().newCall(request);

        FirebasePerfOkHttpClient.enqueue(call, new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                AdLog.d(url + " 请求失败 : " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Closing the body releases the connection back to OkHttp's pool.
                if (response.body() != null) {
                    response.body().close();
                }
                AdLog.d(url + " 请求成功");
            }
        });
    }
}
