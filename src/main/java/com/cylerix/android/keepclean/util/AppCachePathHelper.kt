/*
 * Serves per-package cache directory paths from the KeepFileDb cache-path table, seeding that
 * table from a bundled JSON asset. The seed runs in the object's init block, so it finishes on
 * first access, before any getCachePaths query. Query results are memoised in pathMap per package
 * name. Each path is then made absolute under Constants.SD_PATH and passed through
 * ExceptLowDirectoryUtils, whose items are returned.
 */
package com.cylerix.android.keepclean.util

import android.text.TextUtils
import com.cylerix.android.keepclean.constants.Constants
import com.cylerix.android.keepclean.data.model.AggregationGarbage
import com.cylerix.android.keepclean.special.helper.ExceptLowDirectoryUtils
import com.syvitia.libs.base.utils.GsonUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.model.dbEntity.CachePathEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import java.io.ByteArrayOutputStream

/**
 * 应用缓存数据路径读取
 */
object AppCachePathHelper {
    /**
     * Keyed by package name. A null value counts as not loaded, so a package whose query returned
     * null is queried again next time, while an empty list stays cached.
     */
    private val pathMap = HashMap<String, List<String>?>()

    init { loadCacheConfig() }

    fun getCachePaths(pkgName: String): List<String>? {
        if (TextUtils.isEmpty(pkgName)) {
            return null
        }

        var pathList: List<String>? = pathMap[pkgName]
        if (pathList == null) {
            pathList = KeepFileDb.getInstance().cachePathDao().queryPaths(pkgName)
            pathMap[pkgName] = pathList
        }

        // The lambda maps each item to itself, a path string.
        val exceptLowDirectoryUtils = ExceptLowDirectoryUtils<String> {
            val finalPath: String = it
            finalPath
        }

        if (ObjectUtils.isNotEmpty(pathList)) {
            pathList?.forEach {
                var relativePath = it
                // Relative entries get the SD_PATH prefix, so "Android/data/pkg/cache" becomes
                // SD_PATH followed by that text; paths already under SD_PATH and empty ones are
                // added unchanged.
                if (ObjectUtils.isNotEmpty(relativePath) && !relativePath.startsWith(Constants.SD_PATH)) {
                    relativePath = Constants.SD_PATH + relativePath
                }
                exceptLowDirectoryUtils.addPath(relativePath)
            }
        }
        return exceptLowDirectoryUtils.getItems()
    }


    /**
     * Skipped once the stored app_cache_db_version is at least 100002, so the import does not
     * repeat after it has succeeded.
     */
    private fun loadCacheConfig() {
        val currentDbVersion = SPHelper.getInstance().getLong("app_cache_db_version",0)
        if (currentDbVersion >= 100002) return
        try {
            L.logDebug("getLocalGarbageConfig start")
            val bf = BaseApp.getInstance().application.assets.open("app_cache_config.json")
            var len = -1
            // The asset is read in 4 KB chunks into memory, and the stream is closed in finally
            // even when a read fails.
            val buf = ByteArray(1024 * 4)
            val sb = ByteArrayOutputStream()
            try {
                do {
                    len = bf.read(buf)
                    if (len != -1) {
                        sb.write(buf, 0, len)
                    }
                } while (len != -1)
            } finally {
                bf.close()
            }

            // library maps package name to a map of cache type to path list, and every path
            // becomes one CachePathEntity carrying its type and package.
            val aggregationGarbage: AggregationGarbage? =
                GsonUtils.getGson().fromJson(sb.toString("UTF-8"), AggregationGarbage::class.java)
            val cachePathEntities = ArrayList<CachePathEntity>()
            aggregationGarbage?.library?.let {
                it.keys.forEach { pkgName ->
                    val cacheTypePathMap = it.get(pkgName)
                    cacheTypePathMap?.let {
                        it.keys.forEach { cacheType ->
                            val pathList = it.get(cacheType)
                            pathList?.forEach { path ->
                                L.logInfo("update:cachePath" + pkgName + "," + path  +','+ cacheType)
                                // 更新数据
                                cachePathEntities.add(CachePathEntity(cacheType, path, pkgName))
                            }
                        }
                    }
                }
                // All rows go in with one insertAll call; when library is null nothing is
                // inserted, yet the version is still stored below.
                KeepFileDb.getInstance().cachePathDao().insertAll(cachePathEntities)
            }
            // Written only after parsing and inserting succeed; an exception skips it, so the
            // import runs again the next time this object loads.
            SPHelper.getInstance().putLong("app_cache_db_version", 100002)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
