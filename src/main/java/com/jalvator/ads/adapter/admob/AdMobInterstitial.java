/*
 * Loads an AdMob interstitial for one ad unit on the main thread, keeps the loaded ad for
 * showInternal, and forwards its load, show, click, dismiss and paid events to the notify methods.
 * Around each load it logs analytics events through the ad interface: reportLoadRequest records
 * the start time, and reportLoadSuccess or reportLoadFailure measure the elapsed time from it, so
 * the request report must run first. Each event key ends with the part of the ad unit id after its
 * last slash. Some events are logged a second time under a key for a duration bucket, an error
 * kind or a US operator.
 */
package com.jalvator.ads.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalvator.ads.ad.common.NetWorkTypeUtils;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.utils.DeviceUtil;
import com.jalvator.ads.admanager.config.AdConfigManager;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsInterstitial;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.Map;

public class AdMobInterstitial extends AdsInterstitial<InterstitialAd> {
    final String tag = AdMobInterstitial.class.getSimpleName();

    /**
     * Set when a load succeeds and read by showInternal and getPlatformName; only destroy clears
     * it, so it stays set after the ad has been shown.
     */
    InterstitialAd interstitialAd;

    /**
     * Bound to the main looper, so each load request runs on the UI thread whichever thread calls
     * loadWithExtras.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public AdMobInterstitial(IAdsAction adsAction) {
        super(adsAction);
    }

    @Override
    public void loadWithBid(String adUnitId, @NonNull final BidInfo bidInfo) {
    }

    @Override
    public void loadWithExtras(String adUnitId, Map<String, Object> extras) {

        // The posted task returns at once; results arrive later through the load callback, or
        // through the catch below if setting up the request throws.
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Context context = OptAdGlobalConfig.getInstance().getContext();
                    // Must run before InterstitialAd.load because it stamps mLoadRequestTimestamp,
                    // which both later reports subtract from the current time.
                    reportLoadRequest(context, adUnitId);
                    AdRequest adRequest = AdMobPlatform.createRequestBuilder(context).build();
                    InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                            super.onAdLoaded(mInterstitialAd);
                            reportLoadSuccess(context, adUnitId);
                            // A later successful load replaces this reference with the newer ad.
                            interstitialAd = mInterstitialAd;
                            // Each paid event is converted with platform id 2, and the same AdPaid
                            // object goes to both paid notifications.
                            mInterstitialAd.setOnPaidEventListener(adValue -> {
                                AdLog.d(tag, "The ad was onPaidEvent.");
                                AdPaid adPaid = AdMobPlatform.toAdPaid(2, adValue);
                                notifyPaidIfPresent(adPaid);
                                notifyPaid(adPaid);
                            });
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    AdLog.e(tag, "The ad was dismissed.");
                                    notifyClosed();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    AdLog.e(tag, "The ad failed to show.");

                                    // The fixed code -4001 comes first and the SDK's own error
                                    // code second; the message carries the tag and ad unit id so
                                    // the failing unit can be told apart.
                                    notifyShowFailed(-4001, adError.getCode(), tag + " | adId = " + adUnitId + " | " + adError.toString());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    AdLog.d(tag, "The ad was shown.");
                                    notifyShown();
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    notifyClicked();
                                }
                            });
                            // Response info is read only for logging. Exceptions are caught here
                            // so they cannot prevent the notifyLoaded call that follows.
                            try {
                                if (interstitialAd.getResponseInfo() == null) {
                                    AdLog.d(tag, "onAdLoaded success. Mediation:" + "null");
                                } else {
                                    AdLog.d(tag, "onAdLoaded success. Mediation:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                                }
                            } catch (Exception e) {
                                AdLog.d(tag, "onAdLoaded success Exception. " + e.getMessage());
                                e.printStackTrace();
                            }
                            // Runs last, so that when callers learn of the load, both listeners
                            // are already attached to the stored ad.
                            notifyLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // The analytics report runs before the load-failure notification; it
                            // uses only the message text, while the notification also gets the SDK
                            // error code.
                            reportLoadFailure(context, adUnitId, adError.getMessage());
                            AdLog.e(tag, "onAdFailedToLoad errorMsg = " + adError.toString());
                            notifyLoadFailed(-1001, adError.getCode(), adError.toString());
                        }
                    });
                } catch (Exception exception) {
                    // Catches exceptions thrown while building or starting the request and reports
                    // them as a load failure with code -2006, a secondary code of 0 and the full
                    // stack trace.
                    notifyLoadFailed(-2006, 0, "load interstitial exception, platformId = 4error : " + ThrowableLogHelper.stackTraceToString(exception));
                }


            }
        });
    }

    /**
     * Logs one success event with network type, elapsed time and operator code, then one more
     * event whose key names the elapsed-time bucket, reusing the same parameter bundle.
     */
    final void reportLoadSuccess(Context context, String adUnitId) {
        String adUnitIdEnd = "";
        try {
            // Takes the text after the last slash, or the whole id when there is none, since
            // lastIndexOf gives -1 and the start index becomes 0; "a/b/c" gives "c". A null id
            // throws, which leaves the suffix empty.
            adUnitIdEnd = adUnitId.substring(adUnitId.lastIndexOf("/") + 1);
        } catch (Exception e) {

        }
        // If reportLoadRequest never ran, the timestamp is 0 and the duration equals the current
        // epoch time, which lands in the 30 bucket.
        long loadDuration = System.currentTimeMillis() - mLoadRequestTimestamp;
        String key = "admob_load_success_" + adUnitIdEnd;
        Bundle params = new Bundle();
        params.putString("nt", NetWorkTypeUtils.getNetworkTypeName(context));
        params.putLong("duration", loadDuration);
        params.putString("mccmnc", DeviceUtil.getNetworkOperator(context));
        AdConfigManager.getInstance().getAdInterface().logEvent(key, params);

        // Each bucket includes its lower bound and excludes its upper one: 5999 ms goes to 06,
        // 6000 ms to 610, 29999 ms to 2530, and 30000 ms or more to 30.
        if (loadDuration < 6000) {
            String key06 = "admob_load_success_06_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key06, params);
        } else if (loadDuration < 10000) {
            String key610 = "admob_load_success_610_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key610, params);
        } else if (loadDuration < 15000) {
            String key1015 = "admob_load_success_1015_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key1015, params);
        } else if (loadDuration < 25000) {
            String key1525 = "admob_load_success_1525_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key1525, params);
        } else if (loadDuration < 30000) {
            String key2530 = "admob_load_success_2530_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key2530, params);
        } else {
            String key30 = "admob_load_success_30_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key30, params);
        }
    }

