/*
 * Loads and shows a Mintegral splash ad. preload creates an MBSplashHandler on the main thread,
 * attaches the load and show listeners, and loads either plainly or from a bid token. show finds
 * or builds a container in the activity, adds an optional text logo, and shows the ad if the
 * handler is ready. adId, token, splashHandler and container are shared between these steps. show
 * depends on a finished load, because the handler is only created inside preload. The loaded mark
 * on MintegralAdPlatform blocks a second load of the same placement until the mark is cleared.
 */
package com.jalvator.ads.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.jalvator.ads.ad.TopGlobalFunKt;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optActualAd.impl.IAdsAction;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;

import java.util.Map;

public class MintegralAppOpen extends AdsAppOpen<MBSplashHandler> {

    static final String TAG = MintegralAppOpen.class.getSimpleName();
    private MBSplashHandler splashHandler;
    /**
     * The bid payload of the latest load, or empty for a plain load. show reads it to pick the
     * same path that the load used.
     */
    private String token;
    private String adId = "";
    /**
     * The view group the splash is drawn into. show sets it, and dismiss or zoom-out hides it.
     */
    ViewGroup container;

    public MintegralAppOpen(IAdsAction adsAction) {
        super(adsAction);
    }

    final void hideContainer() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Frees the placement on the shared platform so it can be loaded again. It does nothing if
     * platform 14 is not a MintegralAdPlatform.
     */
    final void removeLoadedAdId() {
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (adPlatform instanceof MintegralAdPlatform) {
            ((MintegralAdPlatform) adPlatform).removeLoadedAd(adId);
        }

    }

