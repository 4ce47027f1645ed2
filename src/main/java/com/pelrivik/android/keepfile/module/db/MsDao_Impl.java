/*
 * Maps MsEntity objects to and from rows of the MsEntity SQLite table through Room, implementing
 * the MsDao interface. Writes go through adapters and one shared delete statement, all built in
 * the constructor, and each write method wraps its statement in its own transaction. Reads come in
 * two forms: blocking methods that run on the caller's thread and return a List, and methods that
 * return an RxJava Single whose query runs when it is subscribed. Rows become entities either
 * through a fixed column-index mapping repeated in several methods or, for caller-supplied raw
 * queries, through readEntity, which tolerates missing columns. One Convert instance translates
 * FileCategory to and from the integer stored in the category column.
 */
package com.pelrivik.android.keepfile.module.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelrivik.android.keepfile.model.FileCategory;
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MsDao_Impl implements MsDao {
	// Database every statement and query in this class runs against; it is also the object whose
	// transaction calls bracket each write.
	private final RoomDatabase database;

	// Shared by all binding and reading code, so the FileCategory to integer mapping used on write
	// always matches the one used on read.
	private final Convert convert = new Convert();

	// Insert-or-replace statement: a new row whose unique key already exists overwrites the old
	// row instead of failing.
	private final EntityInsertionAdapter<MsEntity> insertAdapter;

	// Deletes by primary key only, so the other fields of the entity passed in play no part in
	// which row is removed.
	private final EntityDeletionOrUpdateAdapter<MsEntity> deleteAdapter;

	// Full-row update keyed by id; entities whose id matches no row change nothing.
	private final EntityDeletionOrUpdateAdapter<MsEntity> updateAdapter;

	// Removes rows that share a file path but carry a different mediaId.
	private final SharedSQLiteStatement deleteByDataStatement;

	public MsDao_Impl(RoomDatabase _db) {
		this.database = _db;
		this.insertAdapter = new EntityInsertionAdapter<MsEntity>(_db) {
			@Override
			public String createQuery() {
				// The eight placeholders follow the column order listed in the statement, and bind
				// below must fill them in that same order. nullif turns a bound id of 0 into NULL,
				// so an entity whose id is still 0 is not written with the literal key 0.
				return "INSERT OR REPLACE INTO `MsEntity` (`mediaId`,`displayName`,`dateModifiedInSeconds`,`data`,`size`,`ext`,`category`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, MsEntity value) {
				// mediaId is a nullable Long, so null is bound as SQL NULL; calling bindLong on it
				// would fail on unboxing.
				if (value.getMediaId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindLong(1, value.getMediaId());
				}
				if (value.getDisplayName() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getDisplayName());
				}
				// dateModifiedInSeconds and size are primitives, so they never need a null check.
				stmt.bindLong(3, value.getDateModifiedInSeconds());
				if (value.getData() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getData());
				}
				stmt.bindLong(5, value.getSize());
				if (value.getExt() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getExt());
				}
				// The category is stored as the integer returned by the converter, and reads turn
				// it back with toFileCategory.
				stmt.bindLong(7, convert.fromFileCategory(value.getCategory()));
				// Bound last to match the nullif placeholder at the end of the VALUES list.
				stmt.bindLong(8, value.getId());
			}
		};
		this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MsEntity>(_db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `MsEntity` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, MsEntity value) {
				stmt.bindLong(1, value.getId());
			}
		};
		this.updateAdapter = new EntityDeletionOrUpdateAdapter<MsEntity>(_db) {
			@Override
			public String createQuery() {
				// UPDATE OR ABORT makes a constraint violation abort this statement. The id
				// appears both in SET and in WHERE, which is why the entity id is bound twice
				// below.
				return "UPDATE OR ABORT `MsEntity` SET `mediaId` = ?,`displayName` = ?,`dateModifiedInSeconds` = ?,`data` = ?,`size` = ?,`ext` = ?,`category` = ?,`id` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, MsEntity value) {
				if (value.getMediaId() == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindLong(1, value.getMediaId());
				}
				if (value.getDisplayName() == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.getDisplayName());
				}
				stmt.bindLong(3, value.getDateModifiedInSeconds());
				if (value.getData() == null) {
					stmt.bindNull(4);
				} else {
					stmt.bindString(4, value.getData());
				}
				stmt.bindLong(5, value.getSize());
				if (value.getExt() == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.getExt());
				}
				stmt.bindLong(7, convert.fromFileCategory(value.getCategory()));
				// Placeholder 8 writes the id back unchanged and placeholder 9 selects the row;
				// both must receive the same value or the row's key would change.
				stmt.bindLong(8, value.getId());
				stmt.bindLong(9, value.getId());
			}
		};
		this.deleteByDataStatement = new SharedSQLiteStatement(_db) {
			@Override
			public String createQuery() {
				// SQL comparison with NULL is never true, so rows whose mediaId is NULL are not
				// deleted by this statement, and a NULL path matches no row at all.
				return "DELETE FROM MsEntity WHERE `data` = ? AND NOT mediaId = ?";
			}
		};
	}

	@Override
	public void insertAll(List<MsEntity> tvEntities) {
		// Room check that this blocking call is not made inside a suspending transaction, where it
		// could block that transaction's thread.
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		// If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
		// block rolls back, so either the whole list is written or none of it.
		try {
			insertAdapter.insert(tvEntities);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<MsEntity> getAll() {
		final String sql = "SELECT * FROM MsEntity";
		// A query with no arguments; the statement is taken from Room's pool and must be released
		// after use, which the finally block does.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
		database.assertNotSuspendingTransaction();
		// Runs on the caller's thread and blocks it until the query returns.
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			// Columns are resolved by name once per query and throw if a column is absent, unlike
			// readEntity, which defaults missing columns.
			final int mediaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaId");
			final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
			final int dateModifiedInSecondsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateModifiedInSeconds");
			final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
			final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
			final int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
			final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
			final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			// Sized to the row count so the list does not need to grow while rows are added.
			final List<MsEntity> result = new ArrayList<MsEntity>(cursor.getCount());
			while (cursor.moveToNext()) {
				final MsEntity item;
				final Long _tmpMediaId;
				// Checked with isNull because mediaId is the only nullable numeric field; a plain
				// getLong would give 0 instead of null.
				if (cursor.isNull(mediaIdIndex)) {
					_tmpMediaId = null;
				} else {
					_tmpMediaId = cursor.getLong(mediaIdIndex);
				}
				final String _tmpDisplayName;
				_tmpDisplayName = cursor.getString(displayNameIndex);
				final long _tmpDateModifiedInSeconds;
				_tmpDateModifiedInSeconds = cursor.getLong(dateModifiedInSecondsIndex);
				final String _tmpData;
				_tmpData = cursor.getString(dataIndex);
				final long _tmpSize;
				_tmpSize = cursor.getLong(sizeIndex);
				final String _tmpExt;
				_tmpExt = cursor.getString(extIndex);
				final int _tmpCategory;
				_tmpCategory = cursor.getInt(categoryIndex);
				final FileCategory _tmpCategory1;
				_tmpCategory1 = convert.toFileCategory(_tmpCategory);
				// The constructor does not take the id, so it is set separately right after
				// construction.
				item = new MsEntity(_tmpMediaId, _tmpDisplayName, _tmpDateModifiedInSeconds, _tmpData, _tmpSize, _tmpExt, _tmpCategory1);
				final long _tmpId;
				_tmpId = cursor.getLong(idIndex);
				item.setId(_tmpId);
				result.add(item);
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public void deleteAll(List<MsEntity> tvEntities) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// All deletions share one transaction: a failure partway leaves every row in place.
			deleteAdapter.handleMultiple(tvEntities);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insert(MsEntity entity) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			insertAdapter.insert(entity);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public Single<List<MsEntity>> observeRawSort(SupportSQLiteQuery query) {
		// The Callable does not run here; RxRoom runs it when the Single is subscribed, and each
		// subscription queries again.
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				// The caller owns the query object, so only the cursor is closed here, not the
				// query.
				Cursor cursor = DBUtil.query(database, query, false, null);
				try {
					List<MsEntity> msEntities = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						// Raw queries may select any subset of columns, so mapping is left to
						// readEntity, which does not throw on missing ones.
						msEntities.add(readEntity(cursor));
					}
					return msEntities;
				} finally {
					cursor.close();
				}
			}
		});
	}

	@Override
	public void update(MsEntity entity) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// One update for a single entity, still inside its own transaction like the batch
			// methods.
			updateAdapter.handle(entity);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void updateAll(List<MsEntity> entities) {
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			// Updates each entity in turn inside one transaction, so either all of them are
			// applied or none are.
			updateAdapter.handleMultiple(entities);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public Single<List<MsEntity>> observeRawFilter(SupportSQLiteQuery query) {
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				// Same mapping path as observeRawSort; only the query the caller passes in
				// differs.
				Cursor cursor = DBUtil.query(database, query, false, null);
				try {
					List<MsEntity> msEntities = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						msEntities.add(readEntity(cursor));
					}
					return msEntities;
				} finally {
					cursor.close();
				}
			}
		});
	}

	@Override
	public void deleteDuplicates(long id, String path) {
		database.assertNotSuspendingTransaction();
		// Takes the shared compiled statement, which must be released in the finally block so
		// other callers can reuse it.
		SupportSQLiteStatement stmt = deleteByDataStatement.acquire();
		if (path == null) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, path);
		}
		// The id parameter is bound to the mediaId placeholder, not to the id column.
		stmt.bindLong(2, id);
		database.beginTransaction();
		try {
			stmt.executeUpdateDelete();
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			// Released after endTransaction so the statement goes back to the pool even when the
			// delete throws.
			deleteByDataStatement.release(stmt);
		}
	}

	@Override
	public Single<List<MsEntity>> queryMediaIdsAll() {
		final String sql = "SELECT * FROM MsEntity";
		// Acquired when the Single is built, not when it runs; the same bound statement serves
		// every subscription.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				final Cursor cursor = DBUtil.query(database, statement, false, null);
				try {
					final int mediaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaId");
					final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
					final int dateModifiedInSecondsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateModifiedInSeconds");
					final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
					final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
					final int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
					final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
					final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final List<MsEntity> result = new ArrayList<MsEntity>(cursor.getCount());
					while (cursor.moveToNext()) {
						final MsEntity item;
						final Long _tmpMediaId;
						if (cursor.isNull(mediaIdIndex)) {
							_tmpMediaId = null;
						} else {
							_tmpMediaId = cursor.getLong(mediaIdIndex);
						}
						final String _tmpDisplayName;
						_tmpDisplayName = cursor.getString(displayNameIndex);
						final long _tmpDateModifiedInSeconds;
						_tmpDateModifiedInSeconds = cursor.getLong(dateModifiedInSecondsIndex);
						final String _tmpData;
						_tmpData = cursor.getString(dataIndex);
						final long _tmpSize;
						_tmpSize = cursor.getLong(sizeIndex);
						final String _tmpExt;
						_tmpExt = cursor.getString(extIndex);
						final int _tmpCategory;
						_tmpCategory = cursor.getInt(categoryIndex);
						final FileCategory _tmpCategory1;
						_tmpCategory1 = convert.toFileCategory(_tmpCategory);
						item = new MsEntity(_tmpMediaId, _tmpDisplayName, _tmpDateModifiedInSeconds, _tmpData, _tmpSize, _tmpExt, _tmpCategory1);
						final long _tmpId;
						_tmpId = cursor.getLong(idIndex);
						item.setId(_tmpId);
						result.add(item);
					}
					return result;
				} finally {
					cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// Returns the pooled statement only when the Callable is garbage-collected, since
				// the Single may be subscribed more than once.
				statement.release();
			}
		});
	}

	@Override
	public Single<List<MsEntity>> queryByMediaId(long mediaId) {
		// Several rows may share a mediaId, so the result is a list rather than a single entity.
		final String sql = "SELECT * FROM MsEntity WHERE mediaId=?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		int _argIndex = 1;
		// The value is bound now, when queryByMediaId is called, so later subscriptions reuse this
		// mediaId.
		statement.bindLong(_argIndex, mediaId);
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				final Cursor cursor = DBUtil.query(database, statement, false, null);
				try {
					final int mediaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaId");
					final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
					final int dateModifiedInSecondsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateModifiedInSeconds");
					final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
					final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
					final int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
					final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
					final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final List<MsEntity> result = new ArrayList<MsEntity>(cursor.getCount());
					while (cursor.moveToNext()) {
						final MsEntity item;
						final Long _tmpMediaId;
						if (cursor.isNull(mediaIdIndex)) {
							_tmpMediaId = null;
						} else {
							_tmpMediaId = cursor.getLong(mediaIdIndex);
						}
						final String _tmpDisplayName;
						_tmpDisplayName = cursor.getString(displayNameIndex);
						final long _tmpDateModifiedInSeconds;
						_tmpDateModifiedInSeconds = cursor.getLong(dateModifiedInSecondsIndex);
						final String _tmpData;
						_tmpData = cursor.getString(dataIndex);
						final long _tmpSize;
						_tmpSize = cursor.getLong(sizeIndex);
						final String _tmpExt;
						_tmpExt = cursor.getString(extIndex);
						final int _tmpCategory;
						_tmpCategory = cursor.getInt(categoryIndex);
						final FileCategory _tmpCategory1;
						_tmpCategory1 = convert.toFileCategory(_tmpCategory);
						item = new MsEntity(_tmpMediaId, _tmpDisplayName, _tmpDateModifiedInSeconds, _tmpData, _tmpSize, _tmpExt, _tmpCategory1);
						final long _tmpId;
						_tmpId = cursor.getLong(idIndex);
						item.setId(_tmpId);
						result.add(item);
					}
					return result;
				} finally {
					cursor.close();
				}
			}

			@Override
			protected void finalize() {
				statement.release();
			}
		});
	}

	@Override
	public List<MsEntity> queryByPath(String path) {
		final String sql = "SELECT * FROM MsEntity WHERE data=?";
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
		int _argIndex = 1;
		// A null path binds NULL, and data=NULL is never true in SQL, so the result is then an
		// empty list.
		if (path == null) {
			statement.bindNull(_argIndex);
		} else {
			statement.bindString(_argIndex, path);
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int mediaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaId");
			final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
			final int dateModifiedInSecondsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateModifiedInSeconds");
			final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
			final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
			final int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
			final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
			final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			final List<MsEntity> result = new ArrayList<MsEntity>(cursor.getCount());
			while (cursor.moveToNext()) {
				final MsEntity item;
				final Long _tmpMediaId;
				if (cursor.isNull(mediaIdIndex)) {
					_tmpMediaId = null;
				} else {
					_tmpMediaId = cursor.getLong(mediaIdIndex);
				}
				final String _tmpDisplayName;
				_tmpDisplayName = cursor.getString(displayNameIndex);
				final long _tmpDateModifiedInSeconds;
				_tmpDateModifiedInSeconds = cursor.getLong(dateModifiedInSecondsIndex);
				final String _tmpData;
				_tmpData = cursor.getString(dataIndex);
				final long _tmpSize;
				_tmpSize = cursor.getLong(sizeIndex);
				final String _tmpExt;
				_tmpExt = cursor.getString(extIndex);
				final int _tmpCategory;
				_tmpCategory = cursor.getInt(categoryIndex);
				final FileCategory _tmpCategory1;
				_tmpCategory1 = convert.toFileCategory(_tmpCategory);
				item = new MsEntity(_tmpMediaId, _tmpDisplayName, _tmpDateModifiedInSeconds, _tmpData, _tmpSize, _tmpExt, _tmpCategory1);
				final long _tmpId;
				_tmpId = cursor.getLong(idIndex);
				item.setId(_tmpId);
				result.add(item);
			}
			return result;
		} finally {
			cursor.close();
			statement.release();
		}
	}

	@Override
	public Single<List<MsEntity>> getPagedByExt(int limitCount, int page, Set<String> extGp) {
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT ");
		_stringBuilder.append("*");
		// Rows with stored category code 7 are left out of every page.
		_stringBuilder.append(" FROM MsEntity WHERE category != 7 AND ext in (");
		final int _inputSize = extGp.size();
		// Adds one placeholder per extension, so the SQL text itself changes with the set size,
		// which is why the argument count is worked out below.
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		_stringBuilder.append(") ORDER BY dateModifiedInSeconds DESC LIMIT ");
		_stringBuilder.append("?");
		// The offset is page times limitCount, so pages are counted from zero. For example,
		// limitCount 20 and page 2 skip 40 rows and return rows 41 to 60.
		_stringBuilder.append(" OFFSET (");
		_stringBuilder.append("?");
		_stringBuilder.append(" * ");
		_stringBuilder.append("?");
		_stringBuilder.append(")");
		final String _sql = _stringBuilder.toString();
		// Three paging arguments follow the extensions. For 2 extensions there are 5 placeholders:
		// ?1 and ?2 for the extensions, then LIMIT, page and page size.
		final int _argCount = 3 + _inputSize;
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, _argCount);

		int _argIndex = 1;
		// The IN test ignores order, so the set's iteration order does not change the result.
		for (String _item : extGp) {
			if (_item == null) {
				statement.bindNull(_argIndex);
			} else {
				statement.bindString(_argIndex, _item);
			}
			_argIndex++;
		}

		// The extensions fill placeholders 1 to n, and the paging values follow. With 3
		// extensions, LIMIT is ?4, the page index is ?5 and the page size is ?6. Both bindings of
		// limitCount must stay equal.
		_argIndex = 1 + _inputSize;

		statement.bindLong(_argIndex, limitCount);

		_argIndex++;

		statement.bindLong(_argIndex, page);

		_argIndex++;

		statement.bindLong(_argIndex, limitCount);

		// Statement and its bindings are fixed now; each subscription reruns the same page.
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				final Cursor cursor = DBUtil.query(database, statement, false, null);
				try {
					final int mediaIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaId");
					final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayName");
					final int dateModifiedInSecondsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateModifiedInSeconds");
					final int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
					final int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size");
					final int extIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
					final int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
					final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final List<MsEntity> result = new ArrayList<MsEntity>(cursor.getCount());
					while (cursor.moveToNext()) {
						final MsEntity item;
						final Long _tmpMediaId;
						if (cursor.isNull(mediaIdIndex)) {
							_tmpMediaId = null;
						} else {
							_tmpMediaId = cursor.getLong(mediaIdIndex);
						}
						final String _tmpDisplayName;
						_tmpDisplayName = cursor.getString(displayNameIndex);
						final long _tmpDateModifiedInSeconds;
						_tmpDateModifiedInSeconds = cursor.getLong(dateModifiedInSecondsIndex);
						final String _tmpData;
						_tmpData = cursor.getString(dataIndex);
						final long _tmpSize;
						_tmpSize = cursor.getLong(sizeIndex);
						final String _tmpExt;
						_tmpExt = cursor.getString(extIndex);
						final int _tmpCategory;
						_tmpCategory = cursor.getInt(categoryIndex);
						final FileCategory _tmpCategory1;
						_tmpCategory1 = convert.toFileCategory(_tmpCategory);
						item = new MsEntity(_tmpMediaId, _tmpDisplayName, _tmpDateModifiedInSeconds, _tmpData, _tmpSize, _tmpExt, _tmpCategory1);
						final long _tmpId;
						_tmpId = cursor.getLong(idIndex);
						item.setId(_tmpId);
						result.add(item);
					}
					return result;
				} finally {
					cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// The pooled statement is released only when the Callable is collected, so the
				// Single can be subscribed again before then.
				statement.release();
			}
		});
	}

	@Override
	public int countNewerThan(long since, Set<String> extGp) {
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
		_stringBuilder.append("SELECT count(*) FROM MsEntity WHERE category != 7 AND dateModifiedInSeconds > ");
		_stringBuilder.append("?");
		_stringBuilder.append(" AND ext in (");
		final int _inputSize = extGp.size();
		StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
		// ORDER BY has no effect on a count(*) result.
		_stringBuilder.append(") ORDER BY dateModifiedInSeconds DESC");
		final String _sql = _stringBuilder.toString();
		final int _argCount = 1 + _inputSize;
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		// Here since takes placeholder 1, so the extensions start at 2, the reverse of
		// getPagedByExt.
		statement.bindLong(_argIndex, since);

		_argIndex = 2;

		for (String _item : extGp) {
			if (_item == null) {
				statement.bindNull(_argIndex);
			} else {
				statement.bindString(_argIndex, _item);
			}
			_argIndex++;
		}
		database.assertNotSuspendingTransaction();
		final Cursor cursor = DBUtil.query(database, statement, false, null);
		try {
			final int _result;
			// count(*) returns one row; the 0 fallback applies only if the cursor comes back with
			// no row.
			if (cursor.moveToFirst()) {
				_result = cursor.getInt(0);
			} else {
				_result = 0;
			}
			return _result;
		} finally {
			cursor.close();
			// Released straight away because the query ran synchronously and the statement is not
			// needed afterwards.
			statement.release();
		}
	}

	@Override
	public Single<List<MsEntity>> observeRawQuery(SupportSQLiteQuery query) {
		// Third raw-query entry point, with the same mapping and cursor handling as observeRawSort
		// and observeRawFilter.
		return RxRoom.createSingle(new Callable<List<MsEntity>>() {
			@Override
			public List<MsEntity> call() throws Exception {
				Cursor cursor = DBUtil.query(database, query, false, null);
				try {
					List<MsEntity> msEntities = new ArrayList<>(cursor.getCount());
					while (cursor.moveToNext()) {
						msEntities.add(readEntity(cursor));
					}
					return msEntities;
				} finally {
					cursor.close();
				}
			}
		});
	}

	// Builds an entity from the current cursor row. getColumnIndex returns -1 for a column the
	// query did not select, and each missing column gets a default: null for objects, 0 for
	// dateModifiedInSeconds and size, null for category.
	private MsEntity readEntity(Cursor cursor) {
		int mediaIdCol = cursor.getColumnIndex("mediaId");
		int displayNameCol = cursor.getColumnIndex("displayName");
		int dateModCol = cursor.getColumnIndex("dateModifiedInSeconds");
		int dataCol = cursor.getColumnIndex("data");
		int sizeCol = cursor.getColumnIndex("size");
		int extCol = cursor.getColumnIndex("ext");
		int cateCol = cursor.getColumnIndex("category");
		int idCol = cursor.getColumnIndex("id");

		// With the column present, a NULL value still yields null rather than 0.
		Long mediaId = mediaIdCol != -1 && !cursor.isNull(mediaIdCol) ? cursor.getLong(mediaIdCol) : null;
		String displayName = displayNameCol != -1 ? cursor.getString(displayNameCol) : null;
		long dateMod = dateModCol != -1 ? cursor.getLong(dateModCol) : 0L;
		String path = dataCol != -1 ? cursor.getString(dataCol) : null;
		long size = sizeCol != -1 ? cursor.getLong(sizeCol) : 0L;
		String ext = extCol != -1 ? cursor.getString(extCol) : null;
		// A missing category column leaves the category null instead of converting a default
		// integer.
		FileCategory category = cateCol != -1 ? convert.toFileCategory(cursor.getInt(cateCol)) : null;

		MsEntity entity = new MsEntity(mediaId, displayName, dateMod, path, size, ext, category);
		// The id is set only when selected, so for a query such as SELECT data, size FROM MsEntity
		// the entity keeps the id it was constructed with.
		if (idCol != -1) {
			entity.setId(cursor.getLong(idCol));
		}
		return entity;
	}
}
