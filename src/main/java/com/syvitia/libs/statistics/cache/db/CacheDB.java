/*
 * Stores events that have not been reported yet in a SQLite table, each tagged with the app
 * version code read at init. insertEvent serializes a JSON element and writes it, loadLastEvents
 * reads rows back with the newest version first, and deleteEvents removes rows by their ids. Every
 * operation goes through the helper created in init, so init must run first. Database failures are
 * caught inside each method and come back as an empty list, a zero count or a no-op.
 */
package com.syvitia.libs.statistics.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.MLog;
import com.syvitia.libs.base.utils.LibUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 未上报事件的 sqli 缓存
 *
 */
public class CacheDB {
    private final static String TAG = CacheDB.class.getSimpleName();
    private final static String[] PROJECTION = new String[] { "_id", "event", "version" };
    private final static String[] COUNT_PROJECTION = { "count(*)" };
    private DataBaseHelper dbHelper;
    /**
     * Version code stamped on every inserted row; it is read once in init, so all rows written in
     * this process share it.
     */
    private int appVersion;

    public void init(Context context) {
        dbHelper = new DataBaseHelper(context);
        appVersion = LibUtils.getAppVersionCode(context);
    }

    public void deleteEvents(List<EventData> events) {
        if (events != null) {
            int size = events.size();
            if (size > 0) {
                // Events with an empty id are skipped, since only the row id identifies what to
                // delete.
                List<String> ids = new ArrayList<>(size);
                for (EventData event : events) {
                    if (!TextUtils.isEmpty(event.id)) {
                        ids.add(event.id);
                    }
                }
                deleteByIds(ids);
            }
        }
    }

    public int queryTotalCount() {
        try {
            // Counts rows with count(*) over the whole table and reads the single result by that
            // column name; a null or empty cursor, or any exception, gives 0.
            try (Cursor mCursor = dbHelper.query(COUNT_PROJECTION, null, null)) {
                if (mCursor != null) {
                    int total = 0;
                    try {
                        if (mCursor.getCount() > 0) {
                            mCursor.moveToFirst();
                            total = mCursor.getInt(mCursor.getColumnIndex("count(*)"));
                        }
                    } finally {
                        if (mCursor != null) {
                            mCursor.close();
                        }
                    }
                    return total;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "queryTotalCnt: " + e);
        }
        return 0;
    }

    /**
     * Returns false only when serializing throws; an empty string is not stored, and an insert
     * error is ignored, and both of these cases still return true.
     */
    public boolean insertEvent(JsonElement event) {
        final String data;
        try {
            data = event.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                // buildValues stamps the row with the version code captured in init.
                dbHelper.insert(buildValues(data, appVersion));
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    @NonNull
    public List<EventData> loadLastEvents(int count) {
        try {
            // Rows are sorted by version and then by id, both descending, so the latest version's
            // newest events come first. A count of 0 or less sends no LIMIT; a count of 50 sends
            // LIMIT "50".
            try (Cursor cursor = dbHelper.query(PROJECTION, "version DESC, _id DESC", count > 0 ? String.valueOf(count) : null)) {
                if (cursor != null) {
                    try {
                        int totalCount = cursor.getCount();
                        if (BuildCfg.DEBUG) {
                            MLog.debug(TAG, "loadLastEvents: db total count: " + totalCount);
                        }
                        if (totalCount > 0) {
                            List<EventData> events = new ArrayList<>();
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                EventData event = new EventData();
                                event.id = cursor.getString(cursor.getColumnIndex("_id"));
                                event.event = cursor.getString(cursor.getColumnIndex("event"));
                                // Each row keeps its row id, which deleteEvents later needs to
                                // remove it.
                                event.version = cursor.getInt(cursor.getColumnIndex("version"));
                                events.add(event);
                                cursor.moveToNext();
                            }
                            return events;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (BuildCfg.DEBUG) {
                MLog.error("Exception while loading events: ", e.getMessage());
            }
        }
        // A null cursor, an empty table and any failure all end here with an immutable empty list.
        return Collections.emptyList();
    }

    void deleteByIds(List<String> ids) {
        try {
            // Joins the ids with commas into a clause such as "_id IN (3,7,9)" and deletes them in
            // one call.
            final StringBuilder clause = new StringBuilder("_id");
            clause.append(" IN (");
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) {
                    clause.append(",");
                }
                clause.append(ids.get(i));
            }
            clause.append(")");
            dbHelper.delete(clause.toString(), null);
        } catch (Throwable e) {
            if (BuildCfg.DEBUG) {
                MLog.error(TAG, "clearEvents: " + e);
            }
        }
    }

    /**
     * Returns null only for a null event; insertEvent passes only non-empty strings.
     */
    private static ContentValues buildValues(String event, int version) {
        ContentValues values = null;
        if (event != null) {
            values = new ContentValues(2);
            values.put("event", event);
            values.put("version", version);
        }
        return values;
    }
}
