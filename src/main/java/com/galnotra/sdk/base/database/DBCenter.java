/*
 * Supplies SQLite helpers for two databases keyed by integer id: createComponent builds an account
 * or log helper with its fixed file name and schema version. onDestroy closes each helper held in
 * the inherited mComponentMap and then empties the map.
 */
package com.galnotra.sdk.base.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DBCenter extends ComponentCenter<SQLiteOpenHelper> {

    public static final int ACCOUNT_DB = 0;
    public static final int LOG_DB = 1;

    private static final Map<Integer, Integer> DB_VERSION_MAP;
    private static final Map<Integer, String> DB_NAME_MAP;

    static {
        DB_VERSION_MAP = new HashMap<Integer, Integer>();
        DB_VERSION_MAP.put(ACCOUNT_DB, 2);
        DB_VERSION_MAP.put(LOG_DB, 2);

        DB_NAME_MAP = new HashMap<Integer, String>();
        DB_NAME_MAP.put(ACCOUNT_DB, "lilith_sdk_db");
        DB_NAME_MAP.put(LOG_DB, "lilith_sdk_log_db");
    }


    /**
     * Looks up version and name before switching on id; an id without a version entry unboxes null
     * and throws NullPointerException, so the default branch only returns null for ids present in
     * both maps.
     */
    @Override
    protected SQLiteOpenHelper createComponent(int id) {
        SQLiteOpenHelper helper = null;

        int version = DB_VERSION_MAP.get(id);
        String name = DB_NAME_MAP.get(id);

        switch (id) {
            case ACCOUNT_DB: {

                helper = new AccountSQLiteHelper(SDKRuntime.getInstance().getApplicationContext(), name, null, version);
                break;
            }
            case LOG_DB: {
                helper = new LogSQLiteHelper(SDKRuntime.getInstance().getApplicationContext(), name, null, version);
                break;
            }
            default:
                break;
        }

        return helper;
    }


    @Override
    public void onDestroy() {

        Set<Integer> sets = mComponentMap.keySet();

        if (sets != null) {
            for (int key : sets) {
                SQLiteOpenHelper helper = mComponentMap.get(key);
                if (helper != null) {
                    helper.close();
                }
            }
        }

        mComponentMap.clear();
    }

}
