/*
 * Keeps log, crash and report entries in one SQLite table, each row holding an integer type, a
 * timestamp and text. The three typed insert methods all go through one private insert, which
 * refuses empty text and refuses a row whose type and text match the newest stored row within an
 * hour. Readers fetch rows by type, or logs and crashes together, re-parse each text as a JSON
 * object and add the timestamp to it as a "ts" field before wrapping it in a LogItem. The ids in
 * those items are what deleteByIds takes back. Any schema version change drops the table and every
 * stored row.
 */
package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.LogItem;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LogSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "LogSQLiteHelper";

    private static final String SEQ_TYPE_ASC = "ASC";
    private static final String SEQ_TYPE_DESC = "DESC";

    /**
     * One hour in milliseconds. insert skips a row whose timestamp is within this distance, either
     * way, of the newest row with the same type and text.
     */
    private static final long MIN_REPORT_GAP = 60 * 60 * 1000; //上报最小间隔

    public LogSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static final String TABLE_LOG = "log";
    private static final String COLUMN_LOG_ID = "id";
    private static final String COLUMN_LOG_TYPE = "type";
    private static final String COLUMN_LOG_TIMESTAMP = "timestamp";
    private static final String COLUMN_LOG_TEXT = "text";

    /**
     * onCreate fills the placeholders with the table name and then the four column names in order.
     * AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
     */
    private static final String SQL_CREATE_LOG_TABLE =
            "CREATE TABLE IF NOT EXISTS %s(" +
                    "%s INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "%s INTEGER," +
                    "%s INTEGER," +
                    "%s TEXT)";

    private static final String SQL_QUERY_COUNT = "SELECT COUNT(*) FROM %s";

    private static final String SQL_QUERY_COUNT_BY_TYPE = "SELECT COUNT(*) FROM %s WHERE %s = ?"; //%表名 %type值

    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";

    /**
     * Only the type value is bound as a parameter; the sort direction and the row limit are
     * formatted straight into the SQL text.
     */
    private static final String SQL_QUERY_LOG_BY_TYPE = "SELECT %s,%s,%s FROM %s WHERE %s = ? ORDER BY %s %s LIMIT %s"; //%字段id %时间戳 %日志内容 %表名 %type %时间戳 %序列(ASC/DESC) %记录数

    private static final String SQL_QUERY_LOG = "SELECT %s,%s,%s,%s FROM %s WHERE %s = ? OR %s = ? ORDER BY %s DESC LIMIT %s"; //%字段id %type %时间戳 %日志内容 %表名 %type %type %时间戳 日志数

    /**
     * Binds type and text, so the duplicate check matches only rows whose text is exactly equal.
     * The descending timestamp order with LIMIT 1 returns just the newest such row.
     */
    private static final String SQL_QUERY_LAST_REPORT = "SELECT %s FROM %s WHERE %s = ? and %s = ? ORDER BY %s DESC LIMIT %s"; //%timestamp %表名 %type %text %timestamp %1

    private static final String SQL_DELETE = "%s = ?";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(SQL_CREATE_LOG_TABLE, TABLE_LOG,
                COLUMN_LOG_ID,
                COLUMN_LOG_TYPE,
                COLUMN_LOG_TIMESTAMP,
                COLUMN_LOG_TEXT));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table on a version change, so every stored row is lost and onCreate rebuilds
        // an empty table.
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same as onUpgrade: a lower version also discards all rows instead of failing the open.
        db.execSQL(String.format(SQL_DROP_TABLE, TABLE_LOG));
        onCreate(db);
    }

    /**
     * All three public inserts pass checkDuplicate as true, so each is held to the one-hour
     * duplicate rule.
     */
    public boolean insertLog(long ts, String log) {
        return insert(ts, log, Constants.LogConstants.LOG_TYPE_LOG, true);
    }

    public boolean insertCrash(long ts, String text) {
        return insert(ts, text, Constants.LogConstants.LOG_TYPE_CRASH, true);
    }

    public boolean insertReport(long ts, String text) {
        return insert(ts, text, Constants.LogConstants.LOG_TYPE_REPORT, true);
    }

    //type: log:0 crash:1 report:2
    private boolean insert(long ts, String text, int type, boolean checkDuplicate) {
        // Null or empty text is rejected before the database is touched, and the method returns
        // false.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        long lastReportTime = 0;
        if (checkDuplicate) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format(SQL_QUERY_LAST_REPORT,
                    COLUMN_LOG_TIMESTAMP, TABLE_LOG,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TEXT,
                    COLUMN_LOG_TIMESTAMP, "1"), new String[] {
                    type + "",
                    text });

            // With no matching row the loop never runs and lastReportTime stays 0, so any ts at
            // least an hour past the epoch passes the check.
            while (cursor.moveToNext()) {
                lastReportTime = cursor.getLong(0);
            }
            cursor.close();
            // Example: a crash with the same text stored at 10:00 blocks one at 10:30, where the
            // gap of 30 minutes is below the limit. It does not block one at 11:00, because a gap
            // of exactly one hour is not below MIN_REPORT_GAP. Because of Math.abs, an earlier ts
            // within the hour is blocked too.
            if (Math.abs(ts - lastReportTime) < MIN_REPORT_GAP) { //小于间隔，不记录
                return false;
            }
        }

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LOG_TYPE, type);
        cv.put(COLUMN_LOG_TIMESTAMP, ts);
        cv.put(COLUMN_LOG_TEXT, text);
        // SQLiteDatabase.insert returns -1 on failure, so false here means the write failed. The
        // earlier false returns mean the row was filtered out.
        return db.insert(TABLE_LOG, null, cv) != -1;
    }

    public long queryCount() {
        long count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(SQL_QUERY_COUNT, TABLE_LOG), null);
        // COUNT(*) yields a single row, so the loop reads it once; count stays 0 only if the
        // cursor comes back empty.
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    //type: log:0 crash:1 report:2
    public long queryCountByType(int type) {
        long count = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format(SQL_QUERY_COUNT_BY_TYPE, TABLE_LOG,
                COLUMN_LOG_TYPE), new String[] {
                type + "" });
        while (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    public List<LogItem> queryLogsOrCrashes(int limit) {
        List<LogItem> logItemList = new ArrayList<LogItem>();
        // A limit of zero or less returns an empty list without querying.
        if (limit > 0) {
            SQLiteDatabase db = getReadableDatabase();
            // Binds the type values 0 and 1, which the type comment above names log and crash.
            // Rows of both kinds come back newest first.
            Cursor cursor = db.rawQuery(String.format(SQL_QUERY_LOG,
                    COLUMN_LOG_ID,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    COLUMN_LOG_TEXT,
                    TABLE_LOG,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    limit + ""), new String[] {
                    "0",
                    "1"
            });

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int type = cursor.getInt(1);
                long ts = cursor.getLong(2);
                String text = cursor.getString(3);
                // A text that is not a JSON object causes the row to be skipped with a warning.
                // The list can then be shorter than limit, and the skipped row's id never reaches
                // a caller for deletion.
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // The stored timestamp is added as a string under "ts" and overwrites any "ts"
                    // key already in the text.
                    jsonObject.put("ts", ts + "");
                    LogItem logItem =
                            new LogItem(id, type, ts, jsonObject.toString());
                    logItemList.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }

            }
            cursor.close();
        }

        return logItemList;
    }

    /**
     * Logs, crashes and reports come back oldest first; only queryReportsDesc returns the newest
     * reports first.
     */
    public List<LogItem> queryLogs(int limit) {
        return queryByType(Constants.LogConstants.LOG_TYPE_LOG, limit, SEQ_TYPE_ASC);
    }

    public List<LogItem> queryCrashes(int limit) {
        return queryByType(Constants.LogConstants.LOG_TYPE_CRASH, limit, SEQ_TYPE_ASC);
    }

    public List<LogItem> queryReports(int limit) {
        return queryByType(Constants.LogConstants.LOG_TYPE_REPORT, limit, SEQ_TYPE_ASC);
    }

    public List<LogItem> queryReportsDesc(int limit) {
        return queryByType(Constants.LogConstants.LOG_TYPE_REPORT, limit, SEQ_TYPE_DESC);
    }

    private List<LogItem> queryByType(int type, int limit, String seq) {
        List<LogItem> logItemList = new ArrayList<LogItem>();
        if (limit > 0) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(String.format(SQL_QUERY_LOG_BY_TYPE,
                    COLUMN_LOG_ID,
                    COLUMN_LOG_TIMESTAMP,
                    COLUMN_LOG_TEXT,
                    TABLE_LOG,
                    COLUMN_LOG_TYPE,
                    COLUMN_LOG_TIMESTAMP,
                    seq,
                    limit + ""), new String[] {
                    type + ""
            });

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long ts = cursor.getLong(1);
                String text = cursor.getString(2);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    jsonObject.put("ts", ts + "");
                    LogItem logItem =
                            new LogItem(id, type, ts, jsonObject.toString());
                    logItemList.add(logItem);
                } catch (JSONException e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            cursor.close();
        }
        return logItemList;
    }

    public boolean deleteByIds(Set<Long> idSet) {
        boolean success = false;
        if (idSet != null && !idSet.isEmpty()) {
            // All deletes run in one transaction. If any delete throws, endTransaction rolls back
            // the deletes before it and false is returned. A null or empty set returns false with
            // no database access, and ids with no row still count as success.
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            try {
                for (long id: idSet) {
                    db.delete(TABLE_LOG, String.format(SQL_DELETE, COLUMN_LOG_ID), new String[] {
                            id + ""
                    });
                }
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            } finally {
                db.endTransaction();
            }
        }
        return success;
    }

}
