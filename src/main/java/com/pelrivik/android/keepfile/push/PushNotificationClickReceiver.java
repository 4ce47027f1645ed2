/*
 * Handles taps on push notifications. It reads the redirect extras set by
 * PushManage.showNotification and, when the redirect type is "2", opens BrowserWebActivity on the
 * redirect URL.
 */
package com.pelrivik.android.keepfile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cylerix.android.keepclean.ui.browser.BrowserWebActivity;

public class PushNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String redirectType = intent.getStringExtra("extra_redirect_type");
        String redirectPage = intent.getStringExtra("extra_redirect_page");
        String redirectUrl = intent.getStringExtra("extra_redirect_url");

        if (TextUtils.isEmpty(redirectType)) {
            return;
        }

        // Only "2" leads to an action below; "0", "1" and any other string end the method without
        // effect.
        int redirectTypeValue = -1;
        switch (redirectType) {
            case "0":
                redirectTypeValue = 0;
                break;

            case "1":
                redirectTypeValue = 1;
                break;

            case "2":
                redirectTypeValue = 2;
                break;

            default:
                break;
        }

        if (redirectTypeValue == 2) {
            // 打开url
            BrowserWebActivity.start(context, "", redirectUrl, true, false);
        }
    }

}
