/*
 * Saves cache paths per package and lists them back; a row clashing on the unique path index is
 * replaced rather than rejected.
 */
package com.pelrivik.android.keepfile.module.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pelrivik.android.keepfile.model.dbEntity.CachePathEntity

@Dao
interface CachePathDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<CachePathEntity>)

    @Query("SELECT `path` FROM CachePathEntity WHERE pkgName = :pkgName")
    fun queryPaths(pkgName: String): List<String>
}
