package com.cylerix.android.keepclean.ui.browser;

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

import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepfile.R;
import com.syvitia.common.DeviceUtil;
import com.pelrivik.android.base.coustom.widget.web.BrowserWebView;
import com.pelrivik.android.base.coustom.widget.web.BrowserWebViewClient;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BrowserWebActivity extends BaseActivity {
    String title ;
    String url;
    /**
     * Taken from the intent, and also set to true whenever a finished page's url contains the
     * noData path.
     */
    boolean hideMore;
    boolean changeTitle = true;
    private String originalUrl;
    private boolean fromCollect = false;
    private boolean isGame = false ;
    private String gameId ;
    private boolean showReport = false;
    /**
     * Set to null in onDestroy, and the callbacks check for null before use.
     */
    protected BrowserWebView webView;
    private ProgressBar loadingBar;
    private RelativeLayout progressView;
    private ViewGroup containerLayout; // webView的容器布局
    /**
     * Form fields for a POST load; null means a plain GET.
     */
    private HashMap<String, String> params;
    private Intent intent;

    @SuppressLint("DefaultLocale")
    private void normalizeUrl() {
        if (!TextUtils.isEmpty(url)) {
            if (!(url.toLowerCase().contains("http://"))
                    && !(url.toLowerCase().contains("https://"))) {
                url = "http://" + url;
            }
        }
    }

    private void initWebView() {

        setDefaultStatusBarColor();
        titleBar.setSubPageTitle(title);
        webView = (BrowserWebView) findViewById(R.id.browser_webview);
        loadingBar = (ProgressBar) findViewById(R.id.browser_loadingBar);
        progressView = (RelativeLayout) findViewById(R.id.progress_view);
        // The progress overlay is visible from the start and hidden once progress reaches 100;
        // nothing makes it visible again on a later load.
        progressView.setVisibility(View.VISIBLE);
        containerLayout = (ViewGroup) findViewById(R.id.fl_container);
        webView.init();
        webView.setWebViewClient(new BrowserWebViewClient(getApplicationContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both spellings of the noData path are checked because contains is
                // case-sensitive.
                if (url != null && (url.contains("/Article/noData/") || url.contains("/article/noData/"))){
                    hideMore = true;
                }
                if (webView != null) {
                    // After each finished page, the body HTML is passed to
                    // window.android.showSource in the page's JavaScript.
                    webView.loadUrl("javascript:window.android.showSource(document.body.innerHTML);");
                }
            }
        });

        webView.setWebViewOnLoadListener(new BrowserWebView.WebViewOnLoadListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (progress < 100) {
                    loadingBar.setProgress(progress);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(String mTitle) {
                // A page title replaces the activity title only when changeTitle is true and the
                // title is not empty. The title field is updated too, so the new title is saved
                // with the instance state.
                if (changeTitle && !TextUtils.isEmpty(mTitle)) {
                    title = mTitle;
                    setTitle(mTitle);
                }
            }
        });
    }
    private void reportLoadTime(){
        if (isGame && !ObjectUtils.isEmpty(gameId)){
            System.currentTimeMillis();
        }
    }

    @Override
    public void handleBack() {
        // Closes the page directly, without stepping back through web history as onKeyDown does.
        finish();
    }

    @Override
    protected void initData() {
        // When showReport is set, the activity title is left as it is. Otherwise the passed title
        // is used, or on phones the raw url, and tablets keep their current title.
        if (!showReport ){
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);

            }else if (!DeviceUtil.isTablet(this)) {
                setTitle(originalUrl);
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // Tabs and line breaks are removed anywhere in the url, then the outer spaces are
            // trimmed.
            url = url.replaceAll("[\t\n\r]", "").trim();
            // With no params the url is opened with a GET; any params map, even an empty one,
            // sends a POST instead.
            if (params == null) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            } else {
                loadUrlWithPost(url, params);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including an undefined one, hides the status bar
        // strip.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addStatusBarView(true);
        } else {
            addStatusBarView(false);
        }
    }


    @Override
    public void onDestroy() {
        reportLoadTime();
        // 在页面退出时销毁Webview
        try {
            if(webView != null) {
                // The WebView is stopped and detached from its container before it is destroyed,
                // and destroy runs only when the container was found. Any exception is logged so
                // that super.onDestroy still runs.
                webView.stopLoading();
                webView.removeAllViews();
                if(containerLayout != null) {
                    containerLayout.removeView(webView);
                    webView.destroy();
                }
                webView = null;
            }
        }catch (Throwable throwable) {
            L.logDebug("TAG", "onDestroy_catch:" + throwable.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键操作并且能回退网页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // With a current url and some history, back goes back one page unless the current url
            // equals url; in every other case the page closes. Example: start at A, open B. Back
            // at B finds B differs from A, so url becomes B and the view returns to A. Back at A
            // has no history left, so the page closes.
            if (webView != null && webView.getUrl() != null) {
                if (webView.canGoBack()) {
                    if (!(webView.getUrl().equals(url))) {
                        url = webView.getUrl();
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause(); // 暂停网页中正在播放的视频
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
        // The keys match the intent extras, so initOthers reads either source the same way. The
        // saved url is the last one recorded by onKeyDown, which can differ from the launch url.
        outState.putString("extrs_title", title);
        outState.putString("extrs_url", url);
        outState.putSerializable("extrs_parameters", params);
        outState.putBoolean("extrs_ishide_more", hideMore);
        outState.putBoolean("extrs_is_changetitle", changeTitle);
        outState.putBoolean("extrs_isshow_report", showReport);
        outState.putBoolean("extrs_is_from_collect", fromCollect);
    }

    /**
     * Passes only the title, url and two flags, so the page loads with a GET.
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context to start it.
     */
    public static void start(Context context, String title, String url, boolean hideMore, boolean changeTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra("extrs_title", title);
        intent.putExtra("extrs_url", url);
        intent.putExtra("extrs_ishide_more", hideMore);
        intent.putExtra("extrs_is_changetitle", changeTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param url    加载地址
     * @param params 发送的数据
     */
    public void loadUrlWithPost(String url, Map<String, String> params) {
        try {
            // Builds key=value pairs, each followed by "&", with the values URL-encoded in UTF-8
            // and the keys left raw; for example, {q: "a b"} posts "q=a+b&". If an exception
            // occurs, it is logged and nothing is posted.
            String data = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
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
    protected void initOthers(Bundle savedInstanceState) {
        setStatusBarColor(R.color.c1);
        // On a fresh start the values come from the intent, where changeTitle defaults to true.
        // After recreation they come from the saved bundle, where a missing changeTitle reads as
        // false.
        if (savedInstanceState == null) {
            intent = getIntent();
            url = intent.getStringExtra("extrs_url");
            title = intent.getStringExtra("extrs_title");
            params = (HashMap<String, String>) intent.getSerializableExtra("extrs_parameters");
            hideMore = intent.getBooleanExtra("extrs_ishide_more", false);
            changeTitle = intent.getBooleanExtra("extrs_is_changetitle", true);
            intent.getBooleanExtra("extrs_is_enable_score", false);
            showReport = intent.getBooleanExtra("extrs_isshow_report", false);
            fromCollect = intent.getBooleanExtra("extrs_is_from_collect", false);
            isGame = intent.getBooleanExtra("extrs_is_game", false);
            gameId = intent.getStringExtra("extrs_game_id");
        }else {
            url = savedInstanceState.getString("extrs_url");
            title = savedInstanceState.getString("extrs_title");
            params = (HashMap<String, String>) savedInstanceState.getSerializable("extrs_parameters");
            hideMore = savedInstanceState.getBoolean("extrs_ishide_more");
            changeTitle = savedInstanceState.getBoolean("extrs_is_changetitle");
            savedInstanceState.getBoolean("extrs_is_enable_score", false);
            showReport = savedInstanceState.getBoolean("extrs_isshow_report", false);
            fromCollect = savedInstanceState.getBoolean("extrs_is_from_collect", false);
            isGame = savedInstanceState.getBoolean("extrs_is_game", false);
            gameId = savedInstanceState.getString("extrs_game_id");
        }
        // initWebView must run before initData, because initData loads into the WebView that
        // initWebView finds.
        originalUrl = url;
        normalizeUrl();
        initWebView();
        initData();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browser;
    }


}
