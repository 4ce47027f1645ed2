/*
 * Keeps one placement's ad cache stocked by running a ranked waterfall of ad sources. checkCache
 * reads the placement's controller config and first decides whether the cache is already full. If
 * it is not, the check either reuses the previous ranking through prepareCacheList or fetches a
 * new one through fetchWaterfall. buildGroups splits a new ranking into a bid list, a non-bid list
 * and per-platform groups; loadAds starts these in parallel and joins them on a CountDownLatch,
 * and for auto-loading placements loadSerial runs the bid and non-bid lists again when the cache
 * is still short. loadAdList and onSingleLoadResult try each source in turn until one fills,
 * adding beans through the subclass's createCacheBean and getCacheMgr, while finishAll and
 * onLoadingComplete notify the listener, clear the checking flag and schedule follow-up checks,
 * all gated by the loading flag.
 */
package com.jalvator.ads.optAdLoader;

import android.content.Context;
import android.os.Looper;

import androidx.collection.ArraySet;

import com.jalvator.ads.ad.data.AdExtraInfo;
import com.jalvator.ads.ad.data.AdExtraPlatformInfo;
import com.jalvator.ads.ad.data.ControllerData;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.ad.model.AdPaid;
import com.jalvator.ads.ad.statistics.AdEventUtil;
import com.jalvator.ads.admanager.SaveLogFileUtil;
import com.jalvator.ads.admanager.WorkExecutor;
import com.jalvator.ads.admanager.listener.AdCacheBeanListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.admanager.log.ThrowableLogHelper;
import com.jalvator.ads.admanager.wf.CloudSmithV2Util;
import com.jalvator.ads.admanager.wf.CloudSmithV3Util;
import com.jalvator.ads.admanager.wf.WaterFallV2Util;
import com.jalvator.ads.admanager.wf.WaterFallV3Util;
import com.jalvator.ads.bid.BidInfo;
import com.jalvator.ads.bid.BidLoseReason;
import com.jalvator.ads.optActualAd.ad.ActualAd;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadExListener;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdMgr.BaseCacheMgr;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optLib.thread.ThreadHelper;
import com.jalvator.ads.optLocalData.OptLocalDataCloudSmith;
import com.jalvator.ads.optSdkMgr.OptAdConfigMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * T is the cached bean type and R the manager that stores beans per placement; subclasses supply
 * both through createCacheBean and getCacheMgr.
 */
public abstract class BaseAdMixLoader<T extends BaseCacheBean<?>, R extends BaseCacheMgr<T>> {


    private final String TAG = BaseAdMixLoader.class.getSimpleName();

    protected String placementId;

    /**
     * When true, a short cache after the parallel pass starts the serial pass, completion
     * schedules a 30 second recheck, and the cache-used callback can restart loading; it is never
     * assigned in this class.
     */
    protected boolean autoLoad;

    /**
     * Called only inside ThreadHelper posts, each guarded by a null check; an OptAdLoadExListener
     * also gets a result for every single ad.
     */
    protected OptAdLoadListener loadListener;


    private int adType;
    /**
     * Copied from the controller in checkCache and sent with every load event.
     */
    private long strategyId;
    /**
     * Value 1 selects the V2 sort, bid and fetch utilities; any other value selects V3.
     */
    private int cloudSmithMode;

    private String country;
    /**
     * Next synthetic platform id handed out by remapPlatformId; buildGroups resets it to 2001, so
     * remapped entries are numbered 2001, 2002, and so on after every rebuild.
     */
    private int virtualPlatformId = 2001;

    /**
     * Whole ranking from the last fetch, bid and non-bid entries together; guarded by locking on
     * itself, re-sorted by weight eCPM in isCacheFull and after bidding, and trimmed as entries
     * fail.
     */
    private final List<OptAdInfoInner> adList = new ArrayList<>();
    /**
     * Non-bid entries that failed with code -2009; prepareCacheList merges them back into
     * normalList on the next reuse, and a new fetch discards them.
     */
    private final List<OptAdInfoInner> retryList = new ArrayList<>();
    /**
     * Entries with a non-zero bid type, filled by buildGroups and run by runBidWaterfall.
     */
    private final List<OptAdInfoInner> bidList = new ArrayList<>();
    /**
     * Non-bid entries in ranking order, run by the serial pass; failed entries are removed from
     * it.
     */
    private final List<OptAdInfoInner> normalList = new ArrayList<>();
    /**
     * Non-bid entries grouped by platform key for the parallel pass, each group in ranking order;
     * an entry is left out when its platform already has a cached bean at or above its weight
     * eCPM.
     */
    private final List<List<OptAdInfoInner>> groupedList = new ArrayList<>();
    /**
     * Every platform key seen in the last grouping, with 1001 standing for all bidders together;
     * isCacheFull compares the cache's platforms against this set.
     */
    private final Set<Integer> platformIds = new ArraySet<>();

    /**
     * Seven minutes (1000 * 60 * 7 = 420000 ms); needReload forces a new fetch once this long has
     * passed since the last parallel pass began.
     */
    private long cacheTimeout = 1000 * 60 * 7;
    /**
     * Set only when loadAds starts, so reusing the ranking through the serial pass does not extend
     * the seven minute window.
     */
    private long startTime = 0;
    /**
     * Guards the loading changes made by startLoad and stopLoading.
     */
    private final Object lock = new Object();
    /**
     * True between startLoad and stopLoading; checkCache, runBidWaterfall and loadAdList start
     * nothing new while it is false, and finishAll sends the result event only while it is true.
     */
    private volatile boolean loading = false;

    /**
     * Set while a check runs so that concurrent checkCache calls back off; cleared on completion,
     * by the 50 second timeout, or 10 seconds after stopLoading.
     */
    private final AtomicBoolean checking = new AtomicBoolean(false);
    /**
     * Read through isLoadFinished; cleared when a check starts and set when it ends or times out.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * One id per loader instance, sent with every load and load-result event.
     */
    protected final UUID requestId = UUID.randomUUID();
    /**
     * Start of the current waterfall; finishAll reports the total duration and the first-fill
     * latency relative to it.
     */
    private long lastRequestTime = 0;
    /**
     * Whether anything filled during the current check; checkCache resets it, it limits
     * onLoadSuccess to the first fill, and it counts as success in onLoadingComplete.
     */
    private volatile boolean hasSuccess = false;
    /**
     * First entry that filled during this check, and its time, for the load-result report.
     */
    private volatile OptAdInfoInner firstLoadedAd = null;
    private long firstLoadTime = 0;

    /**
     * Instance ids of the controller that last forced a reload; a different value makes needReload
     * fetch again, and null is stored as an empty string.
     */
    private String instanceIds = "";

