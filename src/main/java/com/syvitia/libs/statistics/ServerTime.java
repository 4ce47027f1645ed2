/*
 * Estimates server time from HTTP responses: as an OkHttp interceptor, it times each request with
 * elapsedRealtime and, for a round trip faster than any before, takes the response Date header as
 * the server clock. The server clock is kept as an offset from elapsedRealtime, so it keeps
 * running when the wall clock is changed. currentServerMillis returns system time until a sync has
 * happened, and afterwards only while system time lies within a third of the best round trip after
 * the estimate. Shared state is handled in synchronized methods of the single instance.
 */
package com.syvitia.libs.statistics;

import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerTime implements Interceptor {
    private static final ServerTime instance = new ServerTime();
    public static long getServerTime() {
        return instance.currentServerMillis();
    }

    public static ServerTime getInstance() {
        return instance;
    }

    private ServerTime() {
    }

    private boolean synced;
    private long offsetMillis;
    /**
     * Long.MAX_VALUE means no Date header has been accepted yet.
     */
    private volatile long bestRoundTrip = Long.MAX_VALUE;

    public synchronized long currentServerMillis() {
        long systemTime = System.currentTimeMillis();
        if (!synced) {
            return systemTime;
        }

        // E.g. estimate 1,000,000 with bestRoundTrip 300: system time 1,000,050 is within 100 and
        // is returned, while 1,000,200 or 999,990 returns the estimate.
        long serverTime = this.offsetMillis + SystemClock.elapsedRealtime();
        if (isDrifted(serverTime, systemTime)) {
            return serverTime;
        }
        return systemTime;
    }

    private synchronized void syncClock(long serverTime) {
        this.offsetMillis = serverTime - SystemClock.elapsedRealtime();
        this.synced = true;
    }

    private boolean isDrifted(long appTime, long systemTime) {
        return bestRoundTrip != Long.MAX_VALUE
                && (systemTime < appTime || systemTime > appTime + (bestRoundTrip / 3));
    }

    private synchronized void syncFromHeaders(long roundTrip, Headers headers) {
        if (headers == null) {
            return;
        }
        // Only a strictly faster round trip resyncs, since its Date header is taken to be closer
        // to the true time.
        if (roundTrip >= bestRoundTrip) {
            // no need to sync
            return;
        }

        // 时间穿越，can be faster or slow, that will not impact server clock
        try {
            Date date = headers.getDate("Date");
            if (date != null) {
                syncClock(date.getTime());
                bestRoundTrip = roundTrip;
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long ts0 = SystemClock.elapsedRealtime();
        Response response = chain.proceed(request);
        long ts1 = SystemClock.elapsedRealtime();
        syncFromHeaders(ts1 - ts0, response.headers());
        return response;
    }

    public Interceptor asInterceptor() {
        return this;
    }
}
