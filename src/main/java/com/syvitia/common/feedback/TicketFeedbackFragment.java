/*
 * Shows the ticket feedback web page in a WebView. The fragment arguments supply the user, game,
 * version, language and question ids. buildUrl turns these into the page address with an
 * AES-encrypted, URL-encoded auth token, and onViewCreated loads it. If the layout cannot be
 * inflated, the same address opens in the device browser and the activity finishes. File chooser
 * requests from the page go through an image picker started with request code 1, and the stored
 * web callback is then completed with the picked image or cancelled with null.
 */
package com.syvitia.common.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bolts.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class TicketFeedbackFragment extends Fragment {
    private String userId;
    private String gameId;
    private String gameVer;
    private String language;
    private String questionId;
    private String url;
    private WebView webView;
    private ProgressBar progressBar;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;


    /**
     * Each pending callback receives null before it is cleared, which tells the WebView the choice
     * was cancelled so the page can open a chooser again later.
     */
    private void cancelFileCallbacks() {
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
            filePathCallbackLollipop = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private String buildAuthToken() {
        // Values are inserted as they are, so a missing id becomes the text null. The millisecond
        // time makes each token differ.
        String plainText = "{\"user_id\":\"" + userId + "\"," + "\"game_id\":\"" + gameId + "\","
                + "\"time\":\"" + System.currentTimeMillis() + "\"}";
        String token = null;
        try {
            token = AESCrypto.encrypt(TicketFeedbackConst.getKey(), plainText);
            // Base64 output can contain +, / and =, which must be percent-encoded to survive as a
            // query value. A null token from encrypt skips encoding and appears as null in the
            // URL.
            if (!TextUtils.isEmpty(token)) {
                token = URLEncoder.encode(token, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            token = null;
        }
        return token;
    }

    private void openInBrowser() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // This names the stock browser component explicitly. If that component is absent,
            // startActivity throws and the exception is only printed.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            //关键，意思直接在新的任务栈里打开界面，不想直接留在原来的任务栈里，则应该调用该方法
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openImagePicker() {
        Intent pickIntent = new Intent();
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // Request code 1 is the only code onActivityResult acts on; it routes the picked image to
        // the pending web callback.
        startActivityForResult(pickIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick with data goes to onFileChosen. A cancelled or empty result for code 1
        // cancels the pending callback so the page is not left waiting, and other codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    onFileChosen(data.getData());
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1) {
            cancelFileCallbacks();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            return LayoutInflater.from(getContext()).inflate(R.layout.fragment_tf_feedback, container, false);
        } catch (Exception e) {
            // Because this path returns null, onViewCreated is never called. The page is opened in
            // the external browser instead, and the activity is closed.
            e.printStackTrace();
            Bundle args = getArguments();
            if (args != null) {
                // Arguments must be read before buildUrl, which takes every value from these
                // fields.
                readArguments(args);
                buildUrl();
                openInBrowser();
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return null;
    }

    private void readArguments(Bundle bundle) {
        // Keys missing from the bundle leave their field null. buildUrl then omits the optional
        // parameters and writes null for the user and game ids.
        userId = bundle.getString("extras_str_user_id");
        gameId = bundle.getString("extras_str_game_id");
        gameVer = bundle.getString("extras_str_game_ver");
        language = bundle.getString("extras_str_language");
        questionId = bundle.getString("extras_str_question_id");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // initWebView must run before loadUrl because it assigns webView. A missing bundle
            // closes the host activity instead.
            readArguments(bundle);
            initWebView(view);
            buildUrl();
            webView.loadUrl(url);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void buildUrl() {
        String mobile = "1";
        // The device model is URL-encoded because it may contain spaces. If encoding fails, the
        // raw model stays in place.
        String devVer = Build.MODEL;
        try {
            if (!TextUtils.isEmpty(devVer)) {
                devVer = URLEncoder.encode(devVer, "UTF-8");
            }
        } catch (Exception ignored) {
        }
        String login = "1";
        // Example: gameId g1, model "A B", language en, no gameVer and no question id give
        // g1?auth_token=<token>&mobile=1&dev_ver=A+B&l=en&login=1&user_id=<userId> after the base
        // path. Ids, version and language are inserted without encoding.
        url = "https://goto.feedback.example/game/service/" + gameId + "?auth_token=" + buildAuthToken() + "&mobile=" + mobile
                + "&dev_ver=" + devVer;
        if (!TextUtils.isEmpty(gameVer)) {
            url += "&game_ver=" + gameVer;
        }
        if (!TextUtils.isEmpty(language)) {
            url += "&l=" + language;
        }
        url += "&login=" + login + "&user_id=" + userId;
        if (!TextUtils.isEmpty(questionId)) {
            url += "&method=detail&question_id=" + questionId;
        }
    }

    public static TicketFeedbackFragment newInstance(Bundle params) {
        TicketFeedbackFragment fragment = new TicketFeedbackFragment();
        // The arguments are kept by the fragment and read again in onViewCreated.
        fragment.setArguments(params);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View view) {
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.browser_loadingBar);
        try {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);

            // Network images stay blocked during loading and are unblocked by TicketWebViewClient
            // when a page finishes.
            webSettings.setBlockNetworkImage(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setUseWideViewPort(true);

            webSettings.setSupportZoom(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        } catch (Exception e) {
            // A failure in any setting skips the settings after it, but the clients below are
            // still installed.
            e.printStackTrace();
        }

        // The anonymous subclass only calls through, so page-finished handling is that of
        // TicketWebViewClient.
        webView.setWebViewClient(new TicketWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new MyBrowserWebChromeClient());
    }

    private class MyBrowserWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress can arrive after the fragment is detached; it is ignored then.
            if (getActivity() == null) {
                return;
            }
            // The bar shows the percentage while loading and hides once progress reaches 100.
            if (newProgress < 100) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is stored for onFileChosen. Only the first accept type is considered,
            // and a request with no types is cancelled at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallbackLollipop = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    TicketFeedbackFragment.this.openFileChooser(acceptTypes[0], fileChooserParams.isCaptureEnabled());
                } else {
                    cancelFileCallbacks();
                }
            }
            // Returning true tells the WebView that this fragment owns the callback and will call
            // it.
            return true;
        }
    }

    private void openFileChooser(final String mimeType, final boolean isCaptureOn) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if ("image/*".equals(mimeType)) {
                    openImagePicker();
                } else {
                    cancelFileCallbacks();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void onFileChosen(Uri resultUri) {
        // A null URI from the picker counts as a cancel.
        if (resultUri == null) {
            cancelFileCallbacks();
            return;
        }
        try {
            // Each callback is cleared after one delivery, so a later result cannot reach it
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{resultUri});
                    filePathCallbackLollipop = null;
                }
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(resultUri);
                filePathCallback = null;
            }
        } catch (Exception e) {
            // If delivery throws, the callbacks are still cancelled so the page is released.
            cancelFileCallbacks();
            e.printStackTrace();
        }
    }
}
