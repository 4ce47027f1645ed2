/*
 * Loads a Mintegral banner view and forwards its callbacks. Both load entry points go through
 * loadBanner. It builds a new MBBannerView, picks a size type from adWidth, sets auto-refresh and
 * the close button, and then loads either plainly or from a bid payload. Unlike the app-open
 * wrapper, there is no loaded-placement check here.
 */
package com.jalvator.ads.adapter.mintegral;

import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsBanner;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class MintegralBanner extends AdsBanner<MBBannerView> {

    private static final String TAG = MintegralBanner.class.getSimpleName();

    private MBBannerView bannerView;
    private BannerSize bannerSize;

    public MintegralBanner(IAdsAction adsAction) {
        super(adsAction);
    }


    @Override
    public void loadWithBid(String placementId, int adWidth, BidInfo bidInfo) {
        // The bid payload is carried in BidInfo.getReason and passed on to loadBanner as the
        // payload.
        AdLog.d(TAG + " loadWithBid adId : " + placementId + " | PayLoad : " + bidInfo.getReason());
        Context context =OptAdGlobalConfig.getInstance().getContext();
        loadBanner(context, placementId, adWidth, bidInfo.getReason());
    }

    @Override
    public void loadWithExtras(String placementId, int adWidth, Map<String, Object> extras) {
        AdLog.d(TAG + " load adId : " + placementId);
        Context context =OptAdGlobalConfig.getInstance().getContext();
        loadBanner(context, placementId, adWidth, "");
    }

    @Override
    public void destroy() {
        // Releases the view created by the latest load. Before any load, bannerView is null and
        // nothing happens.
        if (null != bannerView) {
            bannerView.release();
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    private void loadBanner(Context context, String placementId, int adWidth, String payload) {
        // Each call builds a fresh view and stores it in bannerView, replacing the reference from
        // any earlier load.
        bannerView = new MBBannerView(context);
        // adWidth 1002 maps to type 2, 1001 maps to type 4, and any other value maps to type 5.
        // For example, an adWidth of 320 gives type 5.
        int bannerSizeType = adWidth == 1002 ? 2 : adWidth == 1001 ? 4 : 5;
        bannerSize = new BannerSize(bannerSizeType, 1294, 720);
        bannerView.init(bannerSize, "", placementId);
        bannerView.setRefreshTime(10);
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setBannerAdListener(new BannerAdListener() {
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
                AdLog.d(TAG, "onLoadFailed: " + s + "  " + mBridgeIds.toString());
                notifyLoadFailed(-1001, -1, s);
            }

            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onLoadSuccessed: " + mBridgeIds.toString());
                notifyLoaded();
            }

            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onLogImpression: " + mBridgeIds.toString());
                // The SDK's impression log drives both the shown and the impression notifications,
                // so shown is reported at impression time.
                notifyShown();
                notifyImpression();
            }

            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onAdClick: " + mBridgeIds.toString());
                notifyClicked();
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "showFullScreen: " + mBridgeIds.toString());
            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "closeFullScreen: " + mBridgeIds.toString());
            }

            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onLeaveApp: " + mBridgeIds.toString());
            }

            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                AdLog.d(TAG, "onCloseBanner: " + mBridgeIds.toString());
                // Reached when the user taps the close button enabled above, and reported as
                // closed.
                notifyClosed();
            }
        });

        // TextUtils.isEmpty treats null as empty, so a null or empty payload falls back to the
        // plain load.
        if (TextUtils.isEmpty(payload)) {
            bannerView.load();
        } else {
            bannerView.loadFromBid(payload);
        }
    }
}
