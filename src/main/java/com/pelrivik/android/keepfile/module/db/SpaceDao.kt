/*
 * Stores SpaceEntity rows and reads them back by time window. Fixed queries fetch the newest row
 * before a time or all rows in an inclusive range. The companion builds raw SQL that sorts a
 * window by space and collapses it to one row per day, week, hour or month, for the raw query
 * methods.
 */
package com.pelrivik.android.keepfile.module.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity

import io.reactivex.Single

@Dao
interface SpaceDao {
    @Insert
    fun insert(space: SpaceEntity)

    /**
     * Strictly earlier than time, newest first, so the list holds at most one row and is empty
     * when nothing precedes it.
     */
    @Query("SELECT * FROM SpaceEntity WHERE time < :time order by time DESC limit 1")
    fun findLatestBefore(time: Long) : Single<List<SpaceEntity>>

    @Query("SELECT * FROM SpaceEntity WHERE time >= :startTime and time <= :endTime")
    fun findBetween(startTime: Long, endTime: Long) : Single<List<SpaceEntity>>

    @RawQuery(observedEntities = [SpaceEntity::class])
    fun observeRawQuery(query: SupportSQLiteQuery): Single<List<SpaceEntity>>

    /**
     * Blocking counterpart of observeRawQuery, returning the rows directly.
     */
    @RawQuery(observedEntities = [SpaceEntity::class])
    fun rawQuery(sql: SupportSQLiteQuery) : List<SpaceEntity>

    companion object {
        // startTime 1000, endTime 2000, ascending false gives time >= 1000 and time <= 2000 ORDER
        // BY space DESC.
        private fun buildSortedQuery(startTime: Long, endTime: Long, ascending: Boolean): String {
            var sql = "SELECT * FROM SpaceEntity WHERE time >= ${startTime} and time <= $endTime ORDER BY space"
            sql += if (ascending) " ASC" else " DESC"
            return sql
        }

        fun buildDayGroupQuery(startTime: Long, endTime: Long, ascending: Boolean): SupportSQLiteQuery {
            // The sorted window becomes subquery t, and GROUP BY t.day leaves one row for each day
            // value; the other builders differ only in the grouping column.
            val sql = "SELECT * FROM ( " + buildSortedQuery(startTime, endTime, ascending) + " ) t GROUP BY t.day"
            return SimpleSQLiteQuery(sql)
        }

        fun buildWeekGroupQuery(startTime: Long, endTime: Long, ascending: Boolean): SupportSQLiteQuery {
            val sql = "SELECT * FROM ( " + buildSortedQuery(startTime, endTime, ascending) + " ) t GROUP BY t.week"
            return SimpleSQLiteQuery(sql)
        }

        fun buildHourGroupQuery(startTime: Long, endTime: Long, ascending: Boolean): SupportSQLiteQuery {
            val sql = "SELECT * FROM ( " + buildSortedQuery(startTime, endTime, ascending) + " ) t GROUP BY t.hour"
            return SimpleSQLiteQuery(sql)
        }

        fun buildMonthGroupQuery(startTime: Long, endTime: Long, ascending: Boolean): SupportSQLiteQuery {
            val sql = "SELECT * FROM ( " + buildSortedQuery(startTime, endTime, ascending) + " ) t GROUP BY t.month"
            return SimpleSQLiteQuery(sql)
        }
    }
}
