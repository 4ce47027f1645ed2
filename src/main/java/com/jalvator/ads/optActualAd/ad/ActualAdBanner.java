/*
 * Loads one banner through the platform adapter chosen by platformId and turns the platform's
 * callbacks into the shared ActualAd events. loadAd checks platform initialisation, builds an
 * IAdsAction that forwards load, show, click, status, paid and revenue events, asks the adapter
 * for an AdsBanner, and starts the load with either bid info or extras. A banner can report
 * several loads and shows, so the callback counts them: only the first load result is reported,
 * and later shows become render and refresh events. The AdsBanner kept in adBanner is what
 * getMediationAdapterClassName reads and what destroy releases.
 */
package com.jalvator.ads.optActualAd.ad;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.jalvator.ads.ad.listener.AdBannerEventListener;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

/**
* 广告加载实例
*/
public class ActualAdBanner extends ActualAd {
    private String logTag;
    private AdsBanner<?> adBanner;//广告加载实例
    /**
     * Size value handed to the platform banner on both load paths and written to the load log.
     */
    private int bannerAdSize;

    @Override
    protected void loadAd(Map<String, Object> extras) {
        //当前平台是否初始化
        if (!OptAdSdkMgr.getInstance().isPlatformInit(platformId)) {
            // Fails before any callback or platform banner is created, so adBanner is left as it
            // was.
            onLoadFail(-2004, 0, "load banner, platform no init platformId = " + platformId);
            return;
        }

        // The counters live inside this callback, so each loadAd call starts them at zero and they
        // track only the banner created by that call.
        IAdsAction callback = new IAdsAction() {
            private int successCount = 0;//成功次数
            private int failCount = 0;//失败次数
            private int showCount = 0;//展示次数

            @Override
            public void onShowFailed(int errorCode, int subErrCode, String subErrMsg) {
                onShowFail(errorCode, subErrCode, subErrMsg);
            }

            @Override
            public void onLoadFailed(int errorCode, int subErrCode, String subErrMsg) {
                AdLog.e(logTag, "Banner onADPLoadFail Fail, adId : " + adId + " | errorCode = " + errorCode);
                //只回调第一次加载结果
                if (successCount == 0 && failCount == 0) {
                    // The -1001 release below happens only on a first failure; later failures,
                    // -1001 included, only raise failCount.
                    onLoadFail(errorCode, subErrCode, subErrMsg);
                    if (errorCode == -1001) {//直接释放资源
                        destroy();
                    }
                }
                // failCount rises even for ignored failures, which stops a later success from
                // being forwarded. For example, a failure and then a load: the failure is
                // forwarded with counts 0/0, and the load then sees failCount 1 and is only
                // logged.
                failCount++;
            }

            @Override
            public void onShown() {
                // The first call forwards onShow. Every later call forwards onRendered, plus
                // onBannerRefreshed when the listener is an AdBannerEventListener.
                if (showCount == 0) {
                    onShow();
                } else {//非首次回调
                    onRendered();
                    if (eventListener instanceof AdBannerEventListener)
                        ((AdBannerEventListener) eventListener).onBannerRefreshed(platformId, adId);
                }
                showCount++;
            }

            @Override
            public void onLoaded() {
                AdLog.d(logTag, "Banner onADPLoadSuccess : " + adId);
                //只回调第一次加载结果
                if (successCount == 0 && failCount == 0) {
                    // A success after any earlier success or failure is only counted, so a
                    // refreshing banner never calls onLoadSuccess twice.
                    ActualAdBanner.this.onLoadSuccess();
                }

                successCount++;
            }

            @Override
            public void onClicked() {
                onClick();
            }

            @Override
            public void onStatus(int status) {
                onShowEvent(status);
            }

            @Override
            public void onPaidIfPresent(@Nullable AdPaid adPaid) {
                reportPaidInfo(adPaid);
            }

            @Override
            public void onRevenue(double revenue) {
                updateEcpm(revenue);
            }

            @Override
            public void onClosed() {
                ActualAdBanner.this.onClosed();
            }

            //收益变化
            @Override
            public void onPaid(AdPaid adPaid) {
                onPaidEvent(adPaid);
            }
        };


        //获取平台适配器
        BaseActualAdAdapter adapter = ActualAdAdapterControl.getAdapter(this.platformId);
        if (adapter == null) {
            onLoadFail(-2007, 0, "load banner, platform no find platformId = " + platformId);
        } else {
            try {
                // If the adapter throws, or returns null so that the load call below throws, the
                // Throwable catch reports -2006.
                this.adBanner = adapter.createBannerAd(callback);
                AdLog.d(this.logTag + " load adId : " + this.adId + " | bannerAdSize : " + this.bannerAdSize);
                // Loads with bid info only when a BidInfo is attached and isReady() returns false.
                // With no bid info, or when it is ready, the extras built by buildShowArgs are
                // passed instead.
                if (getBidInfo() != null && !getBidInfo().isReady()) {
                    this.adBanner.loadWithBid(this.adId, this.bannerAdSize, getBidInfo());
                } else {
                    this.adBanner.loadWithExtras(this.adId, this.bannerAdSize, buildShowArgs(extras));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // The message carries the full stack trace text. A platform banner assigned before
                // the throw stays in adBanner.
                onLoadFail(-2006, 0, "load banner exception, platformId = " + platformId + "error : " + ThrowableLogHelper.stackTraceToString(e));
            }
        }
    }

    @Override
    public String getMediationAdapterClassName() {
        // Reads the field once, so the null check and the call use the same reference.
        AdsBanner<?> adsBanner = this.adBanner;
        if (adsBanner == null) {
            AdLog.d("ShowAdViewBanner getMediationAdapterClassName adBanner == null");
            return null;
        }
        try {
            return adsBanner.getPlatformName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when getPlatformName throws an Exception; before a load, the early return
        // above also gives null.
        return null;
    }

    @Keep
    @Override
    public void destroy() {
        try {
            if (this.adBanner != null) {
                // The field is cleared only after the platform destroy returns. If that call
                // throws, the exception is printed and adBanner keeps the old reference. A second
                // destroy after a successful one does nothing.
                this.adBanner.destroy();
                this.adBanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected ActualAdBanner() {
        super(0, 0, null, null);
    }
}
