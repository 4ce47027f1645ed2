// Stand-in for the IAB MRAID/VAST player library's helpers (com.explorestack.iab), not the real one:
// written from the Kwai adapter's calls.
package com.explorestack.iab.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class Utils {

    private Utils() {
    }

    /**
     * Opens an ad's click-through url in the browser, then runs onOpened (if given). No url, or no
     * app to open it, does nothing.
     */
    public static void openBrowser(Context context, String url, Runnable onOpened) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        if (onOpened != null) {
            onOpened.run();
        }
    }
}
