package com.jalvator.ads.ad.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class UIUtil {

    /**
     * Whether the active network is connected, checked with the SDK's application context. Any
     * failure of the lookup counts as no network.
     */
    public static boolean isNetworkAvailable() {
        try {
            Context context = OptAdGlobalConfig.getInstance().getContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
