package com.pelrivik.android.base.coustom.widget.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the in-app browser. init() turns on JavaScript and DOM storage and reports load
 * progress and page titles to the WebViewOnLoadListener.
 */
public class BrowserWebView extends WebView {
    private WebViewOnLoadListener webViewOnLoadListener;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the first load. It replaces any WebChromeClient set earlier.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        WebSettings settings = getSettings();
        // Pages are driven by javascript: URLs from the activity and use local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (webViewOnLoadListener != null) {
                    webViewOnLoadListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webViewOnLoadListener != null) {
                    webViewOnLoadListener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setWebViewOnLoadListener(WebViewOnLoadListener webViewOnLoadListener) {
        this.webViewOnLoadListener = webViewOnLoadListener;
    }

    public interface WebViewOnLoadListener {
        /**
         * Load progress from 0 to 100.
         */
        void onProgressChanged(int progress);

        /**
         * Title of the page being shown.
         */
        void onReceivedTitle(String title);
    }
}
