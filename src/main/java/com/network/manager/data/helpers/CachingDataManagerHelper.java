/*
 * Manages cache.db, a SQLite file holding one etag_details table with key, value and locale text
 * columns. onCreate builds the table, and onUpgrade drops and rebuilds it. The schema version
 * comes from NetworkConfig's CACHE_DATABASE_VERSION, not from the DATABASE_VERSION used by the
 * category, locations and search helpers. Any upgrade of this file also deletes category.db and
 * locations.db outright, so those helpers rebuild them from empty the next time they open.
 */
package com.network.manager.data.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.network.manager.networking.config.NetworkConfig;

import java.io.File;

/**
 * SQLite helper class for internal caching
 *
 */
public final class CachingDataManagerHelper extends SQLiteOpenHelper {

    /**
     * IF NOT EXISTS lets onCreate run again after the drop in onUpgrade, or on a file whose table
     * survived, without failing.
     */
    public static final String CREATE_CACHE = "CREATE TABLE IF NOT EXISTS etag_details("
            + "_id INTEGER PRIMARY KEY"
            + ", " + CacheColumns.KEY + " TEXT"
            + ", " + CacheColumns.VALUE + " TEXT"
            + ", " + CacheColumns.LOCALE + " TEXT"
            + ")";

    public static final String DELETE_CACHE = "DROP TABLE IF EXISTS etag_details";

    /**
     * Read once when the class loads. Raising this value makes SQLiteOpenHelper call onUpgrade on
     * an existing file, which discards every cached row.
     */
    private static final int DATABASE_VERSION = NetworkConfig.getInstance().CACHE_DATABASE_VERSION;

    public CachingDataManagerHelper(Context context) {
        super(context, CacheColumns.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_CACHE);
        } catch (Throwable t) {
            // no op
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 21) {
            deleteTable(db);
        }
        // Lets clear out all the cache every time when there is an upgrade
        deleteTable(db);
        // Recreate straight after the drop so the upgraded database holds an empty table rather
        // than none.
        onCreate(db);
        /*
         * Delete the locations and category databases as well.
         */
        final File locDbFile = NetworkConfig.getAppContext().getDatabasePath(
                LocationsDataManagerHelper.LocationColumns.DATABASE_NAME);
        // The files are removed rather than opened through their helpers. The next open of each
        // recreates the file and calls that helper's onCreate.
        if (locDbFile.exists()) {
            locDbFile.delete();
        }
        final File catDbFile = NetworkConfig.getAppContext().getDatabasePath(
                CategoryDataManagerHelper.CategoryColumns.DATABASE_NAME);
        if (catDbFile.exists()) {
            catDbFile.delete();
        }
    }

    private void deleteTable(SQLiteDatabase db) {
        try{
            db.execSQL(DELETE_CACHE);
        } catch (Throwable t) {
            // no op
        }
    }

    /**
     * Columns for the ETag details table.
     */
    public interface CacheColumns {

        String TABLE_NAME = "etag_details";

        String KEY = "key";

        String TABLE_NAME_KEY = "table_name";

        String CATEGORY_ID = "category_id";

        String VALUE = "value";

        String LOCALE = "locale";

        String DATABASE_NAME = "cache.db";

    }
}
