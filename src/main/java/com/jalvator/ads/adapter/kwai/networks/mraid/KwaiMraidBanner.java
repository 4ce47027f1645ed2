/*
 * Loads an MRAID banner from raw ad markup on the main thread and reports outcomes through a
 * KwaiBanner callback. loadBanner stores the callback at once, then posts a task that builds and
 * loads an MraidView. The view's listener is a KwaiMraidListener built around this object, which
 * reads kwaiBanner whenever a library event arrives. destroy tears down whatever view the posted
 * task has built.
 */
package com.jalvator.ads.adapter.kwai.networks.mraid;

import android.content.Context;

import com.explorestack.iab.mraid.MraidView;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.adapter.kwai.KwaiBanner;
import com.jalvator.ads.adapter.kwai.networks.adapter.BannerAdapter;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsCallback;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

public class KwaiMraidBanner implements BannerAdapter {

    private MraidView mraidView;
    /**
     * Package-visible so KwaiMraidListener can forward events; because it is read at event time, a
     * later loadBanner sends pending events to the newer callback.
     */
    KwaiBanner kwaiBanner;

    @Override
    public void destroy() {
        // The view exists only after the posted task has run, so destroy called before that finds
        // null and does nothing.
        if (mraidView != null) {
            mraidView.destroy();
            mraidView = null;
        }
    }

    @Override
    public void loadBanner(final String adBody, int width, KwaiBanner banner) {
        AdLog.d("third", "[Kwai] [MRAID横幅] 开始加载");
        // The callback is set before posting, so a throw inside the task still has somewhere to
        // report.
        this.kwaiBanner = banner;
        TopGlobalFunKt.postToMainThread(()->{
            try {
                final Context context = OptAdGlobalConfig.getInstance().getContext();

                MraidView.Builder builder = new MraidView.Builder();
                builder.setPreload(true);
                builder.setListener(new KwaiMraidListener(this, context));
                mraidView = builder.build(context);
                mraidView.load(adBody);

            } catch (Throwable throwable) {
                // Any throw while building or loading becomes load failure -1001 with inner code
                // -1, sent to whichever callback is stored at that moment.
                AdLog.d("third", "[Kwai] [MRAID横幅] 加载失败，code：" + -1 + " message：加载异常");
                AdsCallback view = kwaiBanner;
                if (view != null) {
                    view.notifyLoadFailed(-1001, -1, "load throwable");
                }
            }
        });
    }
}