    /**
     * Timers: the 50 second check timeout, the auto-load recheck, and the delayed finish after
     * stopLoading.
     */
    private RunnableScheduledFuture<?> timeoutFuture;
    private RunnableScheduledFuture<?> retryFuture;
    private RunnableScheduledFuture<?> stopFuture;
    /**
     * Bit flags from the controller: bit 0 forces a refetch, bit 1 enables the multi-instance
     * check, bit 2 platform remapping, bit 3 single cache mode, bit 4 preload mode, bit 5 the
     * local eCPM record. The default 2 (binary 10) turns on only the multi-instance check until
     * the first config arrives.
     */
    private int configBits = 2;
    /**
     * Number of manual checkCache calls that arrived while a check was running; each completion
     * runs one more check and decrements it.
     */
    private int retryCount = 0;
    /**
     * True until the first check passes the cache-full test, so the first check after construction
     * loads even if the cache already looks full.
     */
    private boolean firstCheck = false;
    /**
     * Joins the branches of one pass: loadAds waits for groups + 1 releases and loadSerial for 2.
     * Each branch ends by calling releaseLatch, and the waiting worker thread stays blocked until
     * every branch has released.
     */
    private CountDownLatch loadLatch;
    private AdExtraInfo extraInfo;
    /**
     * Highest weight eCPM filled this check, used only when bit 5 is set; -1 means nothing has
     * filled yet.
     */
    private double maxEcpm = -1;

    /**
     * Passed unchanged to every bean's loadAd.
     */
    Map<String, Object> extras = new HashMap<>();

