/*
 * Builds the list of non-system apps with install time, size and last-used time, and emits it once
 * when the Observable is subscribed. loadUsageStats first fills lastUsedTimes. Then updateAppInfo
 * fills each app and starts a size lookup whose callback counts down sizeLatch. The subscribing
 * thread polls that latch for up to 10 seconds, and the list is then sorted by last use and
 * emitted. lastUsedTimes and sizeLatch are instance fields that each scan resets.
 */
package com.cylerix.android.keepclean.util

import android.annotation.TargetApi
import android.app.Application
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import android.os.storage.StorageManager
import com.cylerix.android.keepclean.data.model.AppInfo
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.pelrivik.android.base.BaseApp
import io.reactivex.Observable
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CountDownLatch

class InstalledAppScaner {

    private interface OnGetSizeCallback {
        fun onSizeComputed(size: Long)
    }

    private var usageStatsManager: UsageStatsManager? = null
    private var lastUsedTimes: MutableMap<String, Long> = HashMap()
    private val packageManager: PackageManager

    private val application: Application

    /**
     * Created per scan with one count per app, and only size callbacks count it down.
     */
    private var sizeLatch: CountDownLatch? = null

    init {
        application = BaseApp.getInstance().application
        usageStatsManager = application.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        packageManager = application.packageManager
    }

    fun scanInstalledApps(): Observable<List<AppInfo>> {
        // 做异步操作
        return Observable.create<List<AppInfo>> { emitter ->
            loadUsageStats()

            val applist = AppInstallReceiver.getNonSystemApps()
            // An empty list skips the latch and the wait and emits an empty list.
            if (!applist.isEmpty()) {
                sizeLatch = CountDownLatch(applist.size)

                for (appInfo in applist) {
                    updateAppInfo(appInfo)
                }

                // 等待所有应用大小计算完成，最多等待10秒
                val st = System.currentTimeMillis()
                // Spins without sleeping, which blocks the subscribing thread until the latch
                // reaches zero or 10000 ms pass; apps whose callback has not arrived are emitted
                // before their size is set.
                while (true) {
                    val latch = sizeLatch
                    if (latch != null && latch.count == 0L) {
                        break
                    }
                    if (System.currentTimeMillis() - st >= 10000) {
                        break
                    }
                }
            }
            // false sorts by lastTimeUsed ascending, so the least recently used apps come first.
            sortApps(applist, false)

            emitter.onNext(applist)
            emitter.onComplete()
        }
    }

    /**
     * sortBySize true 按应用内存大小排序  false 按最后使用时间排序
     */
    fun sortApps(appList: List<AppInfo>?, sortBySize: Boolean) {

        if (appList == null) return

        // Collections.sort reorders the list in place, so it needs a mutable list at runtime; the
        // sort is stable.
        Collections.sort(appList, Comparator<AppInfo> { o1, o2 -> compareApps(sortBySize, o1, o2) })
    }

    /**
     * Any early return or caught exception, such as NameNotFoundException, skips the size
     * callback, so the latch never reaches zero and the scan waits out the full 10 seconds.
     */
    private fun updateAppInfo(appInfo: AppInfo?) {
        if (appInfo == null) return
        try {
            val pkgInfo = packageManager.getPackageInfo(appInfo.packageName, PackageManager.GET_META_DATA)
            if (pkgInfo == null) {
                return
            }
            appInfo.firstInstallTime = pkgInfo.firstInstallTime

            val applicationInfo: ApplicationInfo? = pkgInfo.applicationInfo
            if (applicationInfo == null) {
                return
            }
            fetchAppSize(appInfo, applicationInfo.uid, object : OnGetSizeCallback {
                override fun onSizeComputed(size: Long) {

                    appInfo.size = size
                    sizeLatch?.countDown()
                }
            })

            // Apps absent from usage stats get 0, so they sort first.
            val lastUsedTime = lastUsedTimes[appInfo.packageName]
            if (lastUsedTime != null) {
                appInfo.lastTimeUsed = lastUsedTime
            } else {
                appInfo.lastTimeUsed = 0
            }

        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    /**
     * @return 返回包大小 当api低于26版本时返回0，大小走异步回调
     */
    private fun fetchAppSize(info: AppInfo, uid: Int, observer: OnGetSizeCallback): Long {

        // On API 26 and later the size comes from StorageStatsManager synchronously; below that,
        // getPackageSizeInfo is called through reflection and the callback may arrive later.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fetchStorageStatsSize(uid, observer)
        } else {
            getAppSize(info, observer)
        }
    }

    private fun getAppSize(info: AppInfo, observer: OnGetSizeCallback): Long {
        // If the method is absent, getMethod throws NoSuchMethodException, which updateAppInfo
        // catches.
        val getPkgSizeInfo = PackageManager::class.java.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)

        getPkgSizeInfo.invoke(packageManager, info.packageName, object : IPackageStatsObserver.Stub() {
            override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
                val size = pStats.cacheSize + pStats.dataSize + pStats.codeSize
                observer.onSizeComputed(size)
            }
        })

        return 0
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun fetchStorageStatsSize(uid: Int, observer: OnGetSizeCallback): Long {
        var storageStatsManager: StorageStatsManager = BaseApp.getInstance().application.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager

        val storageManager = BaseApp.getInstance().application.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volumes = storageManager.storageVolumes

        // Only the first storage volume is queried; a null uuid marks the primary volume, which
        // maps to UUID_DEFAULT.
        if (volumes.size <= 0) {
            observer.onSizeComputed(0)
            return 0
        }

        val uuidStr: String? = volumes.get(0).uuid

        val uuid: UUID = if (uuidStr == null) {
            StorageManager.UUID_DEFAULT
        } else {
            UUID.fromString(uuidStr)
        }

        // Exceptions thrown by queryStatsForUid reach the catch in updateAppInfo.
        var stats = storageStatsManager.queryStatsForUid(uuid, uid)
        val size = stats.cacheBytes + stats.dataBytes + stats.appBytes
        observer.onSizeComputed(size)
        return size
    }

    private fun loadUsageStats() {

        // Asks for yearly buckets from epoch 0 to now; a package can appear in several buckets, so
        // the loop keeps its largest lastTimeUsed.
        var stats = usageStatsManager?.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, 0, System.currentTimeMillis())

        if (stats == null) {
            return
        }

        lastUsedTimes.clear()

        for (us in stats) {
            val packageName = us.packageName
            val lastUsedTime = us.lastTimeUsed
            var record = lastUsedTimes.get(packageName)
            if (record == null || record < lastUsedTime) {
                lastUsedTimes.put(packageName, lastUsedTime)
            }
        }
    }
}

/**
 * Orders ascending by size or by lastTimeUsed; ties return 0, and the stable sort keeps their
 * original order.
 */
private fun compareApps(sortBySize: Boolean, app1: AppInfo, app2: AppInfo): Int {
    if (sortBySize) {
        if (app1.size > app2.size) {
            return 1
        } else if (app1.size < app2.size) {
            return -1
        }
    } else {
        if (app1.lastTimeUsed < app2.lastTimeUsed) {
            return -1
        } else if (app1.lastTimeUsed > app2.lastTimeUsed) {
            return 1
        }
    }
    return 0
}