    /**
     * Written by reportLoadRequest and read by both later reports; there is one field per
     * instance, so overlapping loads on the same instance share it.
     */
    private long mLoadRequestTimestamp;

    @Override
    public boolean showInternal(@Nullable Activity activity) {
        // Returning true only means show was called; whether the ad appeared is reported later
        // through the full-screen callback.
        if (interstitialAd == null || activity == null) {
            return false;
        } else {
            interstitialAd.show(activity);
            return true;
        }
    }

    @Override
    public void destroy() {
        // Only drops the reference; after this, showInternal returns false and getPlatformName
        // returns null until another load succeeds.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public String getPlatformName() {
        // Returns the mediation adapter class name from the loaded ad's response info, or null
        // when no ad is held, it has no response info, or reading it throws.
        if (interstitialAd == null) {
            AdLog.d("AdMobInterstitial getMediationAdapterClassName mInterstitialAd == null");
            return null;
        }
        if (interstitialAd.getResponseInfo() == null) {
            AdLog.d("AdMobInterstitial getMediationAdapterClassName mInterstitialAd.getResponseInfo() == null");
            return null;
        }
        try {
            String mediationAdapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            AdLog.d("AdMobInterstitial getMediationAdapterClassName mInterstitialAd.getResponseInfo().getMediationAdapterClassName() : " + mediationAdapterClassName);
            return mediationAdapterClassName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs the request event, then a second event under the us key when the operator code starts
     * with one of the listed prefixes; both events share one parameter bundle.
     */
    private void reportLoadRequest(Context context, String adUnitId) {
        String adUnitIdEnd = "";
        try {
            adUnitIdEnd = adUnitId.substring(adUnitId.lastIndexOf("/") + 1);
        } catch (Exception e) {

        }
        // The start point for the durations in reportLoadSuccess and reportLoadFailure; the event
        // logging below it is counted in those durations.
        mLoadRequestTimestamp = System.currentTimeMillis();
        String key = "admob_load_request_" + adUnitIdEnd;

        String mccmnc = DeviceUtil.getNetworkOperator(context);
        Bundle params = new Bundle();
        params.putString("nt", NetWorkTypeUtils.getNetworkTypeName(context));
        params.putString("mccmnc", DeviceUtil.getNetworkOperator(context));
        AdConfigManager.getInstance().getAdInterface().logEvent(key, params);

        // Mobile country codes 310-316 belong to the United States.
        if(!TextUtils.isEmpty(mccmnc) && (mccmnc.startsWith("310") || mccmnc.startsWith("311") || mccmnc.startsWith("312") || mccmnc.startsWith("313") || mccmnc.startsWith("314") || mccmnc.startsWith("315") || mccmnc.startsWith("316"))){
            String usKey = "admob_load_request_us_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(usKey, params);
        }
    }

    /**
     * Logs a failure event with network type, duration, operator code and error text, then one
     * more event for the kind of error, then a us event for matching operators.
     */
    private void reportLoadFailure(Context context, String adUnitId, String errorMsg) {
        String adUnitIdEnd = "";
        try {
            adUnitIdEnd = adUnitId.substring(adUnitId.lastIndexOf("/") + 1);
        } catch (Exception e) {

        }
        long loadDuration = System.currentTimeMillis() - mLoadRequestTimestamp;
        String mccmnc = DeviceUtil.getNetworkOperator(context);
        String key = "admob_load_failed_" + adUnitIdEnd;
        Bundle params = new Bundle();
        params.putString("nt", NetWorkTypeUtils.getNetworkTypeName(context));
        params.putLong("duration", loadDuration);
        params.putString("mccmnc", mccmnc);
        params.putString("error", errorMsg);
        AdConfigManager.getInstance().getAdInterface().logEvent(key, params);
        // A null or empty message stops here, so neither the error-kind event nor the us event is
        // logged.
        if(TextUtils.isEmpty(errorMsg)){
            return;
        }else if(errorMsg.toLowerCase().contains("no ads meet ecpm floor")){
            String key_err = "admob_load_failed_ecpm_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("ad load time out")){
            String key_err = "admob_load_failed_timeout_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("error while connecting to ad server")){
            String key_err = "admob_load_failed_errserver_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("no fill")){
            String key_err = "admob_load_failed_nofill_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("network")){
            String key_err = "admob_load_failed_network_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("internal")){
            String key_err = "admob_load_failed_internalerror_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else if(errorMsg.toLowerCase().contains("java")){
            String key_err = "admob_load_failed_javanet_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }else{
            String key_err = "admob_load_failed_other_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(key_err, params);
        }

        // Mobile country codes 310-316 belong to the United States.
        if(!TextUtils.isEmpty(mccmnc) && (mccmnc.startsWith("310") || mccmnc.startsWith("311") || mccmnc.startsWith("312") || mccmnc.startsWith("313") || mccmnc.startsWith("314") || mccmnc.startsWith("315") || mccmnc.startsWith("316"))){
            String usKey = "admob_load_failed_us_" + adUnitIdEnd;
            AdConfigManager.getInstance().getAdInterface().logEvent(usKey, params);
        }
    }
}
