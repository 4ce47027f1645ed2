/*
 * Bridges MraidView events to the owning KwaiMraidBanner's callback: close, click, load, error and
 * show each become the matching notify call. Each call is skipped when no callback is stored. The
 * callback is read from banner.kwaiBanner on every event rather than captured at construction.
 * Video-play and expand events are not passed on.
 */
package com.jalvator.ads.adapter.kwai.networks.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.explorestack.iab.mraid.MraidView;
import com.explorestack.iab.mraid.MraidViewListener;
import com.explorestack.iab.utils.IabClickCallback;
import com.explorestack.iab.utils.Utils;
import com.jalvator.ads.admanager.log.AdLog;

class KwaiMraidListener implements MraidViewListener {

    final KwaiMraidBanner banner;
    final Context context;

    KwaiMraidListener(KwaiMraidBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public void onClose(@NonNull MraidView mraidView) {
        AdLog.d("third", "[Kwai] [MRAID横幅] 关闭");
        if (banner.kwaiBanner != null) {
            banner.kwaiBanner.notifyClosed();
        }
    }

    public void onPlayVideo(@NonNull MraidView mraidView, @NonNull String s) {
    }

    public void onOpenBrowser(@NonNull MraidView mraidView, @NonNull String s, @NonNull IabClickCallback callback) {
        AdLog.d("third", "[Kwai] [MRAID横幅] 点击");
        // The URL is opened with the context captured at load time, not an Activity, and the click
        // is reported after the browser call returns.
        Utils.openBrowser(context, s, null);

        if (banner.kwaiBanner != null) {
            banner.kwaiBanner.notifyClicked();
        }
    }

    public void onLoaded(@NonNull MraidView mraidView) {
        AdLog.d("third", "[Kwai] [MRAID横幅] 加载成功");
        if (banner.kwaiBanner != null) {
            banner.kwaiBanner.notifyLoaded();
        }
    }

    public void onError(@NonNull MraidView mraidView, int code) {
        AdLog.d("third", "[Kwai] [MRAID横幅] 加载失败，code：" + code + " message：加载失败");
        if (banner.kwaiBanner != null) {
            // The library's error code goes in the second argument, under the fixed -1001 that
            // KwaiMraidBanner also uses when loading throws.
            banner.kwaiBanner.notifyLoadFailed(-1001, code, "load error");
        }
    }

    public void onShown(@NonNull MraidView mraidView) {
        AdLog.d("third", "[Kwai] [MRAID横幅] show成功");
        if (banner.kwaiBanner != null) {
            banner.kwaiBanner.notifyShown();
        }
    }

    public void onExpand(@NonNull MraidView mraidView) {
    }
}