    /**
     * Registers a cache-used callback for this placement. While this loader is auto-loading and
     * active, the callback starts a background check with updateFirst true and answers true;
     * otherwise it answers false. getCacheMgr runs inside this constructor, before any subclass
     * field initialisers.
     */
    public BaseAdMixLoader(String placementId) {
        firstCheck = true;
        this.placementId = placementId;
        getCacheMgr().setUsedListener(placementId, new BaseCacheMgr.OnCacheUsedListener() {
            @Override
            public boolean isInUse() {
                if (BaseAdMixLoader.this.autoLoad && BaseAdMixLoader.this.loading) {
                    BaseAdMixLoader.this.loadInBackground(true);
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Drops invalid beans before the fullness test; the context is not used.
     */
    private void clearPool(Context context) {
        getCacheMgr().clearInvalid();
    }

    /**
     * loadAds blocks on a latch, so a call from the main thread is moved to WorkExecutor; off the
     * main thread it runs inline and blocks the caller until the pass ends.
     */
    private void dispatchLoad(final Context context, final ControllerData controllerData) {
        if (!isMainThread()) {
            loadAds(context, controllerData);
        } else {

            // 主线程
            WorkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAds(context, controllerData);
                }
            });
        }
    }

    private void loadAds(Context context, ControllerData controllerData) {
        // Resetting startTime restarts the seven minute reuse window that needReload measures.
        cacheTimeout = 1000 * 60 * 7;
        startTime = System.currentTimeMillis();
        // One latch slot per platform group plus one for the bid branch; with two groups the latch
        // starts at 3.
        int count = groupedList.size() + 1;

        if (count > 0) {
            loadLatch = new CountDownLatch(count);

            // Bid并发
            AdLog.d(TAG, "BaseCachePoolManager Bid并发: " + placementId);
            // The bid branch releases its slot at once or, through its callback, after the chosen
            // bids have loaded or failed.
            runBidWaterfall(context, controllerData);

            // 平台并发
            for (List<OptAdInfoInner> adList : groupedList) {
                AdLog.d(TAG, "BaseCachePoolManager 平台并发: " + placementId);
                // judgeTopCount true lets a group stop early when two cached beans already match
                // or beat its best entry.
                loadAdList(context, adList, true, false);
            }

            // Waits until the bid branch and every group have released; an interrupt only logs and
            // falls through to the check below.
            try {
                loadLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 没满继续串行
        if (autoLoad && !isCacheFull()) {
            AdLog.d(TAG, "BaseCachePoolManager 平台并发，完，库存不够，开始串行: " + placementId);
            dispatchSerial(context, controllerData);
        } else {
            AdLog.d(TAG, "BaseCachePoolManager 平台并发，完，库存够了 或者非 auto，结束: " + placementId + ", auto:" + autoLoad);
            finishAll(context);
        }
    }

    /**
     * Decides whether more loading is needed. The tests run in this order and the first one that
     * decides returns: more than 22 beans; a bidder that still outranks every flagged bean; single
     * cache mode; the top two entries already cached; two beans at or above the top weight eCPM; a
     * ranking made only of priority platforms; and finally whether the cached platforms span every
     * platform key.
     */
    private boolean isCacheFull() {
        synchronized (this) {
            List<T> list = getCacheMgr().getCaches(placementId);
            if (list != null) {
                AdLog.d(TAG, "BaseCachePoolManager isCacheFull count: " + list.size());
            }
            // Fixed cap: with 23 or more beans the cache counts as full, whatever the ranking.
            if (list != null && list.size() > 22) {
                AdLog.d(TAG, "BaseCachePoolManager 防止意外，库存大于22个，满: " + placementId);
                return true;
            }

            double maxBidEcpm = -1;
            double firstEcpm;
            synchronized (adList) {
                // The sort puts the top entry at index 0; an empty ranking gives firstEcpm -1, so
                // any two beans later pass the at-or-above test.
                if (isCloudSmithV2()) {
                    CloudSmithV2Util.sortByWeightEcpm(adList);
                } else {
                    CloudSmithV3Util.sortByWeightEcpm(adList);
                }
                List<OptAdInfoInner> newList = new ArrayList<>(adList);
                firstEcpm = newList.isEmpty() ? -1 : newList.get(0).getWeightEcpm();
                int maxBidLevel = 0;
                boolean haveBid = false;
                OptAdInfoInner bid = null;
                // Finds the highest-ranked bid entry; maxBidLevel is its rank, where 0 means the
                // bidder tops the ranking.
                for (int i = 0; i < newList.size(); i++) {
                    bid = newList.get(i);
                    if (bid.getBidType() != 0) {
                        haveBid = true;
                        maxBidEcpm = bid.getWeightBidEcpm();
                        maxBidLevel = i;
                        break;
                    }
                }
                double maxFillEcpm = -1;
                int has2Fill = 0;
                // Counts beans whose loaded flag is set and takes their best eCPM; loadAdList sets
                // this flag from isBid when it creates a bean.
                for (T t : list) {
                    if (t.isLoaded()) {
                        if (t.getEcpm() > maxFillEcpm) {
                            maxFillEcpm = t.getEcpm();
                        }
                        has2Fill++;
                    }
                }
                // Example: best bid weight 8.0 against a best flagged bean of 6.0 means not full,
                // since the bid could still beat the cache. If the bid is no higher, a top-ranked
                // bidder on a non-priority platform needs two flagged beans and any other bidder
                // needs one before the later tests run.
                if (haveBid && maxBidEcpm > -1) {
                    if (maxBidEcpm > maxFillEcpm) {
                        return false;
                    }
                    if (maxBidLevel == 0 && has2Fill < 2 && (!isPriorityPlatform(bid))) {
                        AdLog.d(TAG, "Bid 缓存不满，有Bid，Bid是第一名，需要两个Bid");
                        return false;
                    } else if (has2Fill < 1) {
                        AdLog.d(TAG, "Bid 缓存不满，有Bid，Bid不是第一名，需要一个Bid");
                        return false;
                    }
                }
            }
            // Bit 3: the cache is full only when a bean carries the top entry's ad id, and the
            // remaining tests are skipped either way.
            if (isSingleCacheMode()) {
                synchronized (list) {
                    if (list.size() >= 1) {
                        for (T t : list) {
                            OptAdInfoInner adInfo = t.getAdInfo();
                            if (adList.size() > 0 && adList.get(0).getAdId() != null && adList.get(0).getAdId().equals(adInfo.getAdId())) {
                                AdLog.d(TAG, "开启单一缓存模式，第一名在缓存中，缓存满:" + list.size() + ", 第一名是：" + adList.get(0).getAdId());
                                return true;
                            }
                        }
                    }
                }
                if (adList.size() > 0 && adList.get(0).getAdId() != null) {
                    AdLog.d(TAG, "开启单一缓存模式，第一名不在缓存中，缓存不满，第一名是：" + adList.get(0).getAdId());
                } else {
                    AdLog.d(TAG, "开启单一缓存模式，第一名不在缓存中，缓存不满");
                }
                return false;
            }
            Set<Integer> poolSet = new ArraySet<>();
            synchronized (list) {
                // Bit 1: with at least two beans and two ranked entries, the cache is full once it
                // holds the top and second entries' ad ids, or the top ad id twice.
                if (isMultiCheckEnabled()) {
                    if (list.size() >= 2 && adList.size() >= 2) {
                        int hasSecond = 0;
                        int hasFirst = 0;
                        for (T t : list) {
                            OptAdInfoInner adInfo = t.getAdInfo();
                            if (adList.get(0).getAdId() != null && adList.get(0).getAdId().equals(adInfo.getAdId())) {
                                // 第一名第二次出现也算作两个
                                if (hasFirst != 0) {
                                    hasSecond = 1;
                                }
                                hasFirst = 1;
                            }
                            if (adList.get(1).getAdId() != null && adList.get(1).getAdId().equals(adInfo.getAdId())) {
                                hasSecond = 1;
                            }
                            if (hasFirst != 0 && hasSecond != 0) {
                                AdLog.d(TAG, "isCacheFull 非必要不请求，待请求列表前两名，或者两个第一名在缓存里");
                                return true;
                            }
                        }
                    }
                }
                // Example: top weight 5.0 and beans at 6.0, 5.0 and 3.0 reach a count of two at
                // the second bean and return full. The same loop gathers platform keys for the
                // coverage test, but only up to the bean where it returns.
                int topCount = 0;
                for (T t : list) {
                    if (t.getEcpm() >= firstEcpm) {
                        topCount++;
                    }
                    if (topCount >= 2) {
                        AdLog.d(TAG, "BaseCachePoolManager 满，库存够了，第一名有两个: " + placementId);
                        return true;
                    }
                    int platformId = getPlatformKey(t);
                    poolSet.add(platformId);
                }
                // When every ranked entry is on a priority platform, one bean of any kind is
                // enough.
                if (!adList.isEmpty()) {
                    boolean allPriority = true;
                    for (OptAdInfoInner adInfo : adList) {
                        if (!isPriorityPlatform(adInfo)) {
                            allPriority = false;
                            break;
                        }
                    }
                    if (allPriority && list.size() >= 1) {
                        return true;
                    }
                }
            }
            // Final test: full only when the cached beans cover every platform key from
            // buildGroups and there are at least two keys, so a single-platform ranking never
            // counts as full here.
            int allPlatformCount = platformIds.size();
            if (poolSet.size() < allPlatformCount || allPlatformCount < 2) {
                AdLog.d(TAG, "BaseCachePoolManager 没满，库存不够 : " + placementId);
                return false;
            } else {
                AdLog.d(TAG, "BaseCachePoolManager 满，库存够了，每个平台均有一个 : " + placementId);
                return true;
            }
        }
    }


    private boolean isCloudSmithV2() {
        return cloudSmithMode == 1;
    }


    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    // 是否启用平台id重映射
    private boolean isPlatformRemapEnabled() {
        // Bit 2: platform 4 entries get synthetic ids in remapPlatformId, and getPlatformKey reads
        // those ids back.
        return (((configBits >> 2) & 1) == 1);
    }

    // 是否需要重新拉取数据
    private boolean needsRefresh() {
        // Bit 0: makes needReload refetch on every check.
        return (configBits & 1) == 1;
    }

    // 是否启用同一平台多实例(多个用于保证第一)
    private boolean isMultiCheckEnabled() {
        return (((configBits >> 1) & 1) == 1);
    }

    private boolean isSingleCacheMode() {
        // Bit 3, read by isCacheFull.
        return (((configBits >> 3) & 1) == 1);
    }

    private boolean isPreloadMode() {
        // Bit 4: a manual, non-update check skips the fullness test and fetches at once.
        return (((configBits >> 4) & 1) == 1);
    }

    /**
     * Looks only at beans whose loaded flag is clear, which this loader sets for non-bid loads,
     * and returns true when two of them share a platform key. loadSerial then skips the non-bid
     * list, and finishAll skips its extra check.
     */
    private boolean hasDuplicatePlatform() {
        List<T> list = getCacheMgr().getCaches(placementId);
        Set<Integer> platformSet = new ArraySet<>();
        for (T t : list) {
            if (t.isLoaded()) {
                continue;
            }
            int platform = getPlatformKey(t);
            if (!platformSet.contains(platform)) {
                platformSet.add(platform);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats the first non-null entry of adList as the winner and sends each later entry that has
     * a bid notifier a loss to it. index counts only non-null entries, so a null at the head does
     * not shift the winner, and exceptions are swallowed so that finishAll carries on.
     */
    private void notifyBidLosers() {
        try {
            synchronized (adList) {
                if (adList.isEmpty()) {
                    return;
                }
                OptAdInfoInner highest = null;
                int index = 0;
                for (OptAdInfoInner adInfo : adList) {
                    // 跳过广告置空
                    if (adInfo == null) {
                        continue;
                    }
                    // 记录第一名
                    if (index == 0) {
                        highest = adInfo;
                    }
                    // 从第二名开始每个bid 都没有拿到
                    if (index > 0) {
                        BidInfo bidInfo = adInfo.getBidInfo();
                        if (bidInfo != null && bidInfo.getNotify() != null) {
                            bidInfo.getNotify().onBidLose(adInfo, highest, BidLoseReason.LOST_TO_HIGHER_BIDDER);
                        }
                    }
                    index++;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called under the adList lock after a fetch. It first maps each cached platform key to its
     * best cached eCPM, then sends bid entries to bidList under key 1001 and non-bid entries to
     * normalList and to a per-platform group. Example: A(platform 1, 5.0), B(2, 4.0) and C(1,
     * 3.0), with a cached platform-1 bean at 4.0, give groups [A] and [B], while C stays only in
     * normalList.
     */
    private void buildGroups() {
        if (adList.isEmpty()) {
            return;
        }

        Map<Integer, Double> loadedMap = new HashMap<>();
        List<T> list = getCacheMgr().getCaches(placementId);
        synchronized (list) {
            for (T t : list) {
                int platform = getPlatformKey(t);
                double ecpm = t.getEcpm();
                if (loadedMap.containsKey(platform)) {
                    if (loadedMap.get(platform) != null && ecpm > loadedMap.get(platform)) {
                        loadedMap.put(platform, ecpm);
                    }
                } else {
                    loadedMap.put(platform, ecpm);
                }
            }
        }

        // 分成 Bid 非Bid
        virtualPlatformId = 2001;
        groupedList.clear();
        platformIds.clear();
        bidList.clear();
        normalList.clear();
        Map<Integer, Integer> indexMap = new HashMap<>();
        int index = 0;
        synchronized (adList) {
            List<OptAdInfoInner> newList = new ArrayList<>(adList);
            for (OptAdInfoInner aggregatedAdInfo : newList) {
                if (aggregatedAdInfo == null) {
                    continue;
                }
                // Any non-zero bid type counts as a bid; all bidders share key 1001 and so count
                // as one platform in the coverage test.
                if (aggregatedAdInfo.getBidType() != 0) {
                    platformIds.add(1001);
                    bidList.add(aggregatedAdInfo);
                    continue;
                }
                normalList.add(aggregatedAdInfo);

                int platformId = remapPlatformId(aggregatedAdInfo);
                platformIds.add(platformId);
                // A platform skipped here still counts in platformIds, so the coverage test
                // expects a bean from it.
                if (loadedMap.containsKey(platformId)) {
                    if (loadedMap.get(platformId) != null && aggregatedAdInfo.getWeightEcpm() <= loadedMap.get(platformId)) {
                        continue;
                    }
                }
                // Groups keep the order in which platforms first appear in the ranking.
                if (!indexMap.containsKey(platformId)) {
                    indexMap.put(platformId, index);
                    List<OptAdInfoInner> val = new ArrayList<>();
                    groupedList.add(val);
                    val.add(aggregatedAdInfo);
                    index++;
                } else {
                    Integer listIndex = indexMap.get(platformId);
                    if (listIndex != null && listIndex < groupedList.size()) {
                        groupedList.get(listIndex).add(aggregatedAdInfo);
                    }
                }
            }
        }
    }


    private boolean isLocalEcpmEnabled() {
        // Bit 5: when set, onAdLoaded stores the best filled weight eCPM per placement; when
        // clear, checkCache resets the stored value to -1.
        return (((configBits >> 5) & 1) == 1);
    }

    /**
     * Bid branch of a pass; its start is synchronized on the loader. With no bids, or after
     * stopLoading, it releases its slot at once. Otherwise it hands a copy of bidList to the V2 or
     * V3 bid utility. The callback reads that copy rather than its ads argument, and ends either
     * by loading the copy through loadAdList or by releasing the slot directly.
     */
    private synchronized void runBidWaterfall(final Context context, final ControllerData controllerData) {
        if (bidList.isEmpty() || !loading) {
            AdLog.d(TAG, "Bid Bid的列表为空了");
            releaseLatch(context);
            return;
        }
        AdLog.d(TAG, "Bid 前Bid列表：" + WaterFallV2Util.describeAdList(bidList));
        final List<OptAdInfoInner> list = new ArrayList<>(bidList);
        if(isCloudSmithV2()){
            WaterFallV2Util.runDirectBid(context, controllerData, list, new WaterFallV2Util.WaterFallCallBack() {
                @Override
                public void onComplete(List<OptAdInfoInner> ads) {
                    // An empty copy means no bidder remains, so every bid entry is dropped from
                    // adList and later ranking and fullness tests see only non-bid entries.
                    if (list.isEmpty()) {
                        AdLog.d(TAG, "Bid 这把没有bid到");
                        synchronized (adList) {
                            Iterator<OptAdInfoInner> iterator = adList.iterator();
                            while (iterator.hasNext()) {
                                OptAdInfoInner adInfo = iterator.next();
                                if (adInfo.getBidType() != 0) {
                                    iterator.remove();
                                }
                            }
                        }
                        releaseLatch(context);
                        return;
                    }
                    // 只保留bid拿到的和非bid的
                    synchronized (adList) {
                        Iterator<OptAdInfoInner> iterator = adList.iterator();
                        while (iterator.hasNext()) {
                            OptAdInfoInner adInfo = iterator.next();
                            if (adInfo.getBidType() != 0) {
                                if (!list.contains(adInfo)) {
                                    iterator.remove();
                                }
                            }
                        }
                        Iterator<OptAdInfoInner> bidIterator = list.iterator();
                        while (bidIterator.hasNext()) {
                            OptAdInfoInner adInfo = bidIterator.next();
                            if (!adList.contains(adInfo)) {
                                adList.add(adInfo);
                            }
                        }
                        CloudSmithV2Util.sortByWeightEcpm(adList);
                    }
                    AdLog.d(TAG, "Bid 后总列表：" + WaterFallV2Util.describeAdList(adList));
                    AdLog.d(TAG, "Bid 后Bid列表：" + WaterFallV2Util.describeAdList(list));
                    // Loads the bids when fewer than two flagged beans reach the top bid's weight
                    // eCPM, or when the top bid outranks the top entry overall; example: top bid
                    // 4.0 with flagged beans at 5.0 and 4.5 counts 2, so nothing loads. isBid true
                    // sets the new bean's loaded flag.
                    if (needMoreAds(list.get(0).getWeightEcpm(), adList.get(0).getWeightEcpm())) {
                        AdLog.d(TAG, "Bid 需要执行Bid类型加载并缓存");
                        loadAdList(context, list, false, true);
                    } else {
                        AdLog.d(TAG, "Bid 不 需要执行Bid类型加载并缓存 线程结束");
                        releaseLatch(context);
                    }
                }
            });
        } else {
            // Same steps as the V2 branch, using the V3 bid and sort calls.
            WaterFallV3Util.bidAndSortInstances(context, controllerData, list, new WaterFallV3Util.WaterFallCallBack() {
                @Override
                public void onResult(List<OptAdInfoInner> ads) {
                    if (list.isEmpty()) {
                        AdLog.d(TAG, "Bid 这把没有bid到");
                        synchronized (adList) {
                            Iterator<OptAdInfoInner> iterator = adList.iterator();
                            while (iterator.hasNext()) {
                                OptAdInfoInner adInfo = iterator.next();
                                if (adInfo.getBidType() != 0) {
                                    iterator.remove();
                                }
                            }
                        }
                        releaseLatch(context);
                        return;
                    }
                    // 只保留bid拿到的和非bid的
                    synchronized (adList) {
                        Iterator<OptAdInfoInner> iterator = adList.iterator();
                        while (iterator.hasNext()) {
                            OptAdInfoInner adInfo = iterator.next();
                            if (adInfo.getBidType() != 0) {
                                if (!list.contains(adInfo)) {
                                    iterator.remove();
                                }
                            }
                        }
                        Iterator<OptAdInfoInner> bidIterator = list.iterator();
                        while (bidIterator.hasNext()) {
                            OptAdInfoInner adInfo = bidIterator.next();
                            if (!adList.contains(adInfo)) {
                                adList.add(adInfo);
                            }
                        }
                        CloudSmithV3Util.sortByWeightEcpm(adList);
                    }
                    AdLog.d(TAG, "Bid 后总列表：" + WaterFallV2Util.describeAdList(adList));
                    AdLog.d(TAG, "Bid 后Bid列表：" + WaterFallV2Util.describeAdList(list));
                    if (needMoreAds(list.get(0).getWeightEcpm(), adList.get(0).getWeightEcpm())) {
                        AdLog.d(TAG, "Bid 需要执行Bid类型加载并缓存");
                        loadAdList(context, list, false, true);
                    } else {
                        AdLog.d(TAG, "Bid 不 需要执行Bid类型加载并缓存 线程结束");
                        releaseLatch(context);
                    }
                }
            });
        }

    }


    /**
     * loadSerial blocks on a latch, so a call from the main thread is moved to WorkExecutor.
     */
    private void dispatchSerial(final Context context, final ControllerData controllerData) {
        if (!isMainThread()) {
            loadSerial(context, controllerData);
        } else {
            WorkExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSerial(context, controllerData);
                }
            });
        }
    }

    /**
     * Stops new work at once by clearing loading and cancelling any pending recheck. checking
     * stays set for 10 seconds so that loads already running can end, and then the scheduled task
     * marks the run finished; a checkCache call within that time cancels the task.
     */
    public void stopLoading() {
        stopFuture = WorkExecutor.schedule(() -> {

            checking.set(false);
            finished.set(true);
            AdLog.d(TAG, "stopWork10s后结束瀑布流");
        }, 10, TimeUnit.SECONDS);
        synchronized (lock) {
            if (loading) {
                if (retryFuture != null) {
                    WorkExecutor.cancel(retryFuture);
                }
                retryFuture = null;
                loading = false;
            }
        }
    }

    /**
     * Second pass, used after the parallel pass under auto-load and when the previous ranking is
     * reused. The bid branch and the whole normalList each hold one of two latch slots and try
     * entries one after another until one fills; finishAll runs once both slots are released.
     */
    private void loadSerial(Context context, ControllerData controllerData) {

        // 串行
        AdLog.d(TAG, "BaseCachePoolManager 串行瀑布开始: " + placementId);
        loadLatch = new CountDownLatch(2);

        runBidWaterfall(context, controllerData);
        //同一个平台出来两个了，无需请求非Bid类型
        if (hasDuplicatePlatform()) {
            AdLog.d(TAG, "BaseCachePoolManager 非Bid类型同一平台有两个了，无需请求非Bid类型: " + placementId);
            releaseLatch(context);
        } else {
            AdLog.d(TAG, "非Bid 总列表：" + WaterFallV2Util.describeAdList(normalList));
            loadAdList(context, normalList, false, false);
        }


        try {
            loadLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AdLog.d(TAG, "BaseCachePoolManager 串行瀑布结束: " + placementId);

        // 串行完进行检查
        finishAll(context);
    }


    /**
     * Sets loading under the lock and always queues a check, even if loading was already true;
     * forceUpdate is passed on as updateFirst.
     */
    public void startLoad(boolean forceUpdate) {
        synchronized (lock) {
            if (!loading) {
                loading = true;
            }
            loadInBackground(forceUpdate);
        }
    }


    public boolean isAutoLoad() {
        return autoLoad;
    }


    /**
     * Starts every check and runs on a worker through loadInBackground. updateFirst marks forced
     * or internal rechecks: it suppresses the start callback on a busy check, leaves retryCount
     * alone, skips preload mode, and mutes the result when the cache is already full.
     */
    public void checkCache(Context context, boolean updateFirst) {
        // A new check cancels the delayed finish scheduled by stopLoading.
        if (stopFuture != null) {
            WorkExecutor.cancel(stopFuture);
        }
        SaveLogFileUtil.writeLog(TAG + " 调用检查缓存方法checkCache PlacementId = " + placementId);
        AdLog.d(TAG, "调用检查缓存方法checkCache PlacementId = " + placementId);
        if (!loading) {
            return;
        }
        // Only one check runs at a time. A busy check tells a manual caller that loading has
        // started, and for manual calls on non-auto placements it queues one more check through
        // retryCount, which onLoadingComplete then runs.
        if (!checking.compareAndSet(false, true)) {
            AdLog.d(TAG, "缓存模组检查缓存中断，在运行中 PlacementId = " + placementId);
            if (!updateFirst) {
                ThreadHelper.getInstance().post(() -> {
                    if (loadListener != null) {
                        loadListener.onLoadStart();
                    }
                });
            }

            if (!updateFirst && !autoLoad) {
                retryCount++;
            }
            return;
        }

        finished.set(false);
        if (retryFuture != null) {
            WorkExecutor.cancel(retryFuture);
        }
        if (timeoutFuture != null) {
            WorkExecutor.cancel(timeoutFuture);
        }
        // Fallback: after 50 seconds the run is marked finished and checking is cleared even if a
        // latch never opened, so later checks are not locked out.
        timeoutFuture = WorkExecutor.schedule(() -> {
            finished.set(true);
            checking.set(false);
            AdLog.d(TAG, "50s后直接结束瀑布流");
        }, 50L, TimeUnit.SECONDS);

        AdLog.d(TAG, "缓存模组开始检查缓存 PlacementId = " + placementId);

        // Per-check fill state starts empty; finishAll reports it for this check only.
        hasSuccess = false;
        firstLoadedAd = null;
        firstLoadTime = 0L;

        try {
            ControllerData controllerData = OptAdConfigMgr.getInstance().getController(context, placementId);
            if (controllerData == null) {
                AdLog.d(TAG, "获取配置异常 PlacementId = " + placementId);
                notifyComplete(context, true);
                return;
            }
            adType = controllerData.getAdType();
            strategyId = controllerData.getStrategyId();
            cloudSmithMode = controllerData.getCloudSmithEnable();
            country = controllerData.getCountry();
            extraInfo = controllerData.getAdExtraInfo();
            controllerData.getCountInGroup();
            configBits = controllerData.getBinaryConfig();
            // With bit 5 off, the stored per-placement maximum is reset to -1 on every check.
            if (!isLocalEcpmEnabled()) {
                OptLocalDataCloudSmith.setMaxEcpmPre(placementId, -1d);
            }
            maxEcpm = -1;

            clearPool(context);
            // Preload mode (bit 4) on a manual, non-update call fetches a new ranking without
            // testing fullness.
            if (isPreloadMode() && !autoLoad && !updateFirst) {
                AdLog.d(TAG, "BaseCachePoolManager 预加载模式 : " + placementId);
                firstCheck = false;//解除首次判断
                fetchWaterfall(context, controllerData);
                return;
            }
            // firstCheck makes the first check load even when the cache looks full. Later, a full
            // cache ends the check as a success and notifies the listener only when updateFirst is
            // false.
            if (isCacheFull() && !firstCheck) {
                AdLog.d(TAG, "BaseCachePoolManager 缓存已满, 当前瀑布加载结束 : " + placementId);
                onLoadingComplete(context, !updateFirst, true);
            } else {
                firstCheck = false;//解除首次判断
                // Reuses the previous ranking through the serial pass unless needReload asks for a
                // new fetch, which runs the parallel pass first.
                if (!needReload(controllerData)) {
                    prepareCacheList(context, controllerData);
                } else {
                    fetchWaterfall(context, controllerData);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AdLog.d(TAG, "BaseCachePoolManager 报错, 当前瀑布加载结束 : " + ThrowableLogHelper.stackTraceToString(throwable));
            notifyComplete(context, true);
        }
    }

    /**
     * Runs checkCache on WorkExecutor with the context from OptAdGlobalConfig; startLoad, the
     * rechecks and the cache-used callback all go through here.
     */
    public void loadInBackground(boolean updateFirst) {
        final Context context = OptAdGlobalConfig.getInstance().getContext();
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkCache(context, updateFirst);
            }
        });
    }


    /**
     * Used only for grouped loads. With bit 1 set it returns true when at least two cached beans
     * have an eCPM at or above the entry's weight eCPM, so the group's slot is released without
     * loading. Example: entry 3.0 with beans at 4.0 and 3.5 returns true. A null entry also
     * returns true, and with bit 1 clear the result is false.
     */
    private boolean isAmongTopTwo(OptAdInfoInner adInfo) {
        if (adInfo == null) {
            return true;
        }
        if (isMultiCheckEnabled()) {
            List<T> list = getCacheMgr().getCaches(placementId);
            if (list.size() < 2) {
                return false;
            }
            int effectiveCount = 0;
            for (T bean : list) {
                if (adInfo.getWeightEcpm() <= bean.getEcpm()) {
                    effectiveCount++;
                }
                if (effectiveCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Ends the check without the cache-full shortcut, so success depends only on hasSuccess.
     */
    private void notifyComplete(Context context, boolean propagateError) {
        onLoadingComplete(context, propagateError, false);
    }

    /**
     * A fixed set of platform ids, plus id 14 only for ad types 2, 4 or 5 and id 20 only for ad
     * type 4; && binds tighter than ||, so each type test applies only to its own id. A null entry
     * is not priority.
     */
    private boolean isPriorityPlatform(OptAdInfoInner adInfo) {
        if (adInfo == null) {
            return false;
        }
        return adInfo.getPlatformId() == 10 ||
                adInfo.getPlatformId() == 24 ||
                adInfo.getPlatformId() == 12 ||
                adInfo.getPlatformId() == 22 ||
                adInfo.getPlatformId() == 7 ||
                adInfo.getPlatformId() == 23 ||
                adInfo.getPlatformId() == 17 ||
                adInfo.getPlatformId() == 14 && (adInfo.getAdType() == 2 || adInfo.getAdType() == 4 || adInfo.getAdType() == 5) ||
                adInfo.getPlatformId() == 20 && (adInfo.getAdType() == 4);
    }

    public boolean isLoadFinished() {
        return finished.get();
    }


    /**
     * Reuse path: merges retried entries back into normalList without duplicates, re-sorts it, and
     * starts the serial pass on the existing bidList and normalList. With both lists empty the
     * check ends as a failure.
     */
    private void prepareCacheList(Context context, ControllerData params) {
        if (!retryList.isEmpty()) {
            synchronized (normalList) {
                for (OptAdInfoInner retry : retryList) {
                    if (!normalList.contains(retry)) {
                        normalList.add(retry);
                    }
                }
                if (isCloudSmithV2()) {
                    CloudSmithV2Util.sortByWeightEcpm(normalList);
                } else {
                    CloudSmithV3Util.sortByWeightEcpm(normalList);
                }
            }
            retryList.clear();
        } else {
            synchronized (normalList) {
                if (isCloudSmithV2()) {
                    CloudSmithV2Util.sortByWeightEcpm(normalList);
                } else {
                    CloudSmithV3Util.sortByWeightEcpm(normalList);
                }
            }
        }
        if (normalList.isEmpty() && bidList.isEmpty()) {
            AdLog.d(TAG, "BaseCachePoolManager WF缓存 没有可用的广告list : " + placementId);
            notifyComplete(context, true);
        } else {
            // Renumbers adList so that each entry's index matches its position after earlier
            // failures removed entries.
            int index = 0;
            for (OptAdInfoInner t : adList) {
                t.setIndex(index);
                index++;
            }
            AdEventUtil.reportAdLoad(strategyId, country, placementId, requestId, params.getAdType(), extraInfo);
            lastRequestTime = System.currentTimeMillis();
            dispatchSerial(context, params);
        }
    }


    /**
     * Single end point of a check: success means at least one fill this check, or a full cache. It
     * clears checking and the 50 second timeout, optionally notifies the listener, and then
     * schedules any follow-up check.
     */
    private void onLoadingComplete(Context context, boolean notifyListener, boolean cacheFull) {
        AdLog.d(TAG, "BaseCachePoolManager onLoadingProgressComplete : " + placementId);
        boolean isSuccess = hasSuccess || cacheFull;
        finished.set(true);
        checking.set(false);
        if (timeoutFuture != null) {
            WorkExecutor.cancel(timeoutFuture);
        }
        if (notifyListener) {
            // On success the listener gets the first cached bean's info through onLoadFailed with
            // STATUS_SUCCESS; if the cache is empty by the time the post runs, it gets the no-ad
            // error instead.
            if (isSuccess) {
                ThreadHelper.getInstance().post(() -> {
                    List<T> list = getCacheMgr().getCaches(placementId);
                    if (list == null || list.size() == 0) {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                        }
                    } else {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(OptStatus.STATUS_SUCCESS, list.get(0).getActualAd().getOptAdInfo(), null);
                        }
                    }
                });
            } else {
                ThreadHelper.getInstance().post(() -> {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_WF_NO_AD.getMsg()));
                    }
                });
            }
        }
        // Follow-ups happen only while loading. An auto-loading placement with nothing queued
        // rechecks after 30 seconds with updateFirst true; otherwise one queued manual call runs
        // at once. Example: with two calls queued while busy, retryCount drops from 2 to 1 and a
        // new check starts.
        if (loading) {
            if (retryFuture != null) {
                WorkExecutor.cancel(retryFuture);
            }

            if (autoLoad && retryCount == 0) {
                // autoLoad 增加重试机制
                retryFuture = WorkExecutor.schedule(() -> {
                    loadInBackground(true);
                }, 30, TimeUnit.SECONDS);
            } else if (retryCount > 0) {
                retryCount--;
                if (retryCount < 0) {
                    retryCount = 0;
                }
                loadInBackground(false);
            }
        }

        firstLoadTime = 0L;
    }

    /**
     * Counts beans whose loaded flag is set and whose eCPM is at or above the target; example:
     * target 4.0 with flagged beans at 5.0 and 3.0 gives 1.
     */
    private double countFilledAbove(double targetEcpm) {
        List<T> list = getCacheMgr().getCaches(placementId);
        synchronized (list) {
            int count = 0;
            for (T t : list) {
                if (t.isLoaded()) {
                    if (t.getEcpm() >= targetEcpm) {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    private boolean needMoreAds(double eCpm, double maxEcpm) {
        //不到第2名
        return countFilledAbove(eCpm) < 2 || eCpm > maxEcpm;
    }


    /**
     * Forces a new fetch when any of these holds: nothing is left to retry, bit 0 is set, the
     * seven minute window since loadAds began has passed, the CloudSmith utility reports a change,
     * the cache is empty, or the controller's instance ids differ from the stored ones. Every test
     * is evaluated, so the change query runs on each call.
     */
    private boolean needReload(ControllerData params) {
        boolean result = false;
        if (normalList.isEmpty() && retryList.isEmpty()) {
            result = true;
        }
        if (needsRefresh()) {
            result = true;
        }
        // Example: a parallel pass that began 8 minutes ago gives 480000 > 420000, so the ranking
        // is fetched again.
        if (System.currentTimeMillis() - startTime > cacheTimeout) {
            result = true;
        }
        boolean changed = isCloudSmithV2() ? CloudSmithV2Util.consumeChanged() : CloudSmithV3Util.consumeUpdateFlag();
        if (changed) {
            result = true;
        }
        if (getCacheMgr().getCaches(placementId).size() == 0) {
            result = true;
        }
        // The new ids are stored while the reload is flagged, so the same non-null ids do not
        // trigger a reload again.
        if (instanceIds != null && !instanceIds.equals(params.getInstanceIds())) {
            result = true;
            if (params.getInstanceIds() == null) {
                instanceIds = "";
            } else {
                instanceIds = params.getInstanceIds();
            }
        }
        return result;
    }

    /**
     * Key of a cached bean, built the same way buildGroups keys entries: with bit 2 on, platform 4
     * maps back to the synthetic id stored by remapPlatformId, and a bean with bid info and a
     * non-zero bid type becomes 1001.
     */
    private int getPlatformKey(T t) {
        OptAdInfoInner adInfo = t.getAdInfo();
        int platformId = adInfo.getPlatformId();
        if (isPlatformRemapEnabled() && platformId == 4) {
            if (adInfo.getAdExtraPlatformInfo() != null) {
                platformId = adInfo.getAdExtraPlatformInfo().getPlatformType();
            }
        }
        if (adInfo.getBidInfo() != null && adInfo.getBidType() != 0) {
            platformId = 1001;
        }
        return platformId;
    }

    /**
     * Closes a pass. When this check filled something but auto-load still finds the cache short
     * and no platform is duplicated, it marks the check finished and clears checking early, so the
     * extra check queued at the end is not turned away. It then reports bid losses, and sends the
     * result event and listener notice only while loading.
     */
    private void finishAll(Context context) {
        boolean futureCheck = false;
        if (hasSuccess && autoLoad && !isCacheFull() && !hasDuplicatePlatform()) {
            futureCheck = true;
            finished.set(true);
            checking.set(false);
        }
        notifyBidLosers();
        if (loading) {
            // Reports the total time since the waterfall started and the time to the first fill.
            AdEventUtil.reportLoadAdResult(strategyId, country, placementId, requestId, firstLoadedAd, adType, System.currentTimeMillis() - lastRequestTime,
                    hasSuccess, firstLoadTime - lastRequestTime, extraInfo);
            notifyComplete(context, true);
        } else {
            notifyComplete(context, false);
        }
        if (futureCheck) {
            loadInBackground(true);
        }
    }

    /**
     * With bit 2 on, each platform-4 entry gets its own synthetic id, written into its extra
     * platform info so that getPlatformKey can read it back from the cached bean. Example: three
     * such entries get 2001, 2002 and 2003 and become three groups and three keys; all other
     * entries keep their platform id.
     */
    private int remapPlatformId(OptAdInfoInner adInfo) {
        int platformId = adInfo.getPlatformId();
        if (isPlatformRemapEnabled() && platformId == 4) {
            if (adInfo.getAdExtraPlatformInfo() == null) {
                adInfo.setAdExtraPlatformInfo(new AdExtraPlatformInfo());
            }
            platformId = virtualPlatformId;
            adInfo.getAdExtraPlatformInfo().setPlatformType(virtualPlatformId);
            virtualPlatformId++;
        }
        return platformId;
    }

    /**
     * Fetch path: asks the V2 or V3 utility for a ranking, replaces adList with it, drops pending
     * retries, numbers the entries, rebuilds the groups and starts the parallel pass. An empty
     * result ends the check as a failure.
     */
    private void fetchWaterfall(Context context, ControllerData controllerData) {
        if (isCloudSmithV2()) {
            WaterFallV2Util.runCloudSmith(context, controllerData, new WaterFallV2Util.WaterFallCallBack() {
                @Override
                public void onComplete(List<OptAdInfoInner> ads) {
                    AdLog.i("algorithm","分组模式返回："+WaterFallV2Util.describeAdList(ads));
                    synchronized (adList) {
                        retryList.clear();
                        adList.clear();
                        adList.addAll(ads);

                        if (adList.isEmpty()) {
                            AdLog.d(TAG, "BaseCachePoolManager WF缓存 没有可用的广告list : " + placementId);
                            notifyComplete(context, true);
                            return;
                        }
                        int index = 0;
                        for (OptAdInfoInner t : adList) {
                            t.setIndex(index);
                            index++;
                        }
                        buildGroups();
                    }
                    AdEventUtil.reportAdLoad(strategyId, country, placementId, requestId, controllerData.getAdType(), extraInfo);
                    lastRequestTime = System.currentTimeMillis();
                    dispatchLoad(context, controllerData);
                }
            });
        } else {
            //拉取
            WaterFallV3Util.requestWaterfall(context, controllerData, new WaterFallV3Util.WaterFallCallBack() {
                @Override
                public void onResult(List<OptAdInfoInner> ads) {
                    AdLog.i("algorithm","手动模式结果："+WaterFallV2Util.describeAdList(ads));
                    synchronized (adList) {
                        retryList.clear();
                        adList.clear();
                        adList.addAll(ads);

                        if (adList.isEmpty()) {
                            AdLog.d(TAG, "BaseCachePoolManager WF缓存 没有可用的广告list : " + placementId);
                            notifyComplete(context, true);
                            return;
                        }
                        int index = 0;
                        for (OptAdInfoInner t : adList) {
                            t.setIndex(index);
                            index++;
                        }
                        buildGroups();
                    }
                    AdEventUtil.reportAdLoad(strategyId, country, placementId, requestId, controllerData.getAdType(), extraInfo);
                    lastRequestTime = System.currentTimeMillis();
                    dispatchLoad(context, controllerData);
                }
            });
        }

    }

    /**
     * Loads the head of list and, through onSingleLoadResult, moves down the list after each
     * failure until one entry fills or the list empties; each way out releases one latch slot. A
     * null or empty list, or loading being false, only releases the slot.
     */
    private void loadAdList(Context context, List<OptAdInfoInner> list, boolean judgeTopCount, boolean isBid) {
        if (list != null && !list.isEmpty() && loading) {
            final OptAdInfoInner adInfo = list.get(0);
            // Grouped loads stop here when two cached beans already match the group's best entry.
            if (judgeTopCount && isAmongTopTwo(adInfo)) {
                releaseLatch(context);
                return;
            }
            // A bid entry whose reason is "not init" ends the chain here, and no later entry is
            // tried.
            if (adInfo.getBidInfo() != null && adInfo.getBidInfo().getReason() != null && adInfo.getBidInfo().getReason().equals("not init")) {
                releaseLatch(context);
                return;
            }
            // For platform 20, the floor is the eCPM of the cache's second bean, else its first,
            // else 0.
            if (adInfo.getPlatformId() == 20) {
                double firstEcpm = 0;
                List<T> cachedBeans = getCacheMgr().getCaches(placementId);
                if (cachedBeans.size() > 1) {
                    firstEcpm = cachedBeans.get(1).getEcpm();
                } else if (cachedBeans.size() > 0) {
                    firstEcpm = cachedBeans.get(0).getEcpm();
                }
                adInfo.setCpmValueForFloor(firstEcpm);
            }
            AdLog.d(TAG, "BaseCachePoolManager 缓存 开始加载广告 : " + adInfo.getInstanceId() + " PlacementId = " + placementId);
            T bean = createCacheBean(context, strategyId, country, placementId, adInfo, null);
            AdCacheBeanListener listener = new AdCacheBeanListener() {
                @Override
                public void onAdLoadSuccess(int adType, String placementId, OptAdInfoInner adInfo, ActualAd actualAd) {
                    // A fill goes to onSingleLoadResult, which adds the bean and releases the
                    // slot.
                    onSingleLoadResult(context, adInfo, bean, list, true, judgeTopCount, 0, 0, "", isBid);
                }

                @Override
                public void onAdImpressed(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
                    if (adInfo != null) {
                        BidInfo bidInfo = adInfo.getBidInfo();
                        if (bidInfo != null) {
                            if (bidInfo.getNotify() != null) {
                                if (adList.size() > 1) {
                                    bidInfo.getNotify().onBidWin(adInfo, adList.get(1));
                                } else {//第一名就没有第二名
                                    bidInfo.getNotify().onBidWin(adInfo, null);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdShowProgress(int adType, OptAdInfoInner adInfo, ActualAd actualAd, int status) {
                }

                @Override
                public void onCacheUpdate() {
                    // Adds the bean to the cache again when it reports a cache update.
                    getCacheMgr().addBean(placementId, bean);
                }

                @Override
                public void onAdLoaded(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {

                }

                @Override
                public void onAdShowFailed(int adType, OptAdInfoInner adInfo, ActualAd actualAd, int errorCode, int subErrorCode, String errorMsg) {

                }

                @Override
                public void onAdClicked(OptAdInfoInner adInfo, ActualAd actualAd) {

                }

                @Override
                public void onAdPaid(AdPaid adPaid, OptAdInfoInner adInfo, ActualAd actualAd) {
                }

                @Override
                public void onAdClosed(int adType, OptAdInfoInner adInfo, ActualAd actualAd) {
                }

                @Override
                public void onCacheError(int adType, int code, int subcode, String msg, String placementId) {
                    BidInfo bidInfo = adInfo.getBidInfo();
                    if (bidInfo != null && bidInfo.getNotify() != null && code != -2009) {
                        if (adList.size() > 0) {
                            bidInfo.getNotify().onBidLose(adInfo, adList.get(0), BidLoseReason.AD_LOAD_FAIL);
                        } else {
                            bidInfo.getNotify().onBidLose(adInfo, null, BidLoseReason.AD_LOAD_FAIL);
                        }
                    }
                    onSingleLoadResult(context, adInfo, null, list, false, judgeTopCount, code, subcode, msg, isBid);
                }
            };
            // Bid entries get their eCPM before loading; non-bid beans get theirs only after a
            // fill, in onAdLoaded.
            if (adInfo.getBidType() != 0) {
                bean.setEcpm(adInfo.getWeightEcpm());
            }
            // The loaded flag records whether the bean came from the bid path, which the
            // flagged-bean counts in isCacheFull and countFilledAbove rely on.
            bean.setLoaded(isBid);
            bean.setListener(listener);
            bean.loadAd(extras);
        } else {
            releaseLatch(context);
        }
    }

    /**
     * A fill ends the chain and releases its slot. A failure removes the entry from normalList,
     * adList and the chain's list, keeps -2009 failures for retry, and then tries the next entry
     * or releases when none is left. Example: for [A, B], A failing leaves [B] and loads B; B
     * failing empties the list and releases. Exceptions also release the slot.
     */
    private void onSingleLoadResult(Context context, OptAdInfoInner adInfo, T bean, List<OptAdInfoInner> list, boolean success, boolean judgeTopCount, int eCode, int code, String msg, boolean isBid) {
        try {
            onAdLoaded(context, adInfo, bean, success, eCode, code, msg);
            if (success) {
                releaseLatch(context);
            } else {
                if (normalList.contains(adInfo) || list.contains(adInfo)) {
                    synchronized (normalList) {
                        normalList.remove(adInfo);
                    }
                    synchronized (adList) {
                        adList.remove(adInfo);
                    }
                    list.remove(adInfo);
                    if (eCode == -2009) {
                        if (!retryList.contains(adInfo)) {
                            retryList.add(adInfo);
                        }
                    }
                    if (list.isEmpty()) {
                        releaseLatch(context);
                    } else {
                        loadAdList(context, list, judgeTopCount, isBid);
                    }
                }
            }
        } catch (Exception e) {
            releaseLatch(context);
        }
    }

    /**
     * Counts down the latch of the pass now running; the context is not used.
     */
    private void releaseLatch(Context context) {
        loadLatch.countDown();
    }

    /**
     * Records one result. A fill updates the local maximum when bit 5 is on, gives a non-bid bean
     * its eCPM, adds the bean to the cache, fires onLoadSuccess only for the check's first fill,
     * and notes that first fill. Extended listeners hear of every fill and failure, and invalid
     * beans are cleared after each result.
     */
    private void onAdLoaded(Context context, OptAdInfoInner adInfo, T bean, boolean isSuccess, int code, int subCode, String msg) {
        if (isSuccess) {
            if (adInfo.getWeightEcpm() > maxEcpm && isLocalEcpmEnabled()) {
                maxEcpm = adInfo.getWeightEcpm();
                OptLocalDataCloudSmith.setMaxEcpmPre(placementId, maxEcpm);
            }

            if (adInfo.getBidType() == 0) {
                bean.setEcpm(adInfo.getWeightEcpm());
            }
            getCacheMgr().addBean(placementId, bean);
            AdLog.d(TAG, "BaseCachePoolManager 缓存 加载广告 : " + adInfo.getInstanceId() + " PlacementId = " + placementId + " 成功");
            if (!hasSuccess) {
                OptAdInfo info = bean.getActualAd().getOptAdInfo();
                ThreadHelper.getInstance().post(() -> {
                    if (loadListener != null) {
                        loadListener.onLoadSuccess(info);
                    }
                });
            }
            if (loadListener instanceof OptAdLoadExListener) {
                OptAdInfo info = new OptAdInfo();
                info.copyFrom(adInfo);
                ThreadHelper.getInstance().post(() -> {
                    // The type is tested again inside the post, since loadListener is read again
                    // when the post runs.
                    if (loadListener instanceof OptAdLoadExListener) {
                        ((OptAdLoadExListener) loadListener).onLoadExResult(OptStatus.STATUS_SUCCESS, info, null);
                    }
                });
            }
            hasSuccess = true;

            if (firstLoadedAd == null) {
                firstLoadedAd = adInfo;
                firstLoadTime = System.currentTimeMillis();
            }

        } else {
            if (loadListener instanceof OptAdLoadExListener) {
                OptAdInfo info = new OptAdInfo();
                info.copyFrom(adInfo);
                ThreadHelper.getInstance().post(() -> {
                    if (loadListener instanceof OptAdLoadExListener) {
                        ((OptAdLoadExListener) loadListener).onLoadExResult(OptStatus.STATUS_FAILED, info, new OptAdError(code, subCode, msg));
                    }
                });
            }
            AdLog.d(TAG, "BaseCachePoolManager 缓存 加载广告 : " + adInfo.getInstanceId() + " PlacementId = " + placementId + " 失败");
        }

        getCacheMgr().clearInvalid();
    }


    /**
     * Builds the bean for one entry; the only caller passes a null listener and attaches one
     * afterwards with setListener.
     */
    protected abstract T createCacheBean(Context context, long strategyId, String country, String placementId, OptAdInfoInner adInfo, AdCacheBeanListener listener);

    /**
     * Every cache read and write in this class goes through the returned manager, including the
     * one made from the constructor.
     */
    protected abstract R getCacheMgr();
}
