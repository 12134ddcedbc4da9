/*
 * Owns category.db, a SQLite file with one category_details table. Each row carries a category id,
 * its locale, name, child count, parent id and parent name, search and post flags, and an id name.
 * onCreate builds the table, and onUpgrade simply drops and rebuilds it, so any version bump
 * discards every stored category. Both schema steps swallow every Throwable, so a failed statement
 * leaves the database without the table instead of stopping the open. The file can also be deleted
 * wholesale by CachingDataManagerHelper's upgrade, after which this helper recreates it from
 * scratch.
 */
package com.network.manager.data.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.network.manager.networking.config.NetworkConfig;

/**
 * SQLite helper class for caching category information. This SQLite file is saved independently
 * of the primary one the other caches get saved to. Rows are stored per locale.
 *
 */
public final class CategoryDataManagerHelper extends SQLiteOpenHelper {

    /**
     * SQLite takes declared type names as written. INTEGER NULLABLE still gets integer affinity
     * because it contains INT, and NULLABLE adds no constraint.
     */
    private static final String CREATE_CATEGORY = "CREATE TABLE IF NOT EXISTS "
            + CategoryColumns.TABLE_NAME
            + "("
            + "_id INTEGER PRIMARY KEY"
                + ", " + CategoryColumns.CATEGORY_ID + " TEXT"
                + ", " + CategoryColumns.CATEGORY_LOCALE + " TEXT"
                + ", " + CategoryColumns.CATEGORY_NAME + " TEXT"
                + ", " + CategoryColumns.CHILD_COUNT + " INTEGER"
                + ", " + CategoryColumns.PARENT_ID + " INTEGER NULLABLE"
                + ", " + CategoryColumns.PARENT_CATEGORY_NAME + " TEXT"
                + ", " + CategoryColumns.SEARCH_SUPPORTED + " BOOLEAN"
                + ", " + CategoryColumns.POST_SUPPORTED + " BOOLEAN"
                + ", " + CategoryColumns.ID_NAME + " STRING"
                + ")";

    private static final String DELETE_CATEGORY = "DROP TABLE IF EXISTS "
            + CategoryColumns.TABLE_NAME;

    private static final String TAG = CategoryDataManagerHelper.class.getSimpleName();

    /**
     * Read once at class load from NetworkConfig and shared with the locations and search helpers.
     * Raising it makes SQLiteOpenHelper call onUpgrade below.
     */
    private static final int DATABASE_VERSION = NetworkConfig.getInstance().DATABASE_VERSION;

    public CategoryDataManagerHelper(final Context context) {
        super(context, CategoryColumns.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        try {
            // Only runs when SQLiteOpenHelper finds no existing file, or when onUpgrade calls it
            // after dropping the table.
            db.execSQL(CREATE_CATEGORY);
            Log.d(TAG, "Created new table: " + CategoryColumns.TABLE_NAME);
        } catch (Throwable t) {
            // no op
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "onUpgrade");
        // Drop first, then recreate. The create statement uses IF NOT EXISTS, so without the drop
        // an old table with an outdated column set would be kept.
        deleteTable(db);
        onCreate(db);
    }

    private void deleteTable(final SQLiteDatabase db) {
        try {
            db.execSQL(DELETE_CATEGORY);
            Log.d(TAG, "Deleted table: " + CategoryColumns.TABLE_NAME);
        } catch (Throwable t) {
            Log.d("Upgrade", "Failed to drop table: " + CategoryColumns.TABLE_NAME);
        }
    }

    /**
     * Columns for the category table.
     */
    public interface CategoryColumns {

        /**
         * Used by both the create and the drop statements, so renaming it here changes both
         * together.
         */
        String TABLE_NAME = "category_details";

        String CATEGORY_ID = "category_id";

        String CATEGORY_NAME = "category_name";

        String CHILD_COUNT = "child_count";

        String PARENT_ID = "parent_id";

        String PARENT_CATEGORY_NAME = "parent_category_name";

        String SEARCH_SUPPORTED = "search_supported";

        String POST_SUPPORTED = "post_supported";

        String ID_NAME = "id_name";

        String CATEGORY_LOCALE = "locale";

        String DATABASE_NAME = "category.db";
    }
}
