package com.pelrivik.android.keepfile.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.jalvator.ads.ad.model.AdPaid
import com.jalvator.ads.ad.statistics.AdEventUtil
import com.jalvator.ads.adapter.a4g.A4GAdPlatform
import com.jalvator.ads.adapter.admob.AdMobAdPlatform
import com.jalvator.ads.adapter.facebook.FaceBookAdPlatform
import com.jalvator.ads.adapter.gam.GAMAdPlatform
import com.jalvator.ads.adapter.inmobi.InMobiAdPlatform
import com.jalvator.ads.adapter.kwai.KwaiAdPlatform
import com.jalvator.ads.adapter.max.MaxPlatform
import com.jalvator.ads.adapter.mintegral.MintegralAdPlatform
import com.jalvator.ads.adapter.pangle.PangleAdPlatform
import com.jalvator.ads.adapter.reklamup.RekLamupAdPlatform
import com.jalvator.ads.admanager.AdInterface
import com.jalvator.ads.admanager.config.AdConfigManager
import com.jalvator.ads.optAdApi.OptAdSdk
import com.jalvator.ads.optAdApi.ad.OptAppOpen
import com.jalvator.ads.optAdApi.ad.OptInterstitial
import com.jalvator.ads.optAdApi.bean.OptAdError
import com.jalvator.ads.optAdApi.bean.OptAdInfo
import com.jalvator.ads.optAdApi.bean.OptStatus
import com.jalvator.ads.optAdApi.config.OptAdPlatformConfig
import com.jalvator.ads.optAdApi.config.OptAdSdkConfig
import com.jalvator.ads.optAdApi.helper.OptLoaderHelper
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener
import com.jalvator.ads.optAdApi.listener.OptAdShowListener
import com.jalvator.ads.optAdApi.renderview.IRenderView
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenCacheMgr
import com.jalvator.ads.optAdMgr.appopen.OptAppOpenLoaderMgr
import com.jalvator.ads.optAdMgr.interstitial.OptInterstitialCacheMgr
import com.jalvator.ads.optAdMgr.nativead.OptNativeMgr
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.event.ADCloseCommand
import com.pelrivik.android.keepfile.event.ADShowFailCommand
import com.pelrivik.android.statistics.FirebaseUtil
import com.pelrivik.android.statistics.UpEventUtil
import com.syvitia.common.DUIDUtil
import com.syvitia.libs.statistics.IGGAgent

/**
 * The app's bridge to the ad SDK (com.jalvator.ads). The app's own placement names
 * ("Open_Splash", "Delete_Common_Insert", ...) are passed to the SDK as scenes; the SDK
 * placements configured on the ad server are [OPEN_PLACEMENT] and [INSERT_PLACEMENT]; native
 * placements ("Clean_Result_Native", ...) keep the app's names on the server.
 * Closing or failing to show a full-screen ad is posted on RxBus as [ADCloseCommand] /
 * [ADShowFailCommand].
 */
object AdHelper {

    private const val INSERT_PLACEMENT = "Interstitial_Main"
    private const val OPEN_PLACEMENT = "AppOpen_Main"

    // manifest meta-data with the ad server base URL and the app's ids on that server
    private const val META_SERVER_URL = "AD_SERVER_URL"
    private const val META_APP_ID = "AD_APP_ID"
    private const val META_APP_KEY = "AD_APP_KEY"
    private const val META_PANGLE_APP_ID = "AD_PANGLE_APP_ID"
    private const val META_INMOBI_ACCOUNT_ID = "AD_INMOBI_ACCOUNT_ID"
    private const val META_MINTEGRAL_APP_ID = "AD_MINTEGRAL_APP_ID"
    private const val META_MINTEGRAL_APP_KEY = "AD_MINTEGRAL_APP_KEY"

    // ad type of native ads in the SDK's event reports (OptAdType)
    private const val AD_TYPE_NATIVE = 3

    private val interstitial by lazy { OptInterstitial(INSERT_PLACEMENT) }
    private val appOpen by lazy { OptAppOpen(OPEN_PLACEMENT) }

    // true once the last open ad load has ended, with or without an ad
    @Volatile
    private var openLoadComplete = false

    private val openLoadListener = object : OptAdLoadListener {
        override fun onLoadStart() {
        }

        override fun onLoadSuccess(adInfo: OptAdInfo?) {
            L.logDebug("AdHelper-kf open ad loaded")
            openLoadComplete = true
        }

        override fun onLoadFailed(status: OptStatus?, adInfo: OptAdInfo?, error: OptAdError?) {
            L.logDebug("AdHelper-kf open ad load failed: ${error?.message}")
            openLoadComplete = true
        }
    }

