/*
 * Lifecycle hooks that LifeListenerFragment calls after each matching framework callback.
 */
package com.jalvator.ads.optActualAd;

public interface LifeListener {
    void onStart();
    void onStop();
    void onDestroy();
    void onResume();
}
