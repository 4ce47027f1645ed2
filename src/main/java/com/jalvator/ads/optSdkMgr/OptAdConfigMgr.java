/*
 * Loads, caches and refreshes the ad mediation config and hands out controller data for each
 * placement. The config is looked for in memory, then in the reply stored in MMKV, then in an
 * optional assets JSON file, and otherwise it is requested through the server's init call. An
 * accepted reply replaces the in-memory config and is saved together with its time and the app
 * version. Both requestConfig overloads share one in-flight flag, and requestControllerAsync
 * callers wait in a listener queue that the running request drains. A cached config is served at
 * once, even while an expiry refresh runs in the background.
 */
package com.jalvator.ads.optSdkMgr;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jalvator.ads.ad.common.GsonUtil;
import com.jalvator.ads.ad.data.AdRequestData;
import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.GlobalConfig;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.ad.utils.Utils;
import com.jalvator.ads.admanager.config.AdConfigBean;
import com.jalvator.ads.admanager.wf.WaterFallV2Util;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.mmkv.MMKVHelper;
import com.jalvator.ads.optLib.net.ApiException;
import com.jalvator.ads.optLib.net.ICallback;
import com.jalvator.ads.optLib.net.RequestHelper;
import com.jalvator.ads.optLocalData.OptLocalDataConfig;
import com.jalvator.ads.optNet.ApiServiceManager;

