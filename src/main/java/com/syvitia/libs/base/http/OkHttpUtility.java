/*
 * Builds one shared OkHttp client on first request, with ServerTime as an interceptor, fixed
 * timeouts, and an optional DNS and dispatcher executor. backupDns and dispatcherExecutor are read
 * only while the client is being built; a null value leaves OkHttp's default in place. Also
 * supplies the JSON media type and a connectivity check.
 */
package com.syvitia.libs.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvitia.base.http.BackupDns;
import com.syvitia.libs.statistics.ServerTime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class OkHttpUtility {

    private static OkHttpClient client;

    private static BackupDns backupDns;
    private static ExecutorService dispatcherExecutor;
    
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (OkHttpUtility.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    ServerTime serverTime = ServerTime.getInstance();
                    serverTime.asInterceptor();
                    builder.addInterceptor(serverTime);
                    // Connecting may take up to 10 seconds; each read or write may wait up to 30
                    // seconds.
                    builder.connectTimeout(10L, TimeUnit.SECONDS);
                    builder.writeTimeout(30L, TimeUnit.SECONDS);
                    builder.readTimeout(30L, TimeUnit.SECONDS);
                    if (backupDns != null) {
                        builder.dns(backupDns);
                    }
                    if (dispatcherExecutor != null) {
                        builder.dispatcher(new Dispatcher(dispatcherExecutor));
                    }
                    client = builder.build();
                }
            }
        }
        return client;
    }
    
    public static MediaType getMediaType() {
        // Delegates to the OkHttpUtility class in com.syvitia.base.http.
        return com.syvitia.base.http.OkHttpUtility.getJsonMediaType();
    }

    public static boolean isNetworkAvailable(Context mContext) {
		boolean available = false;
		try {
			// True only when an active network is reported as available; any failure, including a
			// null context, is printed and reported as no network.
			ConnectivityManager mgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mgr.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				available = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return available;
	}

}
