package com.pelrivik.android.keepfile.module.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrivik.android.keepfile.model.dbEntity.CachePathEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for CachePathEntity rows: the cache folders known for each package.
 */
public final class CachePathDao_Impl implements CachePathDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachePathEntity> __insertionAdapterOfCachePathEntity;

  public CachePathDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachePathEntity = new EntityInsertionAdapter<CachePathEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE together with the unique index on path makes a row with a known path
        // replace the stored one. An id of 0 is bound as NULL, so SQLite assigns the key.
        return "INSERT OR REPLACE INTO `CachePathEntity` (`cacheType`,`path`,`pkgName`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachePathEntity value) {
        if (value.getCacheType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCacheType());
        }
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        if (value.getPkgName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPkgName());
        }
        stmt.bindLong(4, value.getId());
      }
    };
  }

  /**
   * The whole list is written in one transaction, so a failing row rolls back the others.
   */
  @Override
  public void insertAll(final List<CachePathEntity> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachePathEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<String> queryPaths(final String pkgName) {
    final String _sql = "SELECT `path` FROM CachePathEntity WHERE pkgName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkgName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkgName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
