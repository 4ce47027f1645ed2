/*
 * OkHttp interceptor that takes the request from the chain and proceeds with it unchanged,
 * returning whatever response the rest of the chain produces.
 */
package com.pelrivik.android.base.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    // Set by SplashActivity on the app's first start.
    public static boolean isFirstStart;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
