// Stand-in for the AppLovin SDK (MAX mediation), not the real one: written from the MAX adapter's calls.
// No network traffic; the stand-in ads come from com.standin.ads.StandInAd.
package com.applovin.sdk;

import android.content.Context;

import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

public class AppLovinSdk {

    private static AppLovinSdk instance;

    private final Context context;
    private String mediationProvider;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    /**
     * The stand-in keeps one SDK instance; the settings only carry options its ads don't use.
     */
    public static AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        return getInstance(context);
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Starts following the app's screens (app-open ads show over the one on screen) and reports
     * the SDK ready on the main thread.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        ResumedActivity.watch(context);
        StandInAd.later(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