    @Override
    public void destroy() {
        removeLoadedAdId();
        if (splashHandler != null) {
            splashHandler.onDestroy();
            splashHandler = null;
        }
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public void loadWithExtras(int orientation, String adId, Map<String, Object> extras) {
        this.adId = adId;
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (!(adPlatform instanceof MintegralAdPlatform)) {
            notifyLoadFailed(-2006, 0,
                    "load appopen exception, platformId = 14error : adPlatform error adId : " + adId);
            return;
        }
        MintegralAdPlatform mintegralAdPlatform = (MintegralAdPlatform) adPlatform;
        // Refuses the load with code -2009 while the platform still marks this placement as
        // loaded.
        if (mintegralAdPlatform.isAdLoaded(adId)) {
            AdLog.d(TAG, " ad has loaded adId : " + adId);
            notifyLoadFailed(-2009, 0,
                    "load appopen exception, platformId = 14error : ad has loaded adId : " + adId);
            return;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        // An empty token makes preload call the plain preLoad.
        preload(context, orientation, adId, "");
    }

    @Override
    public void loadWithBid(int orientation, String adId, BidInfo bidInfo) {
        this.adId = adId;
        IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
        if (!(adPlatform instanceof MintegralAdPlatform)) {
            notifyLoadFailed(-2006, 0,
                    "load appopen exception, platformId = 14error : adPlatform error adId : " + adId);
            return;
        }
        MintegralAdPlatform mintegralAdPlatform = (MintegralAdPlatform) adPlatform;
        if (mintegralAdPlatform.isAdLoaded(adId)) {
            AdLog.d(TAG, " ad has loaded adId : " + adId);
            notifyLoadFailed(-2009, 0,
                    "load appopen exception, platformId = 14error : ad has loaded adId : " + adId);
            return;
        }
        Context context = OptAdGlobalConfig.getInstance().getContext();
        // The bid payload travels in BidInfo.getReason and becomes the token for preLoadByToken.
        String payload = bidInfo.getReason();
        preload(context, orientation, adId, payload);
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        // Clears the mark before any check, so even a call that returns false leaves the placement
        // open for a new load.
        removeLoadedAdId();
        if (null == activity) {
            return false;
        }
        Intent intent = activity.getIntent();
        if (null == intent) {
            intent = new Intent();
        }
        // The launching intent can name a container layout id under this extra. Without it, a new
        // full-size FrameLayout is added to the first child of android.R.id.content, and show
        // returns false if that child is missing.
        String mIntentKeySplashAdContainer = intent.getStringExtra("mintegral_intent_key_splash_ad_container");
        if (TextUtils.isEmpty(mIntentKeySplashAdContainer)) {
            View contentView = activity.findViewById(android.R.id.content);
            if (contentView == null) {
                return false;
            }

            ViewGroup content = (ViewGroup) contentView;
            if (content.getChildCount() <= 0) {
                return false;
            }
            ViewGroup rootLayout = (ViewGroup) content.getChildAt(0);

            if (rootLayout == null) {
                return false;
            }

            // Every show without the extra adds another FrameLayout to the root layout.
            container = new FrameLayout(rootLayout.getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(container, params);


        } else {
            // The name is resolved in the app's own package. For example, "splash_box" must exist
            // as an id resource, otherwise the lookup yields 0 and show returns false.
            int mSplashAdContainerId = activity.getResources().getIdentifier(mIntentKeySplashAdContainer, "id", activity.getPackageName());
            if (mSplashAdContainerId <= 0) {
                return false;
            }

            container = (ViewGroup) activity.findViewById(mSplashAdContainerId);

        }
        container.setVisibility(View.VISIBLE);

        String mIntentKeySplashLogoTxt = intent.getStringExtra("mintegral_intent_key_splash_logo_txt");
        if (!TextUtils.isEmpty(mIntentKeySplashLogoTxt)) {
            TextView textView = new TextView(activity);
            textView.setText(mIntentKeySplashLogoTxt);
            textView.setTextColor(Color.GREEN);
            textView.setVisibility(View.VISIBLE);
            // Both logo dimensions default to 100 when the intent does not carry them.
            int logoWidth = intent.getIntExtra("mintegral_intent_key_splash_logo_width", 100);
            int logoHeight = intent.getIntExtra("mintegral_intent_key_splash_logo_height", 100);

            splashHandler.setLogoView(textView, logoWidth, logoHeight);
        }
        // Uses the same plain or token path as the load. If the handler is not ready nothing is
        // shown and the method returns false.
        if (TextUtils.isEmpty(token)) {
            if (!splashHandler.isReady()) {
                return false;
            }
            splashHandler.show(container);
        } else {
            if (!splashHandler.isReady(token)) {
                return false;
            }
            splashHandler.show(container, token);
        }

        return true;
    }

    private void preload(Context context, int orientation, String adId, String token) {
        // Stored before the post, so a later show takes the same plain or token path as this load.
        this.token = token;
        TopGlobalFunKt.postToMainThread(() -> {
            // The handler is created inside the main-thread runnable, so splashHandler stays null
            // until that runnable has run.
            splashHandler = new MBSplashHandler("", adId);
            splashHandler.setLoadTimeOut(30);
            splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String msg, int reqType) {
                    removeLoadedAdId();
                    AdLog.d(TAG, "onLoadFailed " + msg + " " + reqType);
                    notifyLoadFailed(-1001, -1, "msg : " + msg + " | reqType : " + reqType);
                }

                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds, int reqType) {
                    // The loaded mark is added only here, on success, which arms the duplicate
                    // check in both load methods.
                    IAdPlatform adPlatform = OptAdPlatformMgr.getInstance().getPlatform(14);
                    if (adPlatform instanceof MintegralAdPlatform) {
                        ((MintegralAdPlatform) adPlatform).addLoadedAd(adId);
                    }
                    AdLog.d(TAG, "onLoadSuccessed" + reqType);
                    notifyLoaded();
                }

                @Override
                public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean isSupport) {
                }
            });
            splashHandler.setSplashShowListener(new MBSplashShowListener() {

                @Override
                public void onShowFailed(MBridgeIds mBridgeIds, String msg) {
                    removeLoadedAdId();
                    AdLog.e(TAG, "onShowFailed" + msg);
                    notifyShowFailed(-4002, 0, TAG + " | msg : " + msg);
                }

                @Override
                public void onShowSuccessed(MBridgeIds mBridgeIds) {
                    // A successful show also clears the mark, in addition to the clearing at the
                    // start of show.
                    removeLoadedAdId();
                    AdLog.d(TAG, "onShowSuccessed");
                    notifyShown();
                    notifyImpression();
                }

                @Override
                public void onDismiss(MBridgeIds mBridgeIds, int reason) {
                    AdLog.d(TAG, "onDismiss" + reason);
                    // Hides the container but leaves it attached to the layout.
                    hideContainer();
                    notifyClosed();
                }

                @Override
                public void onAdTick(MBridgeIds mBridgeIds, long millisUtilFinished) {
                    AdLog.d(TAG, "onAdTick" + millisUtilFinished);
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    AdLog.d(TAG, "onAdClicked");
                    notifyClicked();
                }

                @Override
                public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
                }

                @Override
                public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
                    container.setVisibility(View.GONE);
                }
            });
            if (TextUtils.isEmpty(token)) {
                splashHandler.preLoad();
            } else {
                splashHandler.preLoadByToken(token);
            }
        });

    }
}
