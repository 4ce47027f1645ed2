/*
 * Builds a Retrofit service for an interface. Each create call makes a fresh OkHttpClient with
 * body logging, an optional extra interceptor and fixed timeouts. It then builds a Retrofit with
 * that client, the RxJava2 call adapter and the Gson converter.
 */
package com.jalvator.ads.optLib.net;

import com.jalvator.ads.admanager.log.AdLog;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    public static <T> T create(Class<T> clazz, String baseUrl, Interceptor interceptor) {
        return buildRetrofit(buildClient(interceptor), baseUrl).create(clazz);
    }

    private static Retrofit buildRetrofit(OkHttpClient client, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit rejects a base URL that does not end in a slash.
        builder.baseUrl(baseUrl);
        builder.client(client);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build();
    }

    private static OkHttpClient buildClient(Interceptor interceptor) {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                AdLog.d("httpLog", message);
            }
        });
        // The BODY level logs the request and response lines, the headers and the full bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client;

        // The two branches differ only in adding the caller's interceptor. Both set a 4 s connect
        // timeout, a 120 s write timeout and a 60 s read timeout.
        if (interceptor != null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(logInterceptor);
            // Added after the logger, so the logger sees the request before this interceptor
            // changes it, and sees the response after this interceptor has handled it.
            builder.addInterceptor(interceptor);
            builder.connectTimeout(4, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);

            client = builder.build();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(logInterceptor);
            builder.connectTimeout(4, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);

            client = builder.build();
        }

        return client;
    }
}
