package com.jalvator.ads.optUtils;

import android.content.Context;

import com.syvitia.common.DUIDUtil;

public class AdIdUtil {

    /**
     * Starts loading the device id and the advertising id in the background (cached after the
     * first run), so they are ready when the request headers ask the host for them.
     */
    public static void init(Context context) {
        DUIDUtil.init(context, null);
    }
}
