/*
 * Keeps the KeepFileDb media table in step with a MediaStoreModule scan and tells listeners
 * through RxBus when that is done. startSync returns early while a sync is running or after one
 * has succeeded, does the scan and database writes on the io scheduler and posts
 * DbSyncSuccessEvent on the main thread. syncMediaEntries matches scanned paths against stored
 * rows to decide what to update, delete and insert, then sets a persisted flag that hasCache
 * reads. syncPath adds the files of a single path without that matching.
 */
package com.pelrivik.android.keepfile.module

import android.util.Log

import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.event.DbSyncSuccessEvent
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object DbSyncModule {

    /**
     * syncing and synced live only in memory, so a new process syncs again, while hasCache reads a
     * flag kept through SPHelper.
     */
    @Volatile
    private var syncing = false

    @Volatile
    private var synced = false

    private val logTag = DbSyncModule::class.java.simpleName

    fun isSyncFinished(): Boolean {
        return synced
    }

    init {
        initCache()
        initSync()
    }

    private fun initCache() {
    }

    fun hasCache(): Boolean {
        return SPHelper.getInstance().getBoolean(CACHE_KEY, false)
    }

    private fun initSync() {
    }

    /**
     * On success the event carries the size of the scanned map after syncMediaEntries has removed
     * matched paths from it, which is the number of new rows; on error it carries 0 and synced
     * stays false, so a later call can retry. Example: stored A and B with A and C scanned gives
     * 1.
     */
    fun startSync() {
        if (synced || syncing) {
            return
        }
        syncing = true
        val t = System.currentTimeMillis()
        MediaStoreModule().queryNewFileMap()
                .map { syncMediaEntries(it); Log.d(logTag, "KeepFile db sync time："+(System.currentTimeMillis() - t) + " size:"+it.size); it.size }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    synced = true
                    syncing = false
                    RxBus.getInstance().post(DbSyncSuccessEvent(it))
                }, Consumer {
                    syncing = false
                    RxBus.getInstance().post(DbSyncSuccessEvent(0))
                })
    }

    /**
     * The map is changed in place, which startSync relies on for its count. A stored row whose
     * path was scanned and still exists takes the scanned fields and is updated; one whose path
     * was scanned but whose file is missing stays in cached to be deleted, and its path leaves the
     * map so it is not inserted; an unscanned row is deleted; leftover scanned paths are inserted.
     * Example: stored A, B, C and scanned A, C, D with C's file gone gives update A, delete B and
     * C, insert D.
     */
    private fun syncMediaEntries(scanned: MutableMap<String, MsEntity>) {
        val time = System.currentTimeMillis()
        val dao = KeepFileDb.getInstance().msDao()
        val cached = ArrayList(dao.getAll())

        val inserted = ArrayList<MsEntity>()
        val updated = ArrayList<MsEntity>()
        // loop through cached data to check if file had been updated; what stays in cached is deleted
        val iter = cached.iterator()
        while (iter.hasNext()) {
            val ms = iter.next()
            if (scanned.contains(ms.data) && MediaStoreModule.isFileExists(ms.data)) {
                val scannedEntity = scanned[ms.data]
                if (scannedEntity != null) {
                    ms.apply {
                        mediaId = scannedEntity.mediaId
                        data = scannedEntity.data
                        category = scannedEntity.category
                        dateModifiedInSeconds = scannedEntity.dateModifiedInSeconds
                        displayName = scannedEntity.displayName
                        ext = scannedEntity.ext
                        size = scannedEntity.size
                    }
                    updated.add(ms)
                }
                // Removing matched paths from scanned leaves only new files in the map.
                scanned.remove(ms.data)
                iter.remove()
            } else if (scanned.contains(ms.data)) {
                scanned.remove(ms.data)
            }
        }

        // entries left in the map are new
        scanned.mapValues { inserted.add(it.value) }
        dao.updateAll(updated)
        dao.deleteAll(cached)
        dao.insertAll(inserted)
        // Set only after all three writes return, so hasCache stays false if any of them throws.
        SPHelper.getInstance().putBoolean(CACHE_KEY, true)
        Log.d(logTag, "KeepFile db update time：" + (System.currentTimeMillis() - time))
    }

    /**
     * Inserts every file found under path without comparing against stored rows and emits the
     * count; it sets no scheduler and leaves syncing, synced and the cache flag unchanged.
     */
    fun syncPath(path: String) : Observable<Int> {
        return MediaStoreModule().queryFileMap(path)
                .map { KeepFileDb.getInstance().msDao().insertAll(ArrayList(it.values)); it.size }
    }

    private const val CACHE_KEY = "KEY_HAS_CACHE"
}
