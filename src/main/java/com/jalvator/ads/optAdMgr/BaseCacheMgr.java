/*
 * Keeps loaded ad beans per placement key, each list ordered by descending eCPM, and hands out the
 * best usable one. addBean files a bean under every placement that groupMap links to the same ad
 * id, then wakes one waiting render listener of the given placement. getValidBean, clearInvalid
 * and clearExceptPlatform prune expired beans, beans without ad info and beans whose platform is
 * missing or not initialized. Most methods are synchronized on the manager, but setGroupMap and
 * setUsedListener are not.
 */
package com.jalvator.ads.optAdMgr;

import com.jalvator.ads.optActualAd.impl.IAdPlatform;
import com.jalvator.ads.optAdApi.listener.OptAdRenderShowListener;
import com.jalvator.ads.optBean.biz.cache.BaseCacheBean;
import com.jalvator.ads.optSdkMgr.OptAdPlatformMgr;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class BaseCacheMgr<T extends BaseCacheBean<?>> {
    /**
     * Per-placement FIFO queues of listeners waiting for a bean; addBean serves the head of the
     * queue.
     */
    private Map<String, LinkedBlockingDeque<OptAdRenderShowListener>> waitingListeners = new HashMap<>();
    /**
     * Per-placement flags consulted by removeBean to see whether a placement's ad is in use.
     */
    private Map<String, OnCacheUsedListener> usedListeners = new HashMap<>();

    // 广告 id -> 共用该广告的广告位列表
    private Map<String, List<String>> groupMap = new HashMap<>();
    /**
     * Placement key to beans, sorted by descending eCPM through insertSorted; one bean instance
     * may sit in several lists.
     */
    private Map<String, List<T>> caches = new HashMap<>();

    /**
     * Keeps the given map itself, not a copy, and addBean adds to it, so managers handed the same
     * map by CacheHelper.setGroupMapAll share groups.
     */
    public void setGroupMap(Map<String, List<String>> groupMap) {
        this.groupMap = groupMap;
    }

    /**
     * Creates and stores an empty list on first access, so the result is never null and is the
     * live list: changes to it change the cache.
     */
    public synchronized List<T> getCaches(String adPlacementKey) {
        List<T> cache = caches.get((adPlacementKey));
        if (cache == null) {
            cache = new ArrayList<>();
            caches.put(adPlacementKey, cache);
        }
        return cache;
    }

    public void setUsedListener(String adKey, OnCacheUsedListener onCacheUsedListener) {
        usedListeners.put(adKey, onCacheUsedListener);
    }

    /**
     * Scans from the highest eCPM down, removing bad beans as it goes, and returns the first whose
     * platform is initialized without removing it; returns null for an unknown key or when nothing
     * survives.
     */
    public synchronized T getValidBean(String adPlacementKey) {
        List<T> cache = caches.get((adPlacementKey));
        if (cache == null) {
            return null;
        }

        Iterator<T> iter = cache.iterator();
        while (iter.hasNext()) {
            T item = iter.next();
            if (item == null || item.getActualAd() == null || item.getActualAd().isExpired()) {
                iter.remove();
                continue;
            }
            if (item.getAdInfo() == null) {
                iter.remove();
                continue;
            }
            int platformId = item.getAdInfo().getPlatformId();
            IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(platformId);
            if (platform != null && platform.isInitialized()) {
                return item;
            } else {
                // Each bean dropped because its platform is absent or uninitialized triggers one
                // onCacheInvalid on the configured cache listener, if any.
                if (OptAdSdkMgr.getInstance().getConfig() != null && OptAdSdkMgr.getInstance().getConfig().getCacheListener() != null) {
                    OptAdSdkMgr.getInstance().getConfig().getCacheListener().onCacheInvalid();
                }
                iter.remove();
            }
        }
        return null;
    }

    /**
     * The bean needs non-null ad info, since its ad id picks the group. Example: groupMap maps ad
     * id A to [p1]; adding to p2 makes the group [p1, p2] and inserts the same bean into both
     * lists.
     */
    public synchronized void addBean(String adPlacementKey, T cacheBean) {
        String adId = cacheBean.getAdInfo().getAdId();
        List<String> sameAdCaches = groupMap.get(adId);
        if (sameAdCaches == null) {
            sameAdCaches = new ArrayList<>();
            groupMap.put(adId, sameAdCaches);
        }
        if (sameAdCaches.isEmpty() || !sameAdCaches.contains(adPlacementKey)) {
            sameAdCaches.add(adPlacementKey);
        }
        for (String key : sameAdCaches) {
            List<T> cache = caches.get((key));
            if (cache == null) {
                cache = new ArrayList<>();
                caches.put(key, cache);
            }
            insertSorted(cache, cacheBean);
        }
        // Only the first waiting listener of the placement passed in is polled and told; queues of
        // other placements in the group are untouched.
        LinkedBlockingDeque<OptAdRenderShowListener> dq = waitingListeners.get(adPlacementKey);
        if (dq != null) {
            OptAdRenderShowListener listener = dq.pollFirst();
            if (listener != null) {
                listener.onRenderReady();
            }
        }
    }

    /**
     * The listener hears onRenderReady once, when the next bean arrives for the placement.
     */
    public synchronized void addWaitingListener(String adPlacementKey, OptAdRenderShowListener listener) {
        LinkedBlockingDeque<OptAdRenderShowListener> dq = waitingListeners.get(adPlacementKey);
        if (dq == null) {
            dq = new LinkedBlockingDeque<>();
            waitingListeners.put(adPlacementKey, dq);
        }
        dq.add(listener);
    }

    /**
     * Removes the first occurrence of the listener from the placement's queue; an unknown key does
     * nothing.
     */
    public synchronized void removeWaitingListener(String adPlacementKey, OptAdRenderShowListener listener) {
        LinkedBlockingDeque<OptAdRenderShowListener> dq = waitingListeners.get(adPlacementKey);
        if (dq != null) {
            dq.remove(listener);
        }
    }

    /**
     * Applies getValidBean's rules to every placement list but keeps all usable beans and fires no
     * cache listener.
     */
    public synchronized void clearInvalid() {
        for (Map.Entry<String, List<T>> item : caches.entrySet()) {
            Iterator<T> iter = item.getValue().iterator();
            while (iter.hasNext()) {
                T bean = iter.next();
                if (bean == null || bean.getActualAd() == null || bean.getActualAd().isExpired()) {
                    iter.remove();
                    continue;
                }

                if (bean.getAdInfo() == null) {
                    iter.remove();
                    continue;
                }
                int platformId = bean.getAdInfo().getPlatformId();
                IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(platformId);
                if (platform == null || !platform.isInitialized()) {
                    iter.remove();
                }
            }
        }
    }

    public synchronized void removeBean(T cacheBean) {
        if (cacheBean == null) {
            return;
        }
        // The bean is removed from every placement list, since addBean may have put it under
        // several keys of a group.
        for (Map.Entry<String, List<T>> item : caches.entrySet()) {
            List<T> beans = item.getValue();
            if (beans != null && !beans.isEmpty()) {
                beans.remove(cacheBean);
            }
        }
        String adPlacementKey = cacheBean.getPlacementId();
        OnCacheUsedListener onCacheUsedListener = usedListeners.get(adPlacementKey);
        if (onCacheUsedListener != null && !onCacheUsedListener.isInUse() && cacheBean.getActualAd() != null) {
            String adUniqueKey = cacheBean.getActualAd().getAdId();
            List<String> sameAdCaches = groupMap.get(adUniqueKey);
            if (sameAdCaches != null) {
                // 检查同一广告的其它广告位是否在使用
                for (String key : sameAdCaches) {
                    if (key.equals(adPlacementKey)) {
                        continue;
                    }
                    OnCacheUsedListener otherListener = usedListeners.get(key);
                    if (otherListener != null && otherListener.isInUse()) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 有序插入
     *
     * @param list     有序链表
     * @param cacheBean 要插入的元素
     */
    private void insertSorted(List<T> list, T cacheBean) {
        // Inserts before the first bean with strictly lower eCPM, or appends at the end, so equal
        // eCPM keeps arrival order. Example: [5, 3] plus 4 gives [5, 4, 3]; [5, 3] plus 3 gives
        // [5, 3, 3].
        if (list.isEmpty()) {
            list.add(cacheBean);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (cacheBean.getEcpm() > list.get(i).getEcpm()) {
                list.add(i, cacheBean);
                break;
            } else if (i == list.size() - 1) {
                list.add(cacheBean);
                break;
            }
        }
    }

    /**
     * 删除指定平台以外的广告以及失效或平台不可用的广告，仅保留指定平台的有效广告
     */
    public synchronized void clearExceptPlatform(int retainPlatformId) {
        for (Map.Entry<String, List<T>> item : caches.entrySet()) {
            Iterator<T> iter = item.getValue().iterator();
            while (iter.hasNext()) {
                T bean = iter.next();
                if (bean == null || bean.getActualAd() == null || bean.getActualAd().isExpired()) {
                    iter.remove();
                    continue;
                }

                if (bean.getAdInfo() == null) {
                    iter.remove();
                    continue;
                }
                int platformId = bean.getAdInfo().getPlatformId();
                IAdPlatform platform = OptAdPlatformMgr.getInstance().getPlatform(platformId);
                if (platformId != retainPlatformId || platform == null || !platform.isInitialized()) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Reports whether the ad of a placement is currently in use; registered per placement through
     * setUsedListener and read in removeBean.
     */
    public interface OnCacheUsedListener {
        boolean isInUse();
    }

}
