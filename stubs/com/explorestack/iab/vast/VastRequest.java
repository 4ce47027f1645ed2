// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: written from
// the Kwai adapter's calls. It takes VAST markup as it comes (no media download) and plays it as a plain
// full-screen stand-in ad.
package com.explorestack.iab.vast;

import android.app.Activity;
import android.content.Context;

import com.explorestack.iab.utils.IabClickCallback;
import com.explorestack.iab.vast.activity.VastActivity;
import com.standin.ads.StandInAd;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VastRequest {

    /**
     * VAST error codes: the markup is no VAST document; the ad can't be displayed.
     */
    private static final int ERROR_XML_PARSE = 100;
    private static final int ERROR_DISPLAY = 405;

    private static final Pattern CLICK_THROUGH = Pattern.compile(
            "<ClickThrough[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*(.*?)\\s*(?:\\]\\]>)?\\s*</ClickThrough>",
            Pattern.DOTALL);

    private Context context;
    private boolean loaded;
    private String clickUrl;

    private VastRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void loadVideoWithData(Context context, String adm, VastRequestListener listener) {
        this.context = context;
        StandInAd.later(() -> {
            if (adm != null && adm.contains("<VAST")) {
                Matcher click = CLICK_THROUGH.matcher(adm);
                clickUrl = click.find() ? click.group(1) : null;
                loaded = true;
                listener.onVastLoaded(this);
            } else {
                listener.onVastError(context, this, ERROR_XML_PARSE);
            }
        });
    }

    /**
     * Whether the video is ready to play (the stand-in has no media file to cache).
     */
    public boolean checkFile() {
        return loaded;
    }

    /**
     * Plays the loaded ad once, full screen over the activity; closing it ends it as watched.
     */
    public void display(Activity activity, VideoType type, VastActivityListener listener) {
        if (!loaded || activity == null) {
            Context errorContext = activity != null ? activity : context;
            StandInAd.later(() -> listener.onVastError(errorContext, this, ERROR_DISPLAY));
            return;
        }
        loaded = false;
        VastActivity player = new VastActivity();
        StandInAd.showFullScreen(activity, "VAST video",
                () -> listener.onVastShown(player, this),
                () -> listener.onVastClick(player, this, new IabClickCallback() {
                }, clickUrl),
                () -> {
                    listener.onVastComplete(player, this);
                    listener.onVastDismiss(player, this, true);
                });
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Pre-caching downloads the media before onVastLoaded; the stand-in downloads nothing.
         */
        public Builder setPreCache(boolean preCache) {
            return this;
        }

        /**
         * Close times (seconds before the close button shows): the stand-in player has its close
         * button from the start.
         */
        public Builder setVideoCloseTime(int seconds) {
            return this;
        }

        public Builder setCompanionCloseTime(int seconds) {
            return this;
        }

        public Builder forceUseNativeCloseTime(boolean force) {
            return this;
        }

        public VastRequest build() {
            return new VastRequest();
        }
    }
}
