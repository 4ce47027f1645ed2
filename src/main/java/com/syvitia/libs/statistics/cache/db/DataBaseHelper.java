/*
 * Owns the SQLite file that holds the single events table and gives CacheDB insert, query and
 * delete on it. Each operation fetches the database through the overridden getters, which keep the
 * last handle so that isDatabaseOpen and close act on it. Schema upgrades run the per-version
 * statement lists from UpdateDb one statement at a time, logging and skipping any that fail.
 */
package com.syvitia.libs.statistics.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvitia.common.MLog;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Last handle returned by either getter; isDatabaseOpen and close both read it.
     */
    protected SQLiteDatabase database;
    /**
     * Schema version; raising it makes onUpgrade run the matching rows of UpdateDb.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "statistics_reportDB.db";
    /**
     * _id autoincrements, so later inserts get larger ids; CacheDB sorts on it to find the newest
     * events.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT,version INTEGER,event TEXT)";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    private void executeUpgradeScripts(SQLiteDatabase db, int oldVersion, int newVersion, String[][] upgradeScripts) {
        //切换版本
        for (int i = oldVersion - 1; i < newVersion - 1; i++) {
            for (String sql : upgradeScripts[i]) {
                if (!TextUtils.isEmpty(sql)) {
                    try {
                        db.execSQL(sql);
                    } catch (Exception e) {
                        MLog.error("update sql = " + sql + " , e:" + e.getMessage());
                    }
                }

            }
        }
    }


    @Override
    public synchronized void close() {
        // Only close if we have a open connection
        if (isDatabaseOpen()) {
            database.close();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        database = super.getReadableDatabase();
        return database;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        database = super.getWritableDatabase();
        return database;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        executeUpgradeScripts(db, oldVersion, newVersion, UpdateDb.upgradeScripts);
    }

    public boolean isDatabaseOpen() {
        final SQLiteDatabase db = database;
        return db != null && db.isOpen();
    }

    long insert(ContentValues values) {
        final SQLiteDatabase database = getWritableDatabase();
        // Gives -1, the same as a failed insert, when no open handle was obtained.
        if (!isDatabaseOpen()) {
            return -1;
        }
        // insertOrThrow passes SQL errors to the caller instead of returning -1.
        return database.insertOrThrow("events", null, values);
    }

    Cursor query(String[] columns, String sortOrder, String limit) {
        final SQLiteDatabase database = getReadableDatabase();
        if (!isDatabaseOpen()) {
            return null;
        }
        // No selection is applied, so each query covers the whole table, shaped only by columns,
        // order and limit.
        return database.query("events", columns, null, null, null, null, sortOrder, limit);
    }

    int delete(String whereClause, String[] whereArgs) {
        final SQLiteDatabase database = getWritableDatabase();
        if (!isDatabaseOpen()) {
            return 0;
        }
        // The delete runs inside a transaction that is ended in the finally block.
        database.beginTransaction();
        try {
            return database.delete("events", whereClause, whereArgs);
        } finally {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
