/*
 * Stores signed-in accounts in one SQLite database with three tables: account rows keyed by app
 * uid, third-party credentials keyed by uid plus login and auth type, and per-user key/value
 * extras keyed by uid and key. Insert methods can trim the account table to the most recently
 * modified rows and then drop third-party and extra rows whose uid no longer has an account. Query
 * methods rebuild User, ThirdPartyInfo and map objects from cursors, and the list queries return
 * newest accounts first by modify time. Schema changes are handled by dropping tables and
 * recreating them through onCreate.
 */
package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "AccountSQLiteHelper";

	/**
	 * Placeholders are filled in onCreate in declared column order: uid is the integer primary
	 * key, so each uid has at most one account row, and modify_time holds System.currentTimeMillis
	 * of the last write.
	 */
	private static final String SQL_CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY,%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s INTEGER)";
	private static final String TABLE_ACCOUNT = "account_info";
	private static final String COLUMN_ACCOUNT_UID = "app_uid";
	private static final String COLUMN_ACCOUNT_SHOW_NAME = "show_name";
	private static final String COLUMN_ACCOUNT_TOKEN = "app_token";
	private static final String COLUMN_ACCOUNT_LOGIN_TYPE = "login_type";
	private static final String COLUMN_ACCOUNT_AUTH_TYPE = "auth_type";
	private static final String COLUMN_ACCOUNT_PLATFORM_ID = "platform_id";
	private static final String COLUMN_ACCOUNT_PLATFORM_TOKEN = "platform_token";
	private static final String COLUMN_ACCOUNT_MODIFY_TIMESTAMP = "modify_time";

	/**
	 * The composite key (uid, login type, auth type) allows one credential per login method per
	 * user, so a second insert for the same triple is replaced or ignored depending on the
	 * conflict algorithm.
	 */
	private static final String SQL_CREATE_THIRD_PARTY_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s,%s))";
	private static final String TABLE_THIRD_PARTY = "third_party";
	private static final String COLUMN_THIRD_PARTY_UID = "app_uid";
	private static final String COLUMN_THIRD_PARTY_LOGIN_TYPE = "login_type";
	private static final String COLUMN_THIRD_PARTY_AUTH_TYPE = "auth_type";
	private static final String COLUMN_THIRD_PARTY_OPEN_ID = "open_id";
	private static final String COLUMN_THIRD_PARTY_ACCESS_TOKEN = "access_token";

	/**
	 * Keyed by (uid, key), so each user holds at most one value per extra key.
	 */
	private static final String SQL_CREATE_USER_EXTRA_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s))";
	private static final String TABLE_USER_EXTRA = "user_extra";
	private static final String COLUMN_USER_EXTRA_UID = "app_uid";
	private static final String COLUMN_USER_EXTRA_KEY = "key";
	private static final String COLUMN_USER_EXTRA_VALUE = "value";

	private static final String SQL_UPDATE_ACCOUNT = "%s = ?";

	private static final String SQL_DELETE = "%s = ?";

	/**
	 * Keeps rows whose modify_time is among the newest LIMIT timestamps; because the subquery
	 * returns timestamps rather than uids, a row sharing a kept timestamp also stays.
	 */
	private static final String SQL_DELETE_ACCOUNT_CLEAR_OLD = "DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s ORDER BY %s DESC LIMIT %s)";
	/**
	 * Removes child rows whose uid has no remaining account row.
	 */
	private static final String SQL_DELETE_OTHER_CLEAR_OLD = "DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s)";

	private static final String SQL_QUERY_ACCOUNT = "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";
	private static final String SQL_QUERY_ACCOUNT_ALL = "SELECT %s,%s,%s,%s,%s FROM %s ORDER BY %s DESC LIMIT %s";
	private static final String SQL_QUERY_ACCOUNT_BY_TYPE = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT %s";
	private static final String SQL_QUERY_ACCOUNT_DETAIL = "SELECT DISTINCT %s,%s,%s,%s,%s,%s FROM %s WHERE %s = ?" ;
	private static final String SQL_QUERY_ACCOUNT_COUNT = "SELECT COUNT(*) FROM %s";
	private static final String SQL_QUERY_USER_EXTRA = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ?";
	private static final String SQL_QUERY_THIRD_PARTY = "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";
	private static final String SQL_QUERY_THIRD_PARTY_BY_TYPE = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ? AND %s = ? AND %s = ?";

	private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";

	/**
	 * Used both when trimming the account table and as the upper bound on list queries.
	 */
	private static final int MAX_ACCOUNT_SIZE = 6;

	public AccountSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String
				.format(SQL_CREATE_ACCOUNT_TABLE, TABLE_ACCOUNT, COLUMN_ACCOUNT_UID, COLUMN_ACCOUNT_SHOW_NAME,
						COLUMN_ACCOUNT_TOKEN, COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE,
						COLUMN_ACCOUNT_PLATFORM_ID, COLUMN_ACCOUNT_PLATFORM_TOKEN, COLUMN_ACCOUNT_MODIFY_TIMESTAMP));
		db.execSQL(String.format(SQL_CREATE_THIRD_PARTY_TABLE, TABLE_THIRD_PARTY, COLUMN_THIRD_PARTY_UID,
				COLUMN_THIRD_PARTY_LOGIN_TYPE, COLUMN_THIRD_PARTY_AUTH_TYPE, COLUMN_THIRD_PARTY_OPEN_ID,
				COLUMN_THIRD_PARTY_ACCESS_TOKEN, COLUMN_THIRD_PARTY_UID, COLUMN_THIRD_PARTY_LOGIN_TYPE,
				COLUMN_THIRD_PARTY_AUTH_TYPE));
		db.execSQL(String.format(SQL_CREATE_USER_EXTRA_TABLE, TABLE_USER_EXTRA, COLUMN_USER_EXTRA_UID,
				COLUMN_USER_EXTRA_KEY, COLUMN_USER_EXTRA_VALUE, COLUMN_USER_EXTRA_UID, COLUMN_USER_EXTRA_KEY));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// the account table survives the upgrade from version 1 to 2
		if (!(oldVersion == 1 && newVersion == 2)) {
			db.execSQL(String.format(SQL_DROP_TABLE, TABLE_ACCOUNT));
		}

		// The third_party and user_extra tables are dropped on every upgrade; onCreate then
		// recreates them, and its IF NOT EXISTS leaves a preserved account table with its data
		// untouched.
		db.execSQL(String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY));
		db.execSQL(String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA));

		onCreate(db);
	}

	/**
	 * Any downgrade discards all three tables and their data before recreating an empty schema.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format(SQL_DROP_TABLE, TABLE_ACCOUNT));
		db.execSQL(String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY));
		db.execSQL(String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA));

		onCreate(db);
	}

	/**
	 * Overwrites on conflict and trims old accounts afterwards.
	 */
	public boolean insertAccount(User user) {
		return insertAccount(user, true, true);
	}

	/**
	 * Chooses between insert and update by first looking the uid up: a new uid is inserted inside
	 * a transaction, while an existing one is updated in place, which also refreshes modify_time
	 * and so moves that account to the front of the newest-first lists. The update branch does not
	 * use overWrite or clearOldAccounts.
	 */
	public boolean insertAccount(User user, boolean overWrite, boolean clearOldAccounts) {
		if (user == null) {
			return false;
		}

		boolean result = false;

		ContentValues values = new ContentValues();
		values.put(COLUMN_ACCOUNT_UID, user.getAppUid());
		values.put(COLUMN_ACCOUNT_SHOW_NAME, user.getName());
		values.put(COLUMN_ACCOUNT_TOKEN, user.getAppToken());
		// A missing login type is stored as -1 in both type columns.
		values.put(COLUMN_ACCOUNT_LOGIN_TYPE, user.getLoginType() == null ? -1 : user.getLoginType().getLoginType());
		values.put(COLUMN_ACCOUNT_AUTH_TYPE, user.getLoginType() == null ? -1 : user.getLoginType().getAuthType());
		values.put(COLUMN_ACCOUNT_MODIFY_TIMESTAMP, System.currentTimeMillis());

		User check = queryAccountByAppUID(user.getAppUid());

		if (check == null) {
			final SQLiteDatabase db = getWritableDatabase();
			int conflictAlgorithm = (overWrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
			long rowID = -1;
			db.beginTransaction();
			try {
				rowID = db.insertWithOnConflict(TABLE_ACCOUNT, null, values, conflictAlgorithm);
				if (clearOldAccounts) {
					// Runs inside the same transaction, so a failed trim rolls back the insert
					// too, and the result is then false.
					executeClear(db);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				LogUtils.w(TAG, "warning:", e);
				// Reset so that a rolled-back insert is reported as false even if
				// insertWithOnConflict had already returned a row id.
				rowID = -1;
			} finally {
				db.endTransaction();
			}

			result = (rowID != -1);
		} else {
			final SQLiteDatabase db = getWritableDatabase();
			// Only the columns put above change, so platform_id and platform_token keep their
			// stored values.
			int updateNum = db.update(TABLE_ACCOUNT, values, String.format(SQL_UPDATE_ACCOUNT, COLUMN_ACCOUNT_UID),
					new String[]{user.getAppUid() + ""});
			result = (updateNum > 0);
		}

		return result;

	}

	/**
	 * Overwrites on conflict and trims old accounts afterwards.
	 */
	public boolean insertAccount(UserDetail user) {
		return insertAccount(user, true, true);
	}

	/**
	 * Unlike the User overload, no lookup is done: the row is written through
	 * insertWithOnConflict, so with overWrite a REPLACE rewrites the whole row including platform
	 * ID and token, and without it an existing uid is left as stored.
	 */
	public boolean insertAccount(UserDetail user, boolean overWrite, boolean clearOldAccounts) {
		if (user == null || user.getUser() == null) {
			return false;
		}

		boolean result = false;

		User u = user.getUser();
		int conflictAlgorithm = (overWrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);

		final SQLiteDatabase db = getWritableDatabase();
		long rowID = -1;

		ContentValues values = new ContentValues();
		values.put(COLUMN_ACCOUNT_UID, u.getAppUid());
		values.put(COLUMN_ACCOUNT_SHOW_NAME, u.getName());
		values.put(COLUMN_ACCOUNT_TOKEN, u.getAppToken());
		values.put(COLUMN_ACCOUNT_LOGIN_TYPE, u.getLoginType() == null ? -1 : u.getLoginType().getLoginType());
		values.put(COLUMN_ACCOUNT_AUTH_TYPE, u.getLoginType() == null ? -1 : u.getLoginType().getAuthType());
		values.put(COLUMN_ACCOUNT_PLATFORM_ID, user.getPlatformID());
		values.put(COLUMN_ACCOUNT_PLATFORM_TOKEN, user.getPlatformToken());
		values.put(COLUMN_ACCOUNT_MODIFY_TIMESTAMP, System.currentTimeMillis());

		db.beginTransaction();
		try {
			rowID = db.insertWithOnConflict(TABLE_ACCOUNT, null, values, conflictAlgorithm);
			if (clearOldAccounts) {
				executeClear(db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.w(TAG, "warning:", e);
		} finally {
			db.endTransaction();
		}

		result = (rowID != -1);

		return result;
	}

	/**
	 * Order matters: accounts are trimmed first so the two follow-up deletes see only surviving
	 * uids. Example: with eight accounts written at times 1 to 8, the subquery keeps times 3 to 8,
	 * the two oldest accounts are deleted, and then their third_party and user_extra rows go too.
	 * Both callers run this inside their insert transaction.
	 */
	private void executeClear(SQLiteDatabase db) {
		if (db != null) {
			db.execSQL(String.format(SQL_DELETE_ACCOUNT_CLEAR_OLD, TABLE_ACCOUNT, COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
					COLUMN_ACCOUNT_MODIFY_TIMESTAMP, TABLE_ACCOUNT, COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
					MAX_ACCOUNT_SIZE + ""));
			db.execSQL(String.format(SQL_DELETE_OTHER_CLEAR_OLD, TABLE_THIRD_PARTY, COLUMN_THIRD_PARTY_UID,
					COLUMN_ACCOUNT_UID, TABLE_ACCOUNT));
			db.execSQL(String.format(SQL_DELETE_OTHER_CLEAR_OLD, TABLE_USER_EXTRA, COLUMN_USER_EXTRA_UID,
					COLUMN_ACCOUNT_UID, TABLE_ACCOUNT));
		}

	}

	/**
	 * Rejects an empty openID or accessToken and a null login type without touching the database;
	 * otherwise writes one row without a transaction and returns whether insertWithOnConflict gave
	 * a row id.
	 */
	public boolean insertThirdPartyInfo(long uid, LoginType loginType, String openID, String accessToken, boolean overWrite) {

		if (TextUtils.isEmpty(openID) || TextUtils.isEmpty(accessToken) || loginType == null) {
			return false;
		}

		int conflictAlgorithm = (overWrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);

		boolean result = false;
		final SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_THIRD_PARTY_UID, uid);
		values.put(COLUMN_THIRD_PARTY_LOGIN_TYPE, loginType.getLoginType());
		values.put(COLUMN_THIRD_PARTY_AUTH_TYPE, loginType.getAuthType());
		values.put(COLUMN_THIRD_PARTY_OPEN_ID, openID);
		values.put(COLUMN_THIRD_PARTY_ACCESS_TOKEN, accessToken);
		long rowID = db.insertWithOnConflict(TABLE_THIRD_PARTY, null, values, conflictAlgorithm);
		result = (rowID != -1);
		return result;
	}

	public boolean insertThirdPartyInfo(ThirdPartyInfo info, boolean overWrite) {
		if (info == null) {
			return false;
		}
		return insertThirdPartyInfo(info.getUid(), info.getLoginType(), info.getOpenID(), info.getAccessToken(), overWrite);
	}

	/**
	 * Writes every entry in one transaction; the result stays true only while each insert returns
	 * a row id, so a single -1 makes the call return false while the other rows are still
	 * committed. An exception logs and rolls back all entries, and the result then reflects only
	 * the inserts made before it. A null or empty map returns false.
	 */
	public boolean insertUserExtra(long uid, Map<String, String> extra, boolean overWrite) {
		if (extra == null || extra.isEmpty()) {
			return false;
		}

		int conflictAlgorithm = (overWrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);

		boolean result = true;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String key : extra.keySet()) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_USER_EXTRA_UID, uid);
				values.put(COLUMN_USER_EXTRA_KEY, key);
				values.put(COLUMN_USER_EXTRA_VALUE, extra.get(key));
				long rowID = db.insertWithOnConflict(TABLE_USER_EXTRA, null, values, conflictAlgorithm);
				if (result && rowID != -1) {
					result = true;
				} else {
					result = false;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.w(TAG, "warning:", e);
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * A null user returns false without touching the database.
	 */
	public boolean insertUserExtra(User user, Map<String, String> extra, boolean overWrite) {
		if (user == null) {
			return false;
		}
		return insertUserExtra(user.getAppUid(), extra, overWrite);
	}

	public boolean insertRegion(long uid, int region, boolean overWrite) {
		return false;
	}

	public boolean insertRegion(User user, int region, boolean overWrite) {
		return user == null ? false : insertRegion(user.getAppUid(), region, overWrite);
	}

	/**
	 * Column indexes follow the SELECT order: 0 show name, 1 token, 2 login type, 3 auth type.
	 * Returns null when no row matches; because uid is the primary key, at most one row can match.
	 */
	public User queryAccountByAppUID(long uid) {
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(String.format(SQL_QUERY_ACCOUNT, COLUMN_ACCOUNT_SHOW_NAME, COLUMN_ACCOUNT_TOKEN,
				COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE, TABLE_ACCOUNT, COLUMN_ACCOUNT_UID), new String[]{
				uid + ""});

		User user = null;
		if (cursor.moveToNext()) {
			user = new User(uid, cursor.getString(1), LoginType.parseValue(cursor.getInt(2), cursor.getInt(3)));
			user.setName(cursor.getString(0));
		}

		cursor.close();

		return user;
	}

	public List<User> queryAccounts() {
		return queryAccounts(MAX_ACCOUNT_SIZE);
	}

	/**
	 * Clamps maxCount into 1 to MAX_ACCOUNT_SIZE, for example 10 becomes 6, and returns an empty
	 * list for zero or negative values without opening the database. Rows come newest modify_time
	 * first, so index 0 is the account last written or updated.
	 */
	public List<User> queryAccounts(int maxCount) {
		List<User> list = new ArrayList<User>();
		if (maxCount <= 0) {
			return list;
		}

		if (maxCount > MAX_ACCOUNT_SIZE) {
			maxCount = MAX_ACCOUNT_SIZE;
		}

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				String.format(SQL_QUERY_ACCOUNT_ALL, COLUMN_ACCOUNT_UID, COLUMN_ACCOUNT_SHOW_NAME,
						COLUMN_ACCOUNT_TOKEN, COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE, TABLE_ACCOUNT,
						COLUMN_ACCOUNT_MODIFY_TIMESTAMP, maxCount + ""), null);

		while (cursor.moveToNext()) {
			// Indexes are shifted by one from queryAccountByAppUID because uid is selected first
			// here.
			User user = new User(cursor.getLong(0), cursor.getString(2), LoginType.parseValue(cursor.getInt(3),
					cursor.getInt(4)));
			user.setName(cursor.getString(1));
			list.add(user);
		}

		cursor.close();

		return list;
	}

	/**
	 * Requests a single row, so the element returned is the most recently modified account of that
	 * type; null when none matches.
	 */
	public User queryFirstAccountByLoginType(LoginType loginType) {
		List<User> list = queryAccountsByLoginType(loginType, 1);

		if (list == null || list.isEmpty()) {
			return null;
		}

		return list.get(0);
	}

	public List<User> queryAccountsByLoginType(LoginType loginType) {
		return queryAccountsByLoginType(loginType, MAX_ACCOUNT_SIZE);
	}

	/**
	 * A null loginType or TYPE_NONE yields an empty list; otherwise rows must match both the login
	 * and auth type columns, and maxCount is clamped as in queryAccounts.
	 */
	public List<User> queryAccountsByLoginType(LoginType loginType, int maxCount) {
		List<User> list = new ArrayList<User>();
		if (loginType == null || loginType == LoginType.TYPE_NONE || maxCount <= 0) {
			return list;
		}

		if (maxCount > MAX_ACCOUNT_SIZE) {
			maxCount = MAX_ACCOUNT_SIZE;
		}

		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				String.format(SQL_QUERY_ACCOUNT_BY_TYPE, COLUMN_ACCOUNT_UID, COLUMN_ACCOUNT_SHOW_NAME,
						COLUMN_ACCOUNT_TOKEN, COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE, TABLE_ACCOUNT,
						COLUMN_ACCOUNT_LOGIN_TYPE, COLUMN_ACCOUNT_AUTH_TYPE, COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
						maxCount + ""), new String[]{loginType.getLoginType() + "", loginType.getAuthType() + ""});
		while (cursor.moveToNext()) {
			User user = new User(cursor.getLong(0), cursor.getString(2), LoginType.parseValue(cursor.getInt(3),
					cursor.getInt(4)));
			user.setName(cursor.getString(1));
			list.add(user);
		}
		cursor.close();
		return list;
	}

	/**
	 * Only open ID and access token are read back; the returned ThirdPartyInfo reuses the passed
	 * uid and loginType. The composite key permits at most one matching row.
	 */
	public ThirdPartyInfo queryThirdPartyInfo(long uid, LoginType loginType) {
		if (loginType == null) {
			return null;
		}

		final SQLiteDatabase db = getReadableDatabase();
		ThirdPartyInfo info = null;
		Cursor cursor = db.rawQuery(
				String.format(SQL_QUERY_THIRD_PARTY_BY_TYPE, COLUMN_THIRD_PARTY_OPEN_ID,
						COLUMN_THIRD_PARTY_ACCESS_TOKEN, TABLE_THIRD_PARTY, COLUMN_THIRD_PARTY_UID,
						COLUMN_THIRD_PARTY_LOGIN_TYPE, COLUMN_THIRD_PARTY_AUTH_TYPE), new String[]{uid + "",
						loginType.getLoginType() + "", loginType.getAuthType() + ""});
		if (cursor.moveToNext()) {
			info = new ThirdPartyInfo(uid, loginType, cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return info;
	}

	public ThirdPartyInfo queryThirdPartyInfo(User user, LoginType loginType) {
		if (user == null) {
			return null;
		}
		return queryThirdPartyInfo(user.getAppUid(), loginType);
	}

	/**
	 * Returns an empty map, not null, when the uid has no extras.
	 */
	public Map<String, String> queryUserExtra(long uid) {
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(String.format(SQL_QUERY_USER_EXTRA, COLUMN_USER_EXTRA_KEY,
				COLUMN_USER_EXTRA_VALUE, TABLE_USER_EXTRA, COLUMN_USER_EXTRA_UID), new String[]{uid + ""});

		Map<String, String> map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();

		return map;
	}


	/**
	 * Unlike the uid overload, a null user yields null rather than an empty map.
	 */
	public Map<String, String> queryUserExtra(User user) {
		if (user == null) {
			return null;
		}
		return queryUserExtra(user.getAppUid());
	}

	public int queryRegion(long uid) {
		return 0;
	}

	/**
	 * Deletes the account row and its third-party rows in one transaction; the result depends only
	 * on the account delete count, so a uid that has only third-party rows returns false.
	 */
	public boolean deleteAccountByAppUID(long uid) {
		boolean result = false;

		SQLiteDatabase db = getWritableDatabase();

		int deletedAccounts = 0;

		db.beginTransaction();
		try {
			deletedAccounts = db.delete(TABLE_ACCOUNT, String.format(SQL_DELETE, COLUMN_ACCOUNT_UID), new String[]{uid + ""});

			db.delete(TABLE_THIRD_PARTY, String.format(SQL_DELETE, COLUMN_THIRD_PARTY_UID),
					new String[]{uid + ""});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.w(TAG, "warning:", e);
		} finally {
			db.endTransaction();
		}

		result = (deletedAccounts != 0);
		return result;
	}

	/**
	 * A null user returns false without touching the database.
	 */
	public boolean deleteAccountByUser(User user) {
		return user == null ? false : deleteAccountByAppUID(user.getAppUid());
	}

}
