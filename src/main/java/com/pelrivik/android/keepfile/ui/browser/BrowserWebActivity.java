/*
 * Shows a web page in a BrowserWebView with a toolbar and a loading indicator. initOthers reads
 * the inputs from the launching intent or from saved state, fixes the URL scheme and builds the
 * web view, then calls initData to load the page, with a GET or with a form POST when parameters
 * are present. The page title can replace the toolbar title, and the back key walks web history
 * before finishing. onSaveInstanceState writes the same keys that initOthers reads back.
 */
package com.pelrivik.android.keepfile.ui.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.cylerix.android.keepfile.R;
import com.syvitia.common.DeviceUtil;
import com.pelrivik.android.base.coustom.widget.web.BrowserWebView;
import com.pelrivik.android.base.coustom.widget.web.BrowserWebViewClient;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.cylerix.android.keepclean.ui.base.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BrowserWebActivity extends BaseActivity {
    String title;
    /**
     * URL to load; onKeyDown later overwrites it with the page being left.
     */
    String url;
    boolean hideMore;
    boolean changeTitle = true;
    /**
     * URL as received, before scheme fixing; used as the title when offline.
     */
    private String initialUrl;
    /**
     * Form fields to POST; when null, the page is loaded with GET.
     */
    private HashMap<String, String> parameters;
    private boolean fromCollect = false;
    private Intent intent;
    private boolean isGame = false;
    private String gameId;
    protected BrowserWebView webView;
    private boolean showReport = false;
    private ProgressBar loadingBar;
    Toolbar toolbar;
    private RelativeLayout progressView;
    private ViewGroup container;

    @SuppressLint("DefaultLocale")
    private void fixUrlScheme() {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().contains("http://") &&
                !url.toLowerCase().contains("https://")) {
            url = "http://" + url;
        }
    }

    @Override
    public void handleBack() {
        finish();
    }

    private void initWebView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.nav_ic_return);
        // The navigation icon goes through onBackPressed, which finishes the activity instead of
        // stepping back in web history.
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        webView = findViewById(R.id.browser_webview);
        loadingBar = findViewById(R.id.browser_loadingBar);
        progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);
        container = findViewById(R.id.fl_container);
        webView.init();
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.setWebViewClient(new BrowserWebViewClient(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Flags pages whose URL has a noData path, with either capitalisation of
                // "Article".
                if (url != null && (url.contains("/Article/noData/") || url.contains("/article/noData/"))) {
                    hideMore = true;
                }
                if (webView != null) {
                    // After every page load, passes the body's HTML to showSource on a page-side
                    // object named android.
                    webView.loadUrl("javascript:window.android.showSource(document.body.innerHTML);");
                }
            }
        });
        webView.setWebViewOnLoadListener(new BrowserWebView.WebViewOnLoadListener() {

            @Override
            public void onProgressChanged(int newProgress) {
                // Below 100 the bar shows progress; at 100 both the bar and the overlay shown in
                // initWebView are hidden.
                if (newProgress < 100) {
                    loadingBar.setProgress(newProgress);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(String subTitle) {
                // Page titles replace the toolbar title only when changeTitle is set and the title
                // is non-empty.
                if (changeTitle && !TextUtils.isEmpty(subTitle)) {
                    title = subTitle;
                    setTitle(subTitle);
                }
            }
        });
    }

    private void recordStartTime() {
        if (isGame && !ObjectUtils.isEmpty(gameId)) {
            System.currentTimeMillis();
        }
    }

    @Override
    protected void initData() {
        // Without a report flag, an explicit title wins; with none and no network, the unfixed
        // initial URL is shown instead.
        if (!showReport) {
            if (!TextUtils.isEmpty(title)) setTitle(title);
            else if (!DeviceUtil.isNetworkConnected(this)) setTitle(initialUrl);
        }

        if (!TextUtils.isEmpty(url)) {
            url = url.replaceAll("[\t\n\r]", "").trim();
            if (parameters == null) {
                if(webView != null)
                    webView.loadUrl(url);
            } else
                loadUrlAndPostData(url, parameters);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            addStatusBarView(true);

        } else {
            addStatusBarView(false);
        }
    }

    @Override
    public void onDestroy() {
        recordStartTime();
        // Teardown errors are caught so that super.onDestroy always runs; the view is destroyed
        // only when the container was found.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                if (container != null) {
                    container.removeView(webView);
                    webView.destroy();
                }
                webView = null;
            }
        } catch (Throwable t) {
            L.logDebug("TAG", "onDestroy_catch:" + t.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled here. If the view can go back and is not on the
        // stored URL, that URL becomes the page being left and the view goes back; otherwise the
        // activity finishes. Example: starting at A and browsing to B, back stores B and returns
        // to A, and the next back finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView != null && webView.getUrl() != null) {
                if (webView.canGoBack()) {
                    if (!webView.getUrl().equals(url)) {
                        url = webView.getUrl();
                        webView.goBack();
                        return false;
                    } else {
                        finish();
                        return false;
                    }

                } else {
                    finish();
                    return false;
                }
            } else {
                finish();
                return false;
            }
        }
        // Other keys and repeated back events use the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses and resumes the web view together with the activity.
            webView.onPause();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in initOthers. initialUrl is not saved and is recomputed from
        // the restored url.
        outState.putString("extrs_title", title);
        outState.putString("extrs_url", url);
        outState.putSerializable("extrs_parameters", parameters);
        outState.putBoolean("extrs_ishide_more", hideMore);
        outState.putBoolean("extrs_is_changetitle", changeTitle);
        outState.putBoolean("extrs_isshow_report", showReport);
        outState.putBoolean("extrs_is_from_collect", fromCollect);
        outState.putBoolean("extrs_is_game", isGame);
        outState.putString("extrs_game_id", gameId);
    }

    public static void start(Context context, String title, String url) {
        // Defaults are hideMore false and changeTitle true.
        start(context, title, url, false, true);
    }

    public static void start(Context context, String title, String url,
                             boolean ishideMore, boolean changeTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        // NEW_TASK lets callers start this activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_ishide_more", ishideMore);
        intent.putExtra("extrs_is_changetitle", changeTitle);
        context.startActivity(intent);
    }

    /**
     * Builds a form body from the map: keys are used raw, values are URL-encoded in UTF-8, and a
     * trailing "&" is kept. For example, {a: "x y"} gives "a=x+y&", and an empty map gives an
     * empty body. Failures are only logged.
     */
    public void loadUrlAndPostData(String url, Map<String, String> postData) {
        try {
            String data = "";
            for (Map.Entry<String, String> entry : postData.entrySet()) {
                data += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
            }
            if (webView != null) {
                webView.postUrl(url, data.getBytes("UTF-8"));
            }

        } catch (Throwable e) {
            L.logDebug("Browser loadUrlAndPostData:" + e.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        // A fresh launch reads the intent extras and a recreated activity reads the saved bundle.
        // Extras that start() does not set fall back to their defaults.
        if (savedInstanceState == null) {
            intent = getIntent();
            url = intent.getStringExtra("extrs_url");
            title = intent.getStringExtra("extrs_title");
            parameters = (HashMap<String, String>) intent.getSerializableExtra("extrs_parameters");
            hideMore = intent.getBooleanExtra("extrs_ishide_more", false);
            changeTitle = intent.getBooleanExtra("extrs_is_changetitle", true);
            intent.getBooleanExtra("extrs_is_enable_score", false);
            showReport = intent.getBooleanExtra("extrs_isshow_report", false);
            fromCollect = intent.getBooleanExtra("extrs_is_from_collect", false);
            isGame = intent.getBooleanExtra("extrs_is_game", false);
            gameId = intent.getStringExtra("extrs_game_id");
        } else {

            url = savedInstanceState.getString("extrs_url");
            title = savedInstanceState.getString("extrs_title");
            parameters = (HashMap<String, String>) savedInstanceState.getSerializable("extrs_parameters");
            hideMore = savedInstanceState.getBoolean("extrs_ishide_more");
            changeTitle = savedInstanceState.getBoolean("extrs_is_changetitle");
            savedInstanceState.getBoolean("extrs_is_enable_score", false);
            showReport = savedInstanceState.getBoolean("extrs_isshow_report", false);
            fromCollect = savedInstanceState.getBoolean("extrs_is_from_collect", false);
            isGame = savedInstanceState.getBoolean("extrs_is_game", false);
            gameId = savedInstanceState.getString("extrs_game_id");
        }

        // initialUrl is captured before the scheme fix. initWebView must run before initData,
        // which loads into the web view.
        initialUrl = url;
        fixUrlScheme();
        initWebView();

        initData();
    }

    @Override
    protected void initListeners() {

    }
}
