/*
 * Cache entry for one native ad. The base class holds the strategy, country, placement, ad info
 * and request id. createAd builds the ActualAdNative from the ad info's platform and ad id, and
 * showAd renders that ad and reports the attempt.
 */
package com.jalvator.ads.optBean.biz.cache;

import android.content.Context;
import android.view.ViewGroup;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.optActualAd.ad.ActualAdNative;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;
import com.jalvator.ads.optAdApi.renderview.IRenderView;

import java.util.UUID;

public class NativeCacheBean extends BaseCacheBean<ActualAdNative> {

    public NativeCacheBean(Context context, long strategyId, String country, String placementId,
                           OptAdInfoInner adInfo, UUID requestUuid, AdCacheBeanListener listener) {
        super(context, strategyId, country, placementId, adInfo, requestUuid, listener);
    }

    @Override
    protected ActualAdNative createAd(OptAdInfoInner adInfo) {
        return new ActualAdNative(adInfo.getPlatformId(), adInfo.getAdId(), createEventListener());
    }

    /**
     * Renders the ad into the container; null when nothing was shown. The show is reported either way.
     */
    public IRenderView showAd(ViewGroup container, String customData, OptAdShowListener listener) {
        // The scene string that OptNativeMgr.show passes as customData is set on the ad before
        // showNative, so it belongs to this show.
        getActualAd().setCustomData(customData);
        ActualAdNative result = getActualAd().showNative(container, listener);
        // The report uses the same custom data and takes result != null as its success flag, so a
        // failed render is reported too.
        AdEventUtil.reportManagerAdShow(strategyId, country, placementId, 3, uuid, adInfo, customData, result != null);
        return result;
    }
}
