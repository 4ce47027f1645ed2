// Stand-in for AppLovin MAX's app-open ad, not the real one: written from the MAX adapter's calls.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdListener;
import com.standin.ads.ResumedActivity;

public class MaxAppOpenAd extends FullscreenAd {

    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }

    /**
     * Shows over the activity on screen (the SDK follows the app's screens from its init).
     */
    public void showAd() {
        show(ResumedActivity.get(), "MAX app open");
    }
}
