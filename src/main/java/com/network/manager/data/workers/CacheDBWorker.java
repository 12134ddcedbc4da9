package com.network.manager.data.workers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.network.manager.data.helpers.CachingDataManagerHelper;
import com.network.manager.networking.config.NetworkConfig;

import java.util.Locale;

/**
 * Every method opens the database itself and closes it in finally. Failures are logged and
 * swallowed, never rethrown, so callers cannot tell a miss from an error.
 */
public class CacheDBWorker {

	private final static String TAG = "CacheDBWorker";
	/**
	 * The placeholders are bound in order, key first and then locale.
	 */
	private static String KEY_WHERE = "key = ? AND locale = ?";
	private static String KEY_WHERE_NO_LOCALE = "key = ?";

	protected SQLiteOpenHelper dbHelper;

	/**
	 * The helper is built from the context stored in NetworkConfig, which must be set before
	 * construction.
	 */
	public CacheDBWorker() {
		dbHelper = new CachingDataManagerHelper(NetworkConfig.getAppContext());
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Retrieves the ETag value stored for a given key and the current device locale
	 * @param key - key of the entry
	 * @return - stored value, or null if none was found
	 */
	public String getValue(String key) {
		String value = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();
			String[] projection = new String[] { "value" };
			// The locale is bound as text, for example "en_US". After the device locale changes,
			// entries stored under the old locale are no longer found here.
			String[] whereArgs = new String[] { key, Locale.getDefault().toString() };
			c = db.query("etag_details", projection, KEY_WHERE, whereArgs, null, null, null);

			if (c != null) {
				// When several rows match, the last one read wins. Null is returned if no row
				// matches or if any exception is logged.
				while (c.moveToNext())
					value = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getValue() failure.", e);
		} finally {
			if (c != null) {
				c.deactivate();
				c.close();
			}
			if (db != null)
				db.close();
		}

		return value;
	}

	/**
	 * Retrieves the ETag value stored for a given key, regardless of locale
	 * @param key - key of the entry
	 * @return - stored value, or null if none was found
	 */
	public String getValueNoLocale(String key) {
		String value = null;
		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = dbHelper.getReadableDatabase();
			String[] projection = new String[] { "value" };
			String[] whereArgs = new String[] { key };
			c = db.query("etag_details", projection, KEY_WHERE_NO_LOCALE, whereArgs, null, null, null);

			if (c != null) {
				// This matches rows of every locale, including those written by insertValue(), and
				// the last row read wins.
				while (c.moveToNext())
					value = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception e) {
			Log.e(TAG, "getValueNoLocale() failure.", e);
		} finally {
			if (c != null) {
				c.deactivate();
				c.close();
			}
			if (db != null)
				db.close();
		}

		return value;
	}

	/**
	 * Updates the ETag value for a given key and the current device locale,
	 * inserting it if no entry exists yet
	 * @param key - key of the entry
	 * @param value - ETag value to store
	 */
	public void updateValue(String key, String value) {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			String[] whereArgs = new String[] { key, Locale.getDefault().toString() };
			ContentValues cv = new ContentValues(1);
			cv.put("value", value);

			db.beginTransaction();
			// The insert fallback runs only after this transaction has ended, and it opens and
			// closes the database through its own call.
			int affectedRows;
			try {
				affectedRows = db.update("etag_details", cv, KEY_WHERE, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// if no entry exists for this key, insert a new value
			if (affectedRows == 0)
				insertValue(key, value);

		} catch (Exception e) {
			Log.e(TAG, "updateValue() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Updates the ETag value for a given key regardless of locale,
	 * inserting it if no entry exists yet
	 * @param key - key of the entry
	 * @param value - ETag value to store
	 */
	public void updateValueNoLocale(String key, String value) {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			String[] whereArgs = new String[] { key };

			ContentValues cv = new ContentValues(1);
			cv.put("value", value);

			db.beginTransaction();
			int affectedRows;
			try {
				affectedRows = db.update("etag_details", cv, KEY_WHERE_NO_LOCALE, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			// if no entry exists for this key, insert a new value
			if (affectedRows == 0)
				insertValueNoLocale(key, value);

		} catch (Exception e) {
			Log.e(TAG, "updateValueNoLocale() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Inserts a new ETag value into the table using the given key
	 * and the current device locale
	 * @param key - key of the entry
	 * @param value - ETag value to store
	 */
	public void insertValue(String key, String value) {
		SQLiteDatabase db = null;
		ContentValues cv = new ContentValues(3);
		cv.put("key", key);
		cv.put("value", value);
		cv.put("locale", Locale.getDefault().toString());

		try {
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			db.insert("etag_details", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e(TAG, "insertValue() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Inserts a new ETag value into the table using the given key, without a locale
	 * @param key - key of the entry
	 * @param value - ETag value to store
	 */
	public void insertValueNoLocale(String key, String value) {
		SQLiteDatabase db = null;
		// No locale is written, so only the locale-free lookups and updates are meant to reach
		// this row.
		ContentValues cv = new ContentValues(2);
		cv.put("key", key);
		cv.put("value", value);

		try {
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			db.insert("etag_details", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e(TAG, "insertValueNoLocale() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * This removes every entry for every locale, outside any transaction.
	 */
	public void clearTable() {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();

			db.delete("etag_details", null, null);
		} catch (Exception e) {
			Log.e(TAG, "clearTable() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Deletes values from the ETag table matching the given key, regardless of locale
	 * @param key - selection arguments holding the key to delete
	 */
	public void deleteValues(String[] key) {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();

			db.beginTransaction();
			// The array is bound to the single placeholder, so it is expected to hold exactly one
			// element, the key.
			db.delete("etag_details", KEY_WHERE_NO_LOCALE, key);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e(TAG, "deleteValues() failure.", e);
		} finally {
			if (db != null)
				db.close();
		}
	}
}
