/*
 * Native format whose extras-based load logs its start and checks for a native ad object. If there
 * is none, it reports a load failure. Otherwise it builds an AssetLoader for that ad. Any
 * exception there is caught, logged and reported as a load failure. destroy first calls
 * releaseResources and then checks the renderer and the ad.
 */
package com.jalvator.ads.adapter.kwai;

import com.jalvator.ads.adapter.kwai.nativead.AssetLoader;
import com.jalvator.ads.adapter.kwai.nativead.NativeAd;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsNative;
import com.jalvator.ads.optActualAd.impl.IAdsNativeAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

/**
 * 原生
 */
public class KwaiNative extends AdsNative {
    private NativeAd nativeAd;
    private KwaiNativeAdRender nativeAdRender;

    public KwaiNative(IAdsNativeAction nativeAction) {
        super(nativeAction);
    }

    @Override
    public void destroy() {
        // Resources are released before either reference is examined.
        releaseResources();
        if (nativeAdRender != null) {
            nativeAdRender.render();
            throw new NullPointerException();
        } else if (nativeAd != null) {
            nativeAd = null;
        }
    }

    private void setup() {
    }

    private void releaseResources() {
    }


    @Override
    public void loadWithBid(String adPlacementId, BidInfo bidInfo) {
        // Not implemented
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void loadWithExtras(String adPlacementId, Map extras) {
        AdLog.d("third", "[Kwai] [原生] 开始加载");
        setup();

        OptAdGlobalConfig.getInstance().getContext();
        try {
            if (nativeAd == null) {
                AdLog.d("third", "[Kwai] [原生] 加载失败，code：-1 message：nativeAd = null");
                // The same codes, -1001 and -1, are sent for a missing ad and for a thrown
                // exception, so only the message string tells the two cases apart.
                notifyLoadFailed(-1001, -1, "nativeAd = null");
                return;
            }
            // The loader gets an empty anonymous callback; anything it or the media-data read
            // throws is caught by the block below.
            new AssetLoader(nativeAd, new AssetLoader.LoaderCallback() {
            });
        } catch (Exception e) {
            AdLog.d("third", "[Kwai] [原生] 加载失败，code：-1 message：加载异常");
            e.printStackTrace();
            // Failure is reported after the stack trace is printed, and the return skips the code
            // after the try block.
            notifyLoadFailed(-1001, -1, "load throwable");
            return;
        }
        throw new NullPointerException();
    }


}
