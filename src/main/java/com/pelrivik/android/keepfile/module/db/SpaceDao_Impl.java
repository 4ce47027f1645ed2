/*
 * Stores and reads SpaceEntity rows in a Room database. Writes go through one insertion adapter
 * inside an explicit transaction. Reads either run a caller-supplied query directly on the calling
 * thread, or wrap a query in an RxJava Single that does the work when subscribed. Rows from
 * caller-supplied queries are mapped by readEntity, which tolerates missing columns, while the two
 * fixed queries require every column. Each Single built from a fixed query holds a pooled
 * RoomSQLiteQuery until its callable is finalized.
 */
package com.pelrivik.android.keepfile.module.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpaceDao_Impl implements SpaceDao {
  /**
   * Database that every query and insert runs against; set by the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert, so the SQL text and the binding
   * order live in one place.
   */
  private final EntityInsertionAdapter<SpaceEntity> __insertionAdapterOfSpaceEntity;

  public SpaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpaceEntity = new EntityInsertionAdapter<SpaceEntity>(__db) {
      @Override
      public String createQuery() {
        // The id goes through nullif(?, 0), so an entity whose id is still 0 is stored with a NULL
        // id and SQLite assigns the next rowid, while a nonzero id is kept as given; OR ABORT
        // makes a constraint violation fail the statement rather than replace or skip the row.
        return "INSERT OR ABORT INTO `SpaceEntity` (`time`,`time_ymd`,`month`,`week`,`day`,`hour`,`space`,`space_gb`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpaceEntity value) {
        // Parameter indexes must follow the column order in createQuery, from time at index 1 to
        // id at index 9.
        stmt.bindLong(1, value.getTime());
        stmt.bindLong(2, value.getTime_ymd());
        stmt.bindLong(3, value.getMonth());
        stmt.bindLong(4, value.getWeek());
        stmt.bindLong(5, value.getDay());
        stmt.bindLong(6, value.getHour());
        stmt.bindLong(7, value.getSpace());
        // space_gb is bound as a double here but read back with getFloat, so values pass through
        // float precision on the way out.
        stmt.bindDouble(8, value.getSpace_gb());
        stmt.bindLong(9, value.getId());
      }
    };
  }

  /**
   * Runs on the caller's thread; the transaction commits only if the adapter insert returns
   * normally, otherwise endTransaction rolls it back and the exception propagates.
   */
  @Override
  public void insert(final SpaceEntity usageEntity) {
    // Throws if the current thread is inside a coroutine-based transaction, since this blocking
    // path must not run there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpaceEntity.insert(usageEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Executes a caller-built query on the calling thread and maps each row with readEntity, so the
   * query may select only some columns; unselected ones come back as 0, and no rows give an empty
   * list.
   */
  @Override
  public List<SpaceEntity> rawQuery(SupportSQLiteQuery query) {
    this.__db.assertNotSuspendingTransaction();
    // The false flag asks Room not to copy the cursor into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(this.__db, query, false, null);
    try {
      final List<SpaceEntity> _result = new ArrayList<SpaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpaceEntity _item = readEntity(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same mapping as rawQuery but deferred: nothing touches the database until the Single is
   * subscribed, and the query runs on the thread of that subscription.
   */
  @Override
  public Single<List<SpaceEntity>> observeRawQuery(final SupportSQLiteQuery query) {
    return RxRoom.createSingle(new Callable<List<SpaceEntity>>() {
      @Override
      public List<SpaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, query, false, null);
        try {
          final List<SpaceEntity> _result = new ArrayList<SpaceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SpaceEntity _item = readEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Emits a list holding at most the row with the greatest time strictly below the argument; for
   * rows at 10, 20 and 30 and an argument of 30 it emits the row at 20, and for an argument of 10
   * or less an empty list.
   */
  @Override
  public Single<List<SpaceEntity>> findLatestBefore(long time) {
    final String _sql = "SELECT * FROM SpaceEntity WHERE time < ? order by time DESC limit 1";
    // The statement comes from Room's shared pool with one argument slot and is bound now, so the
    // time value is fixed when the Single is created, not when it is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    return RxRoom.createSingle(new Callable<List<SpaceEntity>>() {
      @Override
      public List<SpaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow turns a missing column into an exception instead of the zero
          // default readEntity uses.
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeYmd = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ymd");
          final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
          final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
          final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfSpaceGb = CursorUtil.getColumnIndexOrThrow(_cursor, "space_gb");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<SpaceEntity> _result = new ArrayList<SpaceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpTimeYmd;
            _tmpTimeYmd = _cursor.getLong(_cursorIndexOfTimeYmd);
            final int _tmpMonth;
            _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
            final int _tmpWeek;
            _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
            final int _tmpDay;
            _tmpDay = _cursor.getInt(_cursorIndexOfDay);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final long _tmpSpace;
            _tmpSpace = _cursor.getLong(_cursorIndexOfSpace);
            final float _tmpSpace_gb;
            _tmpSpace_gb = _cursor.getFloat(_cursorIndexOfSpaceGb);
            final SpaceEntity _item;
            // The constructor takes every column except id, which is set afterwards from its own
            // column.
            _item = new SpaceEntity(_tmpTime,_tmpTimeYmd,_tmpMonth,_tmpWeek,_tmpDay,_tmpHour,_tmpSpace,_tmpSpace_gb);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement goes back to Room only when this callable is garbage collected, so it
      // stays bound and can serve repeated subscriptions to the same Single until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Both bounds are inclusive, so 100 and 200 match rows at exactly 100 and 200; with startTime
   * above endTime nothing matches and an empty list is emitted. No ORDER BY is given, so row order
   * is whatever SQLite returns.
   */
  @Override
  public Single<List<SpaceEntity>> findBetween(long startTime, long endTime) {
    final String _sql = "SELECT * FROM SpaceEntity WHERE time >= ? and time <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endTime);
    return RxRoom.createSingle(new Callable<List<SpaceEntity>>() {
      @Override
      public List<SpaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once per subscription, before the row loop, and reused
          // for every row.
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfTimeYmd = CursorUtil.getColumnIndexOrThrow(_cursor, "time_ymd");
          final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
          final int _cursorIndexOfWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "week");
          final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "hour");
          final int _cursorIndexOfSpace = CursorUtil.getColumnIndexOrThrow(_cursor, "space");
          final int _cursorIndexOfSpaceGb = CursorUtil.getColumnIndexOrThrow(_cursor, "space_gb");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<SpaceEntity> _result = new ArrayList<SpaceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpTimeYmd;
            _tmpTimeYmd = _cursor.getLong(_cursorIndexOfTimeYmd);
            final int _tmpMonth;
            _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
            final int _tmpWeek;
            _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
            final int _tmpDay;
            _tmpDay = _cursor.getInt(_cursorIndexOfDay);
            final int _tmpHour;
            _tmpHour = _cursor.getInt(_cursorIndexOfHour);
            final long _tmpSpace;
            _tmpSpace = _cursor.getLong(_cursorIndexOfSpace);
            final float _tmpSpace_gb;
            _tmpSpace_gb = _cursor.getFloat(_cursorIndexOfSpaceGb);
            final SpaceEntity _item;
            _item = new SpaceEntity(_tmpTime,_tmpTimeYmd,_tmpMonth,_tmpWeek,_tmpDay,_tmpHour,_tmpSpace,_tmpSpace_gb);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Maps the cursor's current row for arbitrary queries, looking up each column by name on every
   * call; a column absent from the result (index -1) yields 0 or 0.0f instead of throwing.
   */
  private SpaceEntity readEntity(final Cursor _cursor) {
    final SpaceEntity _entity;
    final int _cursorIndexOfTime = _cursor.getColumnIndex("time");
    final int _cursorIndexOfTimeYmd = _cursor.getColumnIndex("time_ymd");
    final int _cursorIndexOfMonth = _cursor.getColumnIndex("month");
    final int _cursorIndexOfWeek = _cursor.getColumnIndex("week");
    final int _cursorIndexOfDay = _cursor.getColumnIndex("day");
    final int _cursorIndexOfHour = _cursor.getColumnIndex("hour");
    final int _cursorIndexOfSpace = _cursor.getColumnIndex("space");
    final int _cursorIndexOfSpaceGb = _cursor.getColumnIndex("space_gb");
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final long _tmpTime;
    if (_cursorIndexOfTime == -1) {
      _tmpTime = 0;
    } else {
      _tmpTime = _cursor.getLong(_cursorIndexOfTime);
    }
    final long _tmpTimeYmd;
    if (_cursorIndexOfTimeYmd == -1) {
      _tmpTimeYmd = 0;
    } else {
      _tmpTimeYmd = _cursor.getLong(_cursorIndexOfTimeYmd);
    }
    final int _tmpMonth;
    if (_cursorIndexOfMonth == -1) {
      _tmpMonth = 0;
    } else {
      _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
    }
    final int _tmpWeek;
    if (_cursorIndexOfWeek == -1) {
      _tmpWeek = 0;
    } else {
      _tmpWeek = _cursor.getInt(_cursorIndexOfWeek);
    }
    final int _tmpDay;
    if (_cursorIndexOfDay == -1) {
      _tmpDay = 0;
    } else {
      _tmpDay = _cursor.getInt(_cursorIndexOfDay);
    }
    final int _tmpHour;
    if (_cursorIndexOfHour == -1) {
      _tmpHour = 0;
    } else {
      _tmpHour = _cursor.getInt(_cursorIndexOfHour);
    }
    final long _tmpSpace;
    if (_cursorIndexOfSpace == -1) {
      _tmpSpace = 0;
    } else {
      _tmpSpace = _cursor.getLong(_cursorIndexOfSpace);
    }
    final float _tmpSpace_gb;
    if (_cursorIndexOfSpaceGb == -1) {
      _tmpSpace_gb = 0.0f;
    } else {
      _tmpSpace_gb = _cursor.getFloat(_cursorIndexOfSpaceGb);
    }
    _entity = new SpaceEntity(_tmpTime,_tmpTimeYmd,_tmpMonth,_tmpWeek,_tmpDay,_tmpHour,_tmpSpace,_tmpSpace_gb);
    // When the query did not select id, the entity keeps the id its constructor leaves.
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = _cursor.getLong(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    return _entity;
  }
}
