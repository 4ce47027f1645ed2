// Stand-in for the AppLovin SDK's settings, not the real one: written from the MAX adapter's calls.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {

    private boolean muted;

    public AppLovinSdkSettings(Context context) {
    }

    /**
     * Kept for the SDK; the stand-in ads play no sound either way.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
