/*
 * Records package install and uninstall events in the InstallEntity table and counts them over a
 * time window. The constructor builds one insertion adapter tied to the database, insert runs that
 * adapter inside a transaction, and countBetween runs a one-off COUNT query. Both methods call
 * assertNotSuspendingTransaction before touching the database.
 */
package com.pelrivik.android.keepfile.module.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrivik.android.keepfile.model.dbEntity.InstallEntity;

/**
 * Room DAO for InstallEntity rows: one row per recorded install or uninstall.
 */
public final class InstallDao_Impl implements InstallDao {
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every insert; the order of the columns in its SQL must match
   * the bind positions used in bind.
   */
  private final EntityInsertionAdapter<InstallEntity> __insertionAdapterOfInstallEntity;

  public InstallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstallEntity = new EntityInsertionAdapter<InstallEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `InstallEntity` (`time`,`time_ymd`,`pkg_name`,`is_install`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstallEntity value) {
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getTime_ymd());
        // A null name is bound as NULL, but pkg_name is declared NOT NULL in the table, so such a
        // row makes the insert throw.
        if (value.getPkg_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPkg_name());
        }
        // This stored value is the one countBetween filters on; only rows bound here with 0 are
        // counted there.
        stmt.bindLong(4, value.is_install());
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public void insert(final InstallEntity install) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row
    // back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstallEntity.insert(install);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countBetween(long startTime, long endTime) {
    // Both bounds are inclusive; only rows stored with is_install 0 are counted.
    final String _sql = "SELECT COUNT(*) FROM InstallEntity WHERE time >= ? and time <= ? and is_install = 0";
    // The statement is taken from Room's pool with two argument slots and handed back by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even when nothing matches, so the fallback of 0 only covers an
      // empty cursor. For example, rows at times 100, 200 and 300, all with is_install 0, and a
      // range of 100 to 200 give 2.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
