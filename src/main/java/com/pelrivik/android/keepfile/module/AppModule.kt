/*
 * Supplies app-related data for the home screen and for install tracking: a fixed table of target
 * packages and their external-storage media folders, the paged home-top tile list, a launcher-app
 * search and install counts. The tile list combines six fixed category tiles, two archive and
 * private tiles, and one tile per installed target package, then cuts them into pages of six.
 * searchApps chains a launcher-activity query, label filtering, newest-first sorting and
 * truncation as Observable map steps. setInstalled records install and removal events in the
 * KeepFileDb install table, which countStoredInstalls reads back, while countInstalledInRange asks
 * the package manager directly.
 */
package com.pelrivik.android.keepfile.module

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.Utils
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.model.HomeTopEntity
import com.pelrivik.android.keepfile.model.HomeTopType
import com.pelrivik.android.keepfile.model.PkgInfo
import com.pelrivik.android.keepfile.model.dbEntity.InstallEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import com.pelrivik.android.keepfile.uitls.DateUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class AppModule {
    private val logTag = AppModule::class.java.name

    /**
     * Each entry pairs a package name with the directories under external storage where that app's
     * media is looked for; the sets are built from the companion path values.
     */
    enum class TargetApp constructor(val pkg: String, val paths: Set<String>) {

        WHATS_APP("com.whatsapp",
                setOf(whatsAppMediaPath, whatsAppDcimPath, whatsAppPicturesPath)),
        INSTAGRAM("com.instagram.android",
                setOf(instagramPicturesPath, instagramMoviesPath)),
        INSTAGRAM_LAYOUT("com.instagram.layout",
                setOf(instagramLayoutPath, photoBoothPath)),
        INSTAGRAM_BOOMERANG("com.instagram.boomerang",
                setOf(boomerangPath)),
        WE_CHAT("com.tencent.mm",
                setOf(weChatDownloadPath, weChatWeiXinPath)),
        FACEBOOK("com.facebook.katana",
                setOf(facebookPicturesPath, facebookDcimPath, facebookMoviesPath)),
        MESSAGER("com.facebook.orca",
                setOf(messengerPicturesPath, messengerMoviesPath)),
        TWITTER("com.twitter.android",
                setOf(twitterPicturesPath))
    }

    /**
     * Returns the union of every entry's directory set, so a directory listed by two entries
     * appears once.
     */
    private fun collectTargetPaths(): Set<String> {
        return TargetApp.WHATS_APP.paths union
                TargetApp.INSTAGRAM.paths union
                TargetApp.INSTAGRAM_LAYOUT.paths union
                TargetApp.INSTAGRAM_BOOMERANG.paths union
                TargetApp.WE_CHAT.paths union
                TargetApp.FACEBOOK.paths union
                TargetApp.MESSAGER.paths union
                TargetApp.TWITTER.paths
    }

    /**
     * Package names of all eight entries; the companion keeps the result as targetPackages for the
     * installed-package filter.
     */
    private fun buildTargetPackages(): Set<String> {
        return setOf(
                TargetApp.WHATS_APP.pkg,
                TargetApp.INSTAGRAM.pkg,
                TargetApp.INSTAGRAM_LAYOUT.pkg,
                TargetApp.INSTAGRAM_BOOMERANG.pkg,
                TargetApp.WE_CHAT.pkg,
                TargetApp.FACEBOOK.pkg,
                TargetApp.MESSAGER.pkg,
                TargetApp.TWITTER.pkg
        )
    }

    /**
     * imgs, txts and types are parallel arrays read at the same index, so all three must keep two
     * elements to match the 0..1 range; each tile gets a null package.
     */
    private fun buildHomeTopZipEntries(): ArrayList<HomeTopEntity> {
        val imgs = intArrayOf(
                R.drawable.ic_home_type_archive,
                R.drawable.ic_home_type_private)
        val txts = intArrayOf(
                R.string.homepage_txt_zip,
                R.string.homepage_txt_secret)
        val types = arrayOf(
                HomeTopType.ZIP,
                HomeTopType.SECRET)
        return ArrayList((0..1)
                .map { HomeTopEntity(imgs[it], txts[it], null, types[it]) })
    }

    /**
     * Keeps installed package names that are in targetPackages, in the order the package manager
     * returned them; a target app that is not installed gets no tile in loadTopItems.
     */
    private fun getInstalledTargetPackages(): List<String> {
        return getInstalledPackageNames()
                .filter { targetPackages.contains(it) }
    }

    /**
     * Asks for all installed packages with flag 0 and drops null entries before reading
     * packageName.
     */
    private fun getInstalledPackageNames(): List<String> {
        return Utils.getApp().packageManager
                .getInstalledPackages(0)
                .filter { it != null }
                .map { it.packageName }
    }

    /**
     * Returns a new mutable list of the matching entry's directories in their set order, or an
     * empty list when pkg matches no entry, so callers may change the result without changing the
     * enum's sets.
     */
    fun getPathsByPackage(pkg: String): List<String> {
        return targetApps.firstOrNull { it.pkg == pkg }?.paths?.toMutableList() ?: ArrayList()
    }

    /**
     * As in buildHomeTopZipEntries, the three arrays are indexed together over 0..5, so adding a
     * tile means adding to each array and widening the range.
     */
    fun getDefaultTopItems(): ArrayList<HomeTopEntity> {
        val imgs = intArrayOf(
                R.drawable.ic_home_type_image,
                R.drawable.ic_home_type_video,
                R.drawable.ic_home_type_word,
                R.drawable.ic_home_type_music,
                R.drawable.ic_home_type_apk,
                R.drawable.ic_home_type_download)
        val txts = intArrayOf(
                R.string.homepage_txt_photo,
                R.string.homepage_txt_video,
                R.string.homepage_txt_doc,
                R.string.homepage_txt_music,
                R.string.homepage_txt_apk,
                R.string.common_download)
        val types = arrayOf(
                HomeTopType.IMG,
                HomeTopType.VIDEO,
                HomeTopType.DOC,
                HomeTopType.MUSIC,
                HomeTopType.APK,
                HomeTopType.DOWNLOAD)
        return ArrayList((0..5)
                .map { HomeTopEntity(imgs[it], txts[it], null, types[it]) })
    }

    /**
     * Emits a single list of pages and completes; no scheduler is set here, so the work runs on
     * whatever thread subscribes. Tiles come in the order six defaults, then zip and secret, then
     * apps. Example: with three target apps installed there are 6 + 2 + 3 = 11 tiles, giving one
     * page of 6 and one page of 5.
     */
    fun loadTopItems(): Observable<List<ArrayList<HomeTopEntity>>> {
        return Observable.create(
                ObservableOnSubscribe<List<ArrayList<HomeTopEntity>>> {
                    val data = ArrayList<HomeTopEntity>()

                    // first part photo/video/doc/music/apk/dl
                    data.addAll(getDefaultTopItems())

                    // segment 1: zip and secret
                    data.addAll(buildHomeTopZipEntries())

                    // segment 2: application
                    data.addAll(getInstalledTargetPackages()
                            .map { HomeTopEntity(null, null, it, HomeTopType.APP) })

                    // break data into groups with each sized 6
                    val items = ArrayList<ArrayList<HomeTopEntity>>()
                    // limit counts the items in the current page; when it reaches 6 the page is
                    // stored and a fresh list is started, so no list is shared between pages.
                    var limit = 0
                    var subset = ArrayList<HomeTopEntity>()
                    for (item in data) {
                        subset.add(item)
                        limit++
                        if (limit == 6) {
                            items.add(subset)
                            limit = 0
                            subset = ArrayList()
                        }
                    }
                    // Adds the last, partly filled page; when the tile count is a multiple of six
                    // subset is empty here and no empty page is added.
                    if (subset.size > 0) {
                        items.add(subset)
                    }
                    it.onNext(items)
                    it.onComplete()
                })
    }

    /**
     * Lists launcher activities whose label contains name, newest first by lastUpdateTime, capped
     * at limit. The match is case-sensitive and an empty name matches every label. Each step is a
     * map on one emission, so an exception in any step, such as getPackageInfo failing for a
     * package, ends the stream with onError.
     */
    fun searchApps(name: String, limit: Int = Int.MAX_VALUE): Observable<ArrayList<PkgInfo>> {
        return Observable.create(
                ObservableOnSubscribe<List<ResolveInfo>> {
                    val mainIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    val resolveInfos = Utils.getApp().packageManager.queryIntentActivities(mainIntent, 0)
                    it.onNext(resolveInfos)
                    it.onComplete()
                })
                .map(Function<List<ResolveInfo>, ArrayList<PkgInfo>> {
                    val pkgInfos = ArrayList<PkgInfo>()
                    val pm = Utils.getApp().packageManager
                    val selfPkg = Utils.getApp().packageName
                    for (resolveInfo in it) {
                        // The app's own launcher entry is left out of the results.
                        if (selfPkg == resolveInfo.activityInfo.packageName) {
                            continue
                        }
                        val label = resolveInfo.loadLabel(pm).toString()
                        if (!label.contains(name)) {
                            continue
                        }
                        val activityInfo = resolveInfo.activityInfo
                        val pkg = activityInfo.packageName
                        val act = activityInfo.name
                        // An explicit component intent; FLAG_ACTIVITY_NEW_TASK lets it be started
                        // from a context that is not an activity.
                        val intent = Intent().setComponent(ComponentName(pkg, act))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val drawable = resolveInfo.loadIcon(pm)
                        val packageInfo = pm.getPackageInfo(pkg, 0)
                        pkgInfos.add(PkgInfo(intent, act, pkg, label, drawable, packageInfo.lastUpdateTime))
                    }
                    pkgInfos
                })
                .map(Function<ArrayList<PkgInfo>, ArrayList<PkgInfo>> {
                    // Returns -1 when o1 was updated later, so the most recently updated apps come
                    // first.
                    it.sortWith(Comparator { o1, o2 ->
                        when {
                            o1.lastUpdateTime > o2.lastUpdateTime -> -1
                            o1.lastUpdateTime == o2.lastUpdateTime -> 0
                            else -> 1
                        }
                    })
                    it
                })
                .map(Function<ArrayList<PkgInfo>, ArrayList<PkgInfo>> {
                    // Keeps the first limit entries of the sorted list. Example: 10 matches with
                    // limit 3 give the three newest; limit 0 or a negative limit gives an empty
                    // list, because the size check breaks before the first add.
                    val size = it.size
                    if (size > limit) {
                        val sublist = ArrayList<PkgInfo>()
                        for (pkg in it) {
                            if (sublist.size >= limit) {
                                break
                            }
                            sublist.add(pkg)
                        }
                        sublist
                    } else {
                        it
                    }
                })
    }

    /**
     * Writes one install row holding the current time in seconds, the start of the current day in
     * seconds from DateUtils.startOfDay, the package name, and 1 for install or 0 for removal. The
     * single value from just(1) only drives the map once, so the insert runs inside the stream
     * composed with RxJavaEt.getIo2MainObsT; the outcome is only logged and nothing reaches the
     * caller.
     */
    fun setInstalled(pkgName: String, isInstall: Boolean) {
        Observable.just(1)
                .map(Function<Int, Unit> {
                    val now = System.currentTimeMillis()
                    KeepFileDb.getInstance().installDao()
                            .insert(InstallEntity(now / 1000, DateUtils.startOfDay(now) / 1000,
                                    pkgName, if (isInstall) 1 else 0))
                    Unit
                })
                .compose(RxJavaEt.getIo2MainObsT<Unit>())
                .subscribe(Consumer {
                    Log.i(logTag, "addInstall suc " + pkgName + " " + isInstall)
                },
                        Consumer {
                            Log.e(logTag, "addInstall fail " + pkgName + " " + isInstall
                                    + ": " + it.message)
                        })
    }

    /**
     * startTime and endTime are seconds and both ends are inclusive. lastUpdateTime is in milliseconds, so it is
     * divided by 1000 before the range check.
     */
    fun countInstalledInRange(startTime: Long, endTime: Long): Int {
        val pm = Utils.getApp().packageManager
        val selfPkg = Utils.getApp().packageName
        // Only packages updated at or after this app's own first install time are counted, so apps
        // present before it and not updated since are left out; if the own package info cannot be
        // read the count is 0.
        var firstInstallTime: Long
        try {
            firstInstallTime = pm.getPackageInfo(selfPkg, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0
        }
        val packageInfos = pm.getInstalledPackages(0)
        // The app itself is never counted. Example: a lastUpdateTime of 5999 ms becomes 5 s by
        // integer division, which falls in a range of 5 to 10.
        return packageInfos.count{
            val pkg = it.packageName
            val lastUpdateTime = it.lastUpdateTime
            pkg != selfPkg && lastUpdateTime >= firstInstallTime
                    && startTime <= lastUpdateTime / 1000 && lastUpdateTime / 1000 <= endTime
        }
    }

    fun countStoredInstalls(startTime: Long, endTime: Long): Int {
        // Counts the rows written by setInstalled rather than asking the package manager.
        return KeepFileDb.getInstance().installDao().countBetween(startTime, endTime)
    }

    companion object {
        /**
         * Read once when the companion initializes; every path below is this root plus a fixed
         * suffix, so the paths do not follow a later change of the storage root.
         */
        val externalStoragePath: String = PathUtils.getExternalStoragePath()
        val whatsAppMediaPath = externalStoragePath + "/WhatsApp/Media"
        val whatsAppDcimPath = externalStoragePath + "/DCIM/WhatsApp"
        val whatsAppPicturesPath = externalStoragePath + "/Pictures/WhatsApp"

        val instagramPicturesPath = externalStoragePath + "/Pictures/Instagram"
        val instagramMoviesPath = externalStoragePath + "/Movies/Instagram"

        val instagramLayoutPath = externalStoragePath + "/Pictures/Layout"
        val photoBoothPath = externalStoragePath + "/Pictures/Photo Booth"

        val boomerangPath = externalStoragePath + "/Pictures/Boomerang"
        val weChatDownloadPath = externalStoragePath + "/tencent/micromsg/download"
        val weChatWeiXinPath = externalStoragePath + "/tencent/MicroMsg/WeiXin"

        val facebookPicturesPath = externalStoragePath + "/Pictures/facebook"
        val facebookMoviesPath = externalStoragePath + "/Movies/facebook"
        val facebookDcimPath = externalStoragePath + "/DCIM/facebook"

        val messengerPicturesPath = externalStoragePath + "/Pictures/messenger"
        val messengerMoviesPath = externalStoragePath + "/Movies/messenger"

        val twitterPicturesPath = externalStoragePath + "/Pictures/twitter"

        init {
            AppModule().collectTargetPaths()
        }

        /**
         * A set of the target package names, built through a separate AppModule instance because
         * buildTargetPackages is an instance method.
         */
        private val targetPackages = AppModule().buildTargetPackages()

        /**
         * getPathsByPackage searches this list in this order.
         */
        val targetApps = listOf(
                TargetApp.WE_CHAT,
                TargetApp.WHATS_APP,
                TargetApp.INSTAGRAM,
                TargetApp.INSTAGRAM_LAYOUT,
                TargetApp.INSTAGRAM_BOOMERANG,
                TargetApp.FACEBOOK,
                TargetApp.MESSAGER,
                TargetApp.TWITTER)
    }
}
