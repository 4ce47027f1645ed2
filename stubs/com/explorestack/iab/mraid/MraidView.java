// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: written from
// the Kwai adapter's calls. The view shows the ad markup in a plain WebView (no MRAID bridge): loaded once
// the markup is in, shown once the view is on screen, a followed link is a click.
package com.explorestack.iab.mraid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.explorestack.iab.utils.IabClickCallback;
import com.standin.ads.StandInAd;

public class MraidView extends FrameLayout {

    /**
     * onError code of a load without markup.
     */
    private static final int ERROR_NO_CONTENT = 1;

    private final MraidViewListener listener;
    private final WebView webView;
    private boolean loaded;
    private boolean shown;

    private MraidView(Context context, MraidViewListener listener) {
        super(context);
        this.listener = listener;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.onOpenBrowser(MraidView.this, url, new IabClickCallback() {
                });
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void load(String markup) {
        if (TextUtils.isEmpty(markup)) {
            StandInAd.later(() -> listener.onError(this, ERROR_NO_CONTENT));
            return;
        }
        webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
        StandInAd.later(() -> {
            loaded = true;
            listener.onLoaded(this);
            if (isAttachedToWindow()) {
                reportShown();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShown();
    }

    private void reportShown() {
        if (loaded && !shown) {
            shown = true;
            listener.onShown(this);
        }
    }

    public void destroy() {
        removeAllViews();
        webView.destroy();
    }

    public static class Builder {

        private MraidViewListener listener;

        public Builder() {
        }

        /**
         * The real view can load the creative's resources before it is shown; the stand-in always
         * loads the markup at once.
         */
        public Builder setPreload(boolean preload) {
            return this;
        }

        public Builder setListener(MraidViewListener listener) {
            this.listener = listener;
            return this;
        }

        public MraidView build(Context context) {
            return new MraidView(context, listener);
        }
    }
}
