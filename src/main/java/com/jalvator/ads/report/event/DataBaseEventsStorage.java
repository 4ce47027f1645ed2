/*
 * Keeps report events in a single SQLite table of autoincrement ids and text payloads, shared
 * through a per-process singleton. Every public method is synchronized and calls open first, which
 * reuses the writable database or reopens it, so callers need no separate open step.
 */
package com.jalvator.ads.report.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQLite store of report events not yet uploaded, one row per event payload.
 */
public class DataBaseEventsStorage extends SQLiteOpenHelper {
    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PAYLOAD = "payload";

    private static volatile DataBaseEventsStorage instance;

    private SQLiteDatabase db;

    private DataBaseEventsStorage(Context context, String name, int version) {
        // Uses the application context, so the singleton does not keep a reference to an activity
        // passed in by the first caller.
        super(context.getApplicationContext(), name, null, version);
    }

    /**
     * One store per process; the name and version of the first call are kept.
     */
    public static DataBaseEventsStorage getInstance(Context context, String name, int version) {
        if (instance == null) {
            synchronized (DataBaseEventsStorage.class) {
                if (instance == null) {
                    instance = new DataBaseEventsStorage(context, name, version);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so ordering by id gives insertion
        // order, and a deleted row's id never names a new event.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_PAYLOAD + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table, so events not yet uploaded are lost on upgrade.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(database);
    }

    public synchronized void open() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public synchronized long insertEvent(String payload) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_PAYLOAD, payload);
        // SQLiteDatabase.insert returns -1 instead of throwing, for example when a null payload
        // breaks the NOT NULL column.
        return db.insert(TABLE, null, values);
    }

    /**
     * All stored events, oldest first.
     */
    public synchronized Collection<Event> queryEvents() {
        open();
        List<Event> events = new ArrayList<>();
        Cursor cursor = db.query(TABLE, new String[]{COLUMN_ID, COLUMN_PAYLOAD}, null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                // The column indices follow the projection order: 0 is the id and 1 is the
                // payload.
                events.add(new Event(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /**
     * Deletes the rows of the given events; events never stored (row 0) are skipped.
     */
    public synchronized void deleteEvents(Collection<Event> events) {
        open();
        // All deletes run in one transaction. If a delete throws, endTransaction runs without the
        // success mark and rolls every delete back.
        db.beginTransaction();
        try {
            for (Event event : events) {
                if (event.rowId > 0) {
                    db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(event.rowId)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
