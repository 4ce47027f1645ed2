/*
 * Controls navigation in the feedback WebView. APK links and market, mail and phone links are
 * handed to other apps with an ACTION_VIEW intent, with each URL opened at most once within two
 * seconds. Two exact addresses are swapped for a fixed page, web and FTP URLs load in the WebView,
 * and everything else is blocked. When a page finishes, network images are unblocked, undoing the
 * blocking set when the WebView was configured.
 */
package com.syvitia.common.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class TicketWebViewClient extends WebViewClient {
    /**
     * URLs starting with these prefixes are never loaded in the WebView; they are offered to
     * another app instead.
     */
    private static final String[] marketSchemes = {"market://",
            "mailto:",
            "tel:"
    };
    /**
     * Prefixes the WebView may load itself. They are checked last, after the other rules.
     */
    private static final String[] intentSchemes = {"http://",
            "https://",
            "ftp://"
    };
    /**
     * This array runs parallel to whitelistRedirects by index. A case-insensitive exact match on
     * entry i loads redirect i instead.
     */
    private static final String whitelistUrls[] = {"http://www.126.com/",
            "https://www.126.com/"};
    private static final String whitelistRedirects[] = {"https://smart.mail.126.com/?dv=smart",
            "https://smart.mail.126.com/?dv=smart"};
    /**
     * This is the history of launched URLs. It is created on the first launch, and entries are
     * only ever added.
     */
    private List<OpenBrowserBean> openedBeans;

    public TicketWebViewClient(final Context activity) {
    }

    private void openOnce(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A launch is skipped when the same URL was opened less than 2 seconds earlier, counted in
        // whole seconds. For example, if a URL was opened at second 100, a repeat at 101 is
        // dropped, but one at 102 launches again.
        if (openedBeans == null) {
            openedBeans = new ArrayList<>();
        } else {
            OpenBrowserBean bean;
            for (int i = 0, size = openedBeans.size(); i < size; i++) {
                bean = openedBeans.get(i);
                if (url.equals(bean.getUrl()) && ((System.currentTimeMillis() / 1000) - bean.getTimestamp() < 2)) {
                    return;
                }
            }
        }
        // The entry is recorded before launching, so a failed launch still blocks retries for the
        // next two seconds.
        OpenBrowserBean bean = new OpenBrowserBean();
        bean.setUrl(url);
        bean.setTimestamp(System.currentTimeMillis() / 1000);
        openedBeans.add(bean);
        launchIntent(context, url);
    }

    private void launchIntent(Context activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An Activity context can start the intent in its own task, so the flag is added only
            // for other contexts.
            if (!(activity instanceof Activity)) {
                //关键，意思直接在新的任务栈里打开界面，不想直接留在原来的任务栈里，则应该调用该方法
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no app handles the URI, the exception is printed and nothing else happens.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        if (webView == null) {
            return;
        }
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (webView != null) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            super.onPageFinished(webView, url);
            WebSettings webSettings = webView.getSettings();
            // The page has loaded, so the image blocking set during WebView setup is lifted.
            webSettings.setBlockNetworkImage(false);
            // These are the same APK and scheme checks as in shouldOverrideUrlLoading, applied to
            // the finished URL. openOnce keeps a URL seen by both paths from launching twice
            // within two seconds.
            if (url.toLowerCase().endsWith(".apk")) {
                openOnce(webView.getContext(), url);
            } else {
                for (int i = 0; i < marketSchemes.length; i++) {
                    if (url.toLowerCase().startsWith(marketSchemes[i])) {
                        openOnce(webView.getContext(), url);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView == null) {
            return;
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (webView == null) {
            return;
        }
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the load, so empty URLs and calls with a null view are simply
        // dropped.
        if (TextUtils.isEmpty(url) || view == null) {
            return true;
        }
        url = url.trim();
        if (url.contains("type=eventlisten")) {
            String[] params = url.split("event_id");
            if (params != null) {
                int size = params.length;
            }
        }
        // The rules run in order: APK suffix, app schemes, exact redirects, then web schemes. The
        // first match wins.
        if (url.toLowerCase().endsWith(".apk")) {
            openOnce(view.getContext(), url);
            return true;
        }
        for (int i = 0; i < marketSchemes.length; i++) {
            if (url.toLowerCase().startsWith(marketSchemes[i])) {
                openOnce(view.getContext(), url);
                return true;
            }
        }
        // The comparison uses the trimmed URL, so only those full addresses, trailing slash
        // included, are redirected.
        for (int i = 0; i < whitelistUrls.length; i++) {
            if (url.equalsIgnoreCase(whitelistUrls[i])) {
                view.loadUrl(whitelistRedirects[i]);
                return true;
            }
        }
        for (int i = 0; i < intentSchemes.length; i++) {
            if (url.toLowerCase().startsWith(intentSchemes[i])) {
                // Returning false lets the WebView load the page itself.
                return false;
            }
        }
        // A URL with any other scheme is neither loaded nor launched.
        return true;
    }
}
