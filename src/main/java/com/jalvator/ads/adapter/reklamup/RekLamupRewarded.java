/*
 * Loads an Ad Manager rewarded ad as an AdsRewarded for the ad framework. loadWithExtras posts a
 * task through ThreadHelper that calls RewardedAd.load. On success, the ad is stored in rewardedAd
 * and given paid and full screen callbacks before notifyLoaded. Once the SDK reports the ad as
 * showing, the field is cleared, so the same ad is not kept for a second show and getPlatformName
 * returns null from then on. Load failures and show events map onto the base class notify calls.
 */
package com.jalvator.ads.adapter.reklamup;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsRewarded;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;

import java.util.Map;

public class RekLamupRewarded extends AdsRewarded<RewardedAd> {
    /**
     * Simple class name, used as the prefix of show failure messages.
     */
    final String logTag = RekLamupRewarded.class.getSimpleName();
    /**
     * The loaded ad, held from onAdLoaded until it is shown or destroy runs.
     */
    RewardedAd rewardedAd;

    public RekLamupRewarded(IAdsAction adsAction) {
        super(adsAction);
    }

    /**
     * Only drops the reference; nothing is called on the ad itself.
     */
    @Override
    public void destroy() {
        if(rewardedAd!=null) {
            rewardedAd=null;
        }
    }

    /**
     * Gives the mediation adapter class of the stored ad, or null when there is no ad, no response
     * info, or the lookup throws.
     */
    @Override
    public String getPlatformName() {
        if(rewardedAd==null)
            return null;
        if(rewardedAd.getResponseInfo()==null)
            return  null ;
        try {
            return  rewardedAd.getResponseInfo().getMediationAdapterClassName();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void loadWithBid(String placementId, BidInfo bidInfo) {

    }

    @Override
    public void loadWithExtras(final String adId, Map<String, Object> refreshExtras) {
        ThreadHelper.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AdLog.d("third", "[RekLamup] [激励] 开始加载，adId：" + adId);
                Context context = OptAdGlobalConfig.getInstance().getContext();
                // Results arrive through this callback; onAdLoaded receives the ad as rwrad, which
                // the listeners below capture.
                RewardedAd.load(context, adId, RekLamupPlatform.createRequestBuilder(context).build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        AdLog.d("third", "[RekLamup] [激励] 加载失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                        // SDK load failures use code -1001 together with the SDK's error code and
                        // message.
                        notifyLoadFailed(-1001, adError.getCode(), "AdMob no msg,  onAdFailedToLoad errorMsg = " + adError.toString());
                    }

                    @Override
                    public void onAdLoaded(@NonNull final RewardedAd rwrad) {
                        super.onAdLoaded(rwrad);
                        AdLog.d("third", "[RekLamup] [激励] 加载成功，adId：" + adId);
                        // Listeners are set on the field right after it is assigned and before
                        // notifyLoaded, so they are in place for any show triggered by that
                        // notification.
                        rewardedAd=rwrad;
                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                // The field is cleared once the ad is shown, so use the loaded ad itself
                                AdPaid info = RekLamupPlatform.buildPaidInfo(4, adValue, rwrad.getResponseInfo());
                                notifyPaidIfPresent(info);
                                notifyPaid(info);
                            }
                        });
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AdLog.d("third", "[RekLamup] [激励] 点击：" + adId);
                                notifyClicked();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                AdLog.d("third", "[RekLamup] [激励] 关闭：" + adId);
                                notifyClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                AdLog.d("third", "[RekLamup] [激励] show失败，adId：" + adId + " code：" + adError.getCode() + " message：" + adError.toString());
                                // Show failures use code -4001; the field stays set here, since
                                // only a successful show clears it.
                                notifyShowFailed(-4001, adError.getCode(), logTag + " | adId = "+adId+" | " + adError.toString());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Because the field is cleared before notifyShown, anything
                                // reacting to that notification already sees no stored ad.
                                rewardedAd=null ;
                                AdLog.d("third", "[RekLamup] [激励] show成功：" + adId);
                                notifyShown();
                            }
                        });
                        notifyLoaded();
                    }
                });
            }
        });
    }
}