    /**
     * Statistics hooks the SDK calls (value events, waterfall errors, ad revenue).
     */
    private val adInterface = object : AdInterface {
        override fun getAdSourceName(context: Context): String = DUIDUtil.getAppDud(context) ?: ""

        override fun getAdVersion(context: Context): String = IGGAgent.getDuid(context) ?: ""

        override fun setAdLimit(context: Context, limitTimeOut: Int) {
            FirebaseTaijiUtil.uploadLevelEvent(context, limitTimeOut)
        }

        override fun reportPaidEvent(context: Context, adPaid: AdPaid) {
            FirebaseTaijiUtil.uploadAdRevenue(context, adPaid)
        }

        // The SDK does not drive loads through the host; loading goes through OptInterstitial / OptAppOpen / OptNativeMgr.
        override fun loadAd(adUnitId: String?) {
        }

        override fun loadAdWithParams(adUnitId: String?, bundle: Bundle?) {
        }

        override fun logEvent(eventName: String, params: Bundle?) {
            FirebaseUtil.logEvent(eventName, params)
        }

        override fun trackEvent(eventName: String) {
            UpEventUtil.uploadEventDefault(eventName)
        }
    }

    /**
     * Starts the SDK once, with the server URL and ids from the manifest meta-data.
     */
    private fun initSdk(application: Application) {
        if (OptAdSdk.isInitialized()) {
            return
        }
        AdConfigManager.getInstance().setAdInterface(adInterface)
        val meta = try {
            application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: Exception) {
            null
        }
        val debug = (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val sdkConfig = OptAdSdkConfig.Builder()
                .withAppKey(meta?.get(META_APP_KEY)?.toString() ?: "")
                .withAppId(meta?.get(META_APP_ID)?.toString() ?: "")
                .withChannel("gp")
                .withServerUrl(meta?.getString(META_SERVER_URL) ?: "")
                .withDebugMode(debug)
                .withLogEnabled(debug)
                .build()
        // every network the ad server's waterfalls may name; the ones that need their own ids read them from the manifest
        val platforms = OptAdPlatformConfig.Builder()
                .addPlatform(AdMobAdPlatform())
                .addPlatform(A4GAdPlatform())
                .addPlatform(GAMAdPlatform())
                .addPlatform(RekLamupAdPlatform())
                .addPlatform(FaceBookAdPlatform())
                .addPlatform(MaxPlatform())
                .addPlatform(KwaiAdPlatform())
                .addPlatform(PangleAdPlatform(meta?.get(META_PANGLE_APP_ID)?.toString() ?: ""))
                .addPlatform(InMobiAdPlatform(meta?.get(META_INMOBI_ACCOUNT_ID)?.toString() ?: ""))
                .addPlatform(MintegralAdPlatform(meta?.get(META_MINTEGRAL_APP_ID)?.toString() ?: "",
                        meta?.get(META_MINTEGRAL_APP_KEY)?.toString() ?: ""))
                .build()
        OptAdSdk.init(application, sdkConfig, platforms)
        L.logDebug("AdHelper-kf sdk init, server:${sdkConfig.serverUrl}")
    }

    private fun app(): Application = BaseApp.getInstance().application

    /**
     * Called by MainActivity: starts the SDK if needed and hands it the current activity.
     */
    fun initSdkWithActivity(activity: Activity) {
        initSdk(activity.application)
        OptAdSdk.bindActivity(activity)
    }

    /**
     * Whether the ad server config has the SDK placement behind this app placement.
     */
    fun canShowPlacement(placement: String): Boolean {
        initSdk(app())
        val sdkPlacement = if (placement.startsWith("Open")) OPEN_PLACEMENT else INSERT_PLACEMENT
        return OptAdConfigMgr.getInstance().getController(app(), sdkPlacement) != null
    }

    /**
     * Preloads interstitials (auto-load); [stopPreLoad] stops all auto-loading.
     */
    fun startPreLoad() {
        initSdk(app())
        interstitial.load(true, null)
    }

    fun stopPreLoad() {
        OptLoaderHelper.releaseAll()
    }

    fun isInsertReady(): Boolean = OptInterstitialCacheMgr.getInstance().getValidBean(INSERT_PLACEMENT) != null

    /**
     * Shows an interstitial for the placement; false when none is ready.
     */
    fun showInsertAd(activity: Activity?, placement: String): Boolean {
        if (activity == null) {
            return false
        }
        initSdk(activity.application)
        interstitial.setScene(placement)
        val listener = FullScreenShowListener(placement)
        val view = interstitial.show(activity, placement, listener)
        return view != null && !listener.failed
    }

    /**
     * Loads the open ad; preload keeps it auto-loading with the other preloads.
     */
    fun loadOpenAd(application: Application, preload: Boolean) {
        initSdk(application)
        openLoadComplete = false
        appOpen.load(preload, openLoadListener)
    }

    /**
     * Preloads an open ad unless one is already cached.
     */
    fun preloadOpen() {
        if (isOpenAdReady()) {
            return
        }
        loadOpenAd(app(), true)
    }

    fun isOpenAdLoadComplete(): Boolean = openLoadComplete || OptAppOpenLoaderMgr.getInstance().isLoaded(OPEN_PLACEMENT)

    fun isOpenAdReady(): Boolean = OptAppOpenCacheMgr.getInstance().getValidBean(OPEN_PLACEMENT) != null

    /**
     * Shows the cached open ad; false when none is ready or the show failed at once.
     */
    fun showOpenAd(activity: Activity, placement: String): Boolean {
        appOpen.setScene(placement)
        if (!isOpenAdReady()) {
            return false
        }
        val listener = FullScreenShowListener(placement)
        appOpen.show(activity, placement, listener)
        return !listener.failed
    }

    /**
     * Renders the native placement's ad into the container: a cached one at once, otherwise the
     * placement is loaded and, with showWhenReady, its ad rendered once it arrives. onShown runs
     * once the ad is on screen. The returned view destroys the shown ad (and ends the wait) with the
     * page; null when nothing was shown and nothing waits.
     */
    fun showNative2New(container: ViewGroup?, config: Any?, placement: String, showWhenReady: Boolean, onShown: () -> Unit): IRenderView? {
        if (container == null) {
            return null
        }
        initSdk(app())
        val native = OptNativeMgr(placement)
        val listener = object : OptAdRenderShowListener {
            var shown: IRenderView? = null

            override fun onRenderReady() {
                shown = native.show(container, placement, false, this)
            }

            override fun onAdRendered(adInfo: OptAdInfo?) {
            }

            override fun onAdShown(adInfo: OptAdInfo?) = onShown()

            override fun onAdShowProgress(adInfo: OptAdInfo?, progress: Int) {
            }

            override fun onAdShowFailed(adInfo: OptAdInfo?, error: OptAdError?) {
                L.logDebug("AdHelper-kf native $placement show failed: ${error?.message}")
            }

            override fun onAdClicked(adInfo: OptAdInfo?) {
            }

            override fun onAdClosed(adInfo: OptAdInfo?) {
            }
        }
        listener.shown = native.show(container, placement, showWhenReady, listener)
        if (listener.shown == null) {
            native.load(false, null)
            if (!showWhenReady) {
                return null
            }
        }
        return IRenderView {
            native.stopWaiting(listener)
            listener.shown?.destroy()
        }
    }

    /**
     * Reports that the native placement wanted to show, then shows it like [showNative2New]; the
     * divider is visible only together with a shown ad.
     */
    fun reportAndShowNative2New(container: ViewGroup?, config: Any?, placement: String, extra: Any?, divider: View?,
                                showWhenReady: Boolean, onShown: () -> Unit): IRenderView? {
        AdEventUtil.reportAdShouldShow(placement, placement, AD_TYPE_NATIVE)
        val view = showNative2New(container, config, placement, showWhenReady) {
            divider?.visibility = View.VISIBLE
            onShown()
        }
        if (view == null) {
            divider?.visibility = View.GONE
        }
        return view
    }

    /**
     * Destroys the render view when the lifecycle owner is destroyed.
     */
    fun bindRenderViewToLifecycle(renderView: IRenderView, lifecycle: Lifecycle) {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    renderView.destroy()
                }
            }
        })
    }

    /**
     * Statistics event with key/value pairs: params = [key1, value1, key2, value2, ...].
     */
    @JvmStatic
    fun reportEvent(eventName: String, params: Array<Any?>) {
        val json = JsonObject()
        val bundle = Bundle()
        var i = 0
        while (i + 1 < params.size) {
            val key = params[i].toString()
            val value = params[i + 1]?.toString()
            json.addProperty(key, value)
            bundle.putString(key, value)
            i += 2
        }
        IGGAgent.getInstance().reportEvent(eventName, json)
        FirebaseUtil.logEvent(eventName, bundle)
    }

    /**
     * Reports that the Facebook app is installed (user active with Facebook).
     */
    fun upFacebookGGActive() {
        UpEventUtil.uploadEventDefault("KF_Facebook_GG_Active")
    }

    /**
     * Posts close / show failure of a full-screen ad on RxBus.
     */
    private class FullScreenShowListener(private val placement: String) : OptAdShowListener {
        // set when the show failed (also when it failed at once, inside the show call)
        @Volatile
        var failed = false

        override fun onAdShown(adInfo: OptAdInfo?) {
            L.logDebug("AdHelper-kf $placement shown")
        }

        override fun onAdShowProgress(adInfo: OptAdInfo?, progress: Int) {
        }

        override fun onAdShowFailed(adInfo: OptAdInfo?, error: OptAdError?) {
            L.logDebug("AdHelper-kf $placement show failed: ${error?.message}")
            failed = true
            RxBus.getInstance().post(ADShowFailCommand())
        }

        override fun onAdClicked(adInfo: OptAdInfo?) {
        }

        override fun onAdClosed(adInfo: OptAdInfo?) {
            RxBus.getInstance().post(ADCloseCommand())
        }
    }
}