import io.reactivex.Observable;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class OptAdConfigMgr {
    private static volatile OptAdConfigMgr instance;

    /**
     * Null until a cache, asset or network load succeeds. Once set it is only replaced, never
     * cleared.
     */
    @Nullable
    private AdConfigBean configBean = null;
    /**
     * Read only when MMKV holds no stored reply. If it is unset, there is no asset fallback.
     */
    private String assetFileName;
    /**
     * Both requestConfig overloads share this flag, so only one init call is in flight at a time.
     * A call made while one is pending is dropped. Its listener stays queued and is served when
     * the pending request completes.
     */
    private volatile AtomicBoolean requesting;


    /**
     * Holds only the wrappers made in requestControllerAsync. Each one is polled and called once,
     * by whichever step drains the queue first.
     */
    protected final ConcurrentLinkedQueue<OnConfigReadyListener> listeners;

    public interface OnConfigReadyListener {
        void onControllerReady(ControllerData controllerData);

        void onConfigFailed();
    }


    private OptAdConfigMgr() {
        List<AdnData> configList = new ArrayList<>();

        requesting = new AtomicBoolean(false);
        listeners = new ConcurrentLinkedQueue<>();
    }


    /**
     * True when the app version name differs from the one saved at the last accepted load, or when
     * the stored request time is older than the limit. A missing time reads as 0, so the config
     * then counts as expired.
     */
    private boolean isConfigExpired(Context context) {
        String appVersionName = ADLibUtils.getAppVersionName(context);
        boolean versionNotMatch = !OptLocalDataConfig.getLoadedAppVersion().equals(appVersionName);
        long currentTime = System.currentTimeMillis();
        long lastRequestTime = MMKVHelper.getLong("key_ad_request_time", 0L);
        // 超过3小时，重新请求config
        if (versionNotMatch || currentTime - lastRequestTime > 3 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public static OptAdConfigMgr getInstance() {
        if (instance == null) {
            synchronized (OptAdConfigMgr.class) {
                if (instance == null) {
                    instance = new OptAdConfigMgr();
                }
            }
        }
        return instance;
    }

    private void loadLocalCache(Context context) {
        // A stored server reply wins over the asset file. The asset config is built with the flag
        // true, and cached or network data with false.
        AdRequestData adRequestData = MMKVHelper.getObject("key_ad_request_data", AdRequestData.class);
        if (adRequestData == null) {
            loadFromAssets(context);
        } else {
            configBean = new AdConfigBean(adRequestData, false);
        }
    }


    /**
     * Synchronised on the listeners queue, so concurrent calls to this method enqueue and drain
     * one at a time. The network callbacks drain the queue without this lock.
     */
    public void requestControllerAsync(Context context, String placementId, OptAdConfigMgr.OnConfigReadyListener listener) {
        synchronized (this.listeners) {
            if (listener != null) {
                final OnConfigReadyListener target = listener;
                final String targetPlacementId = placementId;
                // When a config exists, the wrapper ignores the controller passed in and looks up
                // its own placement. Drains can therefore pass null or another placement's data.
                this.listeners.add(new OnConfigReadyListener() {
                    @Override
                    public void onControllerReady(ControllerData controllerData) {
                        target.onControllerReady(configBean != null ? configBean.getControllerData(targetPlacementId) : controllerData);
                    }

                    @Override
                    public void onConfigFailed() {
                        target.onConfigFailed();
                    }
                });
            }
            if (this.configBean == null) {
                loadLocalCache(context);
            }
            if (this.configBean != null) {
                // An expired config is still served now. The refresh runs in the background, and
                // only later callers see its result.
                if (isConfigExpired(context)) {
                    this.requestConfig((Runnable) null);
                }
                OnConfigReadyListener l;
                // Drains every queued listener, including those left by earlier calls whose
                // request was still pending.
                while ((l = this.listeners.poll()) != null) {
                    l.onControllerReady(this.configBean.getControllerData(placementId));
                }
            } else {
                // Nothing is cached or bundled, so the listeners wait for the network reply. If a
                // request is already running, this call is dropped and that request serves the
                // queue.
                this.requestConfig(placementId, true);
            }
        }
    }

    @Nullable
    public GlobalConfig getGlobalConfig() {
        if (this.configBean != null) {
            return this.configBean.getGlobalConfig();
        }
        return null;
    }

    @Nullable
    public AdConfigBean getConfigBean() {
        if (this.configBean != null) {
            return this.configBean;
        }
        return null;
    }

    /**
     * Synchronous lookup. With nothing cached it starts a request and returns null unless that
     * request has already set the config; later calls then get the fetched config.
     */
    public ControllerData getController(Context context, String placementId) {
        if (this.configBean == null) {
            loadLocalCache(context);
        }
        if (this.configBean == null) {
            this.requestConfig((Runnable) null);
        }
        if (this.configBean != null) {
            if (isConfigExpired(context)) {
                this.requestConfig((Runnable) null);
            }
            return this.configBean.getControllerData(placementId);
        }
        return null;
    }

    /**
     * Any failure to open or parse the file is swallowed and leaves configBean unchanged. The
     * reader is closed in every case.
     */
    private void loadFromAssets(Context context) {
        if (TextUtils.isEmpty(assetFileName)) {
            return;
        }

        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(assetFileName));
            AdRequestData data = GsonUtil.getGson().fromJson(reader, AdRequestData.class);
            this.configBean = new AdConfigBean(data, true);
        } catch (Exception e) {
        } finally {
            ADLibUtils.closeQuietly(reader);
        }
    }


    public void requestConfig(final String placementId, final boolean isAsync) {
        if (this.requesting.compareAndSet(false, true)) {

            Observable<AdRequestData> observable = ApiServiceManager.getInstance().getApi().init(new HashMap<>());
            RequestHelper.subscribe(observable, null, new ICallback<AdRequestData>() {
                @Override
                public void onSuccess(AdRequestData data) {
                    // A reply with code 10004 stores a request time backdated by three hours minus
                    // about 60,000 to 90,000 ms, so isConfigExpired asks again after roughly that
                    // delay. For example, a random 75,000 gives 10,725,000, and the config expires
                    // 75 s later.
                    if (data != null && data.getCode() == 10004) {
                        long randomTime = (long) (60 * 60 * 3000 - Utils.randomInt(60 * 1000, 90 * 1000));
                        MMKVHelper.putLong("key_ad_request_time", System.currentTimeMillis() - randomTime);
                    } else if (data != null && data.isSuccess() && data.getData() != null && !data.getData().isEmpty()) {
                        // Reached only for a reply marked successful with non-empty data. Any
                        // other reply keeps the current config and the stored time.
                        configBean = new AdConfigBean(data, false);
                        MMKVHelper.putObject("key_ad_request_data", data);
                        MMKVHelper.putLong("key_ad_request_time", System.currentTimeMillis());

                        Context context = OptAdGlobalConfig.getInstance().getContext();
                        // Removes stored waterfall keys that the new config no longer uses. It
                        // then records the app version, so the version check passes until the app
                        // updates.
                        WaterFallV2Util.deleteUnusedKeys(context, configBean);
                        OptLocalDataConfig.setLoadedAppVersion(ADLibUtils.getAppVersionName(context));
                    }
                    // Ignored replies still drain the queue: listeners get the older config if one
                    // exists, otherwise onConfigFailed. Listeners queued by requestControllerAsync
                    // receive the controller for their own placement.
                    if (isAsync) {
                        OnConfigReadyListener l;
                        while ((l = listeners.poll()) != null) {
                            if (configBean != null) {
                                l.onControllerReady(configBean.getControllerData(placementId));
                            } else {
                                l.onConfigFailed();
                            }
                        }
                    }
                    // Cleared last, so a request started from inside a listener is dropped.
                    requesting.set(false);
                }

                @Override
                public void onError(ApiException e) {
                    // When isAsync is set, every queued listener fails, even if an older config is
                    // still in memory.
                    if (isAsync) {
                        OnConfigReadyListener l;
                        while ((l = listeners.poll()) != null) {
                            l.onConfigFailed();
                        }
                    }
                    requesting.set(false);
                }
            });
        }
    }

    /**
     * Refresh that also serves any queued listeners. The callback runs after success or failure, before the flag
     * clears. If another request is in flight, the call is dropped and the callback never runs.
     */
    public void requestConfig(final Runnable callback) {
        if (this.requesting.compareAndSet(false, true)) {
            Observable<AdRequestData> observable = ApiServiceManager.getInstance().getApi().init(new HashMap<>());
            RequestHelper.subscribe(observable, null, new ICallback<AdRequestData>() {
                @Override
                public void onSuccess(AdRequestData data) {
                    if (data != null && data.getCode() == 10004) {
                        // Same backdating as in the other overload: the next expiry check fires
                        // about 60 to 90 s later.
                        long randomTime = (long) (60 * 60 * 3000 - Utils.randomInt(60 * 1000, 90 * 1000));
                        MMKVHelper.putLong("key_ad_request_time", System.currentTimeMillis() - randomTime);
                    } else if (data != null && data.isSuccess() && data.getData() != null && !data.getData().isEmpty()) {
                        configBean = new AdConfigBean(data, false);
                        MMKVHelper.putObject("key_ad_request_data", data);
                        MMKVHelper.putLong("key_ad_request_time", System.currentTimeMillis());

                        Context context = OptAdGlobalConfig.getInstance().getContext();
                        WaterFallV2Util.deleteUnusedKeys(context, configBean);
                        OptLocalDataConfig.setLoadedAppVersion(ADLibUtils.getAppVersionName(context));
                    }
                    // Queued listeners look up the controller for their own placement.
                    OnConfigReadyListener l;
                    while ((l = listeners.poll()) != null) {
                        if (configBean != null) {
                            l.onControllerReady(null);
                        } else {
                            l.onConfigFailed();
                        }
                    }
                    // Runs after the listeners are served, so the callback sees the updated
                    // config.
                    if (callback != null) {
                        callback.run();
                    }
                    requesting.set(false);
                }

                @Override
                public void onError(ApiException e) {
                    OnConfigReadyListener l;
                    while ((l = listeners.poll()) != null) {
                        l.onConfigFailed();
                    }
                    if (callback != null) {
                        callback.run();
                    }
                    requesting.set(false);
                }
            });

        }
    }

    /**
     * Must be set before the first load that finds no stored reply, because the asset is read only
     * while configBean is null.
     */
    public void setAssetFileName(String filePath) {
        this.assetFileName = filePath;
    }

    /**
     * Null when no config is loaded; otherwise the id is looked up in the config's ADN data map.
     */
    @Nullable
    public AdnData getAdnData(int configId) {
        if (this.configBean != null) {
            return this.configBean.getAdnDataMap().get(configId);
        }
        return null;
    }

    @Nullable
    public AdConfigBean getConfig() {
        return this.configBean;
    }
}
