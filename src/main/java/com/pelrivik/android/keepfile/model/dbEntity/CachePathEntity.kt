/*
 * Room entity that stores a cache type and a package name for each path. The unique index on path
 * allows at most one row per path.
 */
package com.pelrivik.android.keepfile.model.dbEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * description ： 存储缓存路径表
 */

@Entity(
    indices = [
        Index(value = ["path"], unique = true)
    ]
)
data class CachePathEntity(
    @ColumnInfo
    var cacheType: String,
    @ColumnInfo
    var path: String,
    @ColumnInfo
    var pkgName: String
) {
    /**
     * This is declared in the body, so data-class equals and copy ignore it. Leaving it at 0 lets
     * Room generate the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
