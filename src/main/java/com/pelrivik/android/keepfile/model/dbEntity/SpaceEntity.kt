/*
 * Room entity for one storage-usage sample. It stores time and time_ymd, month, week, day and hour
 * fields, and the space as both space and space_gb.
 */
package com.pelrivik.android.keepfile.model.dbEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * description ： 记录手机内存使用情况和时间
 */

@Entity
data class SpaceEntity(
        @ColumnInfo
        var time: Long,
        @ColumnInfo
        var time_ymd: Long,
        @ColumnInfo
        var month: Int,
        @ColumnInfo
        var week: Int,
        @ColumnInfo
        var day: Int,
        @ColumnInfo
        var hour: Int,
        @ColumnInfo
        var space: Long,
        @ColumnInfo
        var space_gb: Float) {
    // 自增长的id
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * This is written by hand so the output includes id. The generated data-class toString would
     * leave id out, because id is declared in the class body.
     */
    override fun toString(): String {
        return "SpaceEntity(time=$time, time_ymd=$time_ymd, month=$month, week=$week, day=$day, hour=$hour, space=$space, space_gb=$space_gb, id=$id)"
    }
}
