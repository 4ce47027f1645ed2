// Stand-in for Meta Audience Network (com.facebook.ads), not the real SDK: written from the calls
// the Facebook adapter in com.jalvator.ads makes. No network traffic.
package com.facebook.ads;

import android.content.Context;

import com.standin.ads.ResumedActivity;
import com.standin.ads.StandInAd;

/**
 * Initialises the stand-in network; it needs nothing, so init always succeeds. From then on it
 * follows the app's screens: interstitials made with another context show over the one on screen.
 */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        ResumedActivity.watch(context);
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            StandInAd.later(() -> listener.onInitialized(new InitResult(true, "Initialized")));
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final boolean success;
        private final String message;

        InitResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
