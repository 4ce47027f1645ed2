/*
 * Room entity that logs one install or uninstall record for a package, with time, time_ymd and the
 * is_install flag.
 */
package com.pelrivik.android.keepfile.model.dbEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * description ： 安装和卸载的记录
 */

@Entity
data class InstallEntity(
        @ColumnInfo
        var time: Long,
        @ColumnInfo
        var time_ymd: Long,
        @ColumnInfo
        var pkg_name: String,
        @ColumnInfo
        var is_install: Int) {

    /**
     * This sits outside the constructor, so equals ignores it. A value of 0 makes Room generate
     * the key.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
