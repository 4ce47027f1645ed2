/*
 * Reads and writes MsEntity rows, which carry a mediaId, a data path, a display name, an
 * extension, a category and a modification time. Fixed queries cover lookups, counts and paging by
 * extension; the companion builds SQL text for extension, path-prefix and name searches, and
 * callers pass that to the raw query methods. Methods returning Single run their query when
 * subscribed, the rest on the calling thread.
 */
package com.pelrivik.android.keepfile.module.db

import androidx.annotation.IntRange
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

import com.pelrivik.android.keepfile.model.FileCategory
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity

import io.reactivex.Single

@Dao
interface MsDao {
    @Query("SELECT * FROM MsEntity")
    fun queryMediaIdsAll(): Single<List<MsEntity>>

    @Query("SELECT * FROM MsEntity")
    fun getAll(): List<MsEntity>

    @Query("SELECT * FROM MsEntity WHERE data=:path")
    fun queryByPath(path: String): List<MsEntity>

    /**
     * Keeps only the row with the given mediaId among rows sharing this data path; if no other row
     * has the path, nothing is deleted.
     */
    @Query("DELETE FROM MsEntity WHERE `data` = :data AND NOT mediaId = :mediaId")
    fun deleteDuplicates(mediaId: Long, data: String)

    @Query("SELECT * FROM MsEntity WHERE mediaId=:mediaId")
    fun queryByMediaId(mediaId: Long): Single<List<MsEntity>>

    @Update
    fun updateAll(mss: List<MsEntity>)

    @Delete
    fun deleteAll(msList: List<MsEntity>)

    @Update
    fun update(ms: MsEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(ms: MsEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(msList: List<MsEntity>)

    @Query(
        "SELECT count(*) FROM MsEntity WHERE category != 7 AND dateModifiedInSeconds > :lastModify AND ext in (:outExt) ORDER BY dateModifiedInSeconds DESC"
    )
    fun countNewerThan(lastModify: Long, outExt: Set<String>): Int

    /**
     * Rows come newest first; with limitCount 50 and page 2 the offset is 2 * 50 = 100, so rows
     * 101 to 150 are returned.
     */
    @Query(
        "SELECT * FROM MsEntity WHERE category != 7 AND ext in (:outExt) ORDER BY dateModifiedInSeconds DESC LIMIT :limitCount OFFSET (:page * :limitCount)"
    )
    fun getPagedByExt(
        @IntRange(from = 0) limitCount: Int,
        page: Int,
        outExt: Set<String>
    ): Single<List<MsEntity>>

    /**
     * These take queries from the builders below and map each result row to MsEntity.
     */
    @RawQuery(observedEntities = [MsEntity::class])
    fun observeRawQuery(query: SupportSQLiteQuery): Single<List<MsEntity>>

    @RawQuery(observedEntities = [MsEntity::class])
    fun observeRawSort(query: SupportSQLiteQuery): Single<List<MsEntity>>

    @RawQuery(observedEntities = [MsEntity::class])
    fun observeRawFilter(query: SupportSQLiteQuery): Single<List<MsEntity>>

    companion object {
        // Sorted extension query with a fixed page size of 100: page 3 adds LIMIT 100 OFFSET (3 *
        // 100), skipping 300 rows.
        fun buildExtPageQuery(extSet: Set<String>, page: Int): SupportSQLiteQuery {
            var query = buildExtQuery(extSet, true)
                .sql + " LIMIT 100 OFFSET (" + page + " * 100)"
            return SimpleSQLiteQuery(query)
        }

        // Folder-only name search; a limit of zero or less falls back to 100 per page.
        fun buildFolderSearchQuery(name: String, page: Int, limit: Int): SupportSQLiteQuery {
            return buildPagedSearch(name, page, if (limit > 0) limit else 100, true)
        }

        fun buildExtQuery(extSet: Set<String>, sorted: Boolean = false): SupportSQLiteQuery {
            var sql = "SELECT * FROM MsEntity WHERE category != %d and ext IN (%s) COLLATE NOCASE"
            if (sorted) {
                sql += " ORDER BY dateModifiedInSeconds DESC"
            }
            val sbExt = StringBuilder()
            // Each extension is quoted with its single quotes doubled, so {jpg, png} becomes
            // ,'jpg','png' before the leading comma is dropped.
            for (ext in extSet) { // build IN statement
                sbExt.append(",'${ext.replace("'", "''")}'")
            }
            if (sbExt.isNotEmpty()) { // delete fist comma
                sbExt.deleteCharAt(0)
            }
            // Fills %d with the folder ordinal, so folders are excluded, and %s with the quoted
            // list.
            sql = String.format(sql, FileCategory.FOLDER.ordinal, sbExt)
            return SimpleSQLiteQuery(sql)
        }

        fun buildPathQuery(pathList: List<String>, sorted: Boolean): SupportSQLiteQuery {
            var sql = "SELECT * FROM MsEntity WHERE category != %d and (%s) COLLATE NOCASE"
            if (sorted) {
                sql += " ORDER BY dateModifiedInSeconds DESC"
            }
            val sbPath = StringBuilder()
            // Each path becomes a prefix match; [/a, /b] yields data LIKE '/a%' OR data LIKE '/b%'
            // once the leading " OR ", four characters, is removed.
            for (path in pathList) { // build LIKE statement
                sbPath.append(" OR data LIKE '${path.replace("'", "''")}%'")
            }
            if (sbPath.isNotEmpty()) { // delete first " OR "
                sbPath.delete(0, 4)
            }
            sql = String.format(sql, FileCategory.FOLDER.ordinal, sbPath)
            return SimpleSQLiteQuery(sql)
        }

        // Searches everything except folders, with the same fallback of 100 when limit is not
        // positive.
        fun buildSearchQuery(name: String, page: Int, limit: Int): SupportSQLiteQuery {
            return buildPagedSearch(name, page, if (limit > 0) limit else 100, false)
        }

        private fun buildPagedSearch(
            name: String,
            page: Int,
            limit: Int,
            foldersOnly: Boolean
        ): SupportSQLiteQuery {
            // The literal true fills buildSearchClause's sorted, so results are always ordered by
            // date. foldersOnly becomes include, so true selects folders only and false
            // selects everything but folders.
            var sql = buildSearchClause(name, true, foldersOnly).sql +
                    " LIMIT $limit OFFSET ($page * $limit)"
            return SimpleSQLiteQuery(sql)
        }

        private fun buildSearchClause(
            name: String,
            sorted: Boolean,
            include: Boolean
        ): SupportSQLiteQuery {
            val sortSql = if (sorted) {
                " ORDER BY dateModifiedInSeconds DESC"
            } else ""
            // include true gives "category = N and", false gives "category != N and", where N is
            // the folder ordinal.
            val categoryCondition = String.format(
                "category %s= %d and",
                if (include) "" else "!", FileCategory.FOLDER.ordinal
            )
            // Doubled %% produce literal percent signs, so the name ab becomes displayName like
            // '%ab%', a substring match; any quote in the name is doubled first.
            val sql =
                String.format(
                    "SELECT * FROM MsEntity WHERE %s displayName like '%%%s%%' COLLATE NOCASE %s",
                    categoryCondition, name.replace("'", "''"), sortSql
                )
            return SimpleSQLiteQuery(sql)
        }
    }
}
