/*
 * Callback reporting whether an ad platform, identified by id, finished initializing.
 */
package com.jalvator.ads.ad.listener;

import androidx.annotation.NonNull;

public interface IPlatformInitListener {

    void onPlatformInitSuccess(int platformId);

    void onPlatformInitFailed(int platformId, @NonNull InitError errorMsg);
}
