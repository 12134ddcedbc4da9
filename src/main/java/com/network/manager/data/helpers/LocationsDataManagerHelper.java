package com.network.manager.data.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.network.manager.networking.config.NetworkConfig;

/**
 * SQLite helper class for caching location information. This SQLite file is saved independently
 * of the primary one the other caches get saved to. Rows are stored per locale.
 *
 */
public final class LocationsDataManagerHelper extends SQLiteOpenHelper {

    // If any changes are made to location data manager helper,
    // also delete the locations db in CachingDataManagerHelper onUpgrade.

    private static final String CREATE_LOCATIONS = "CREATE TABLE IF NOT EXISTS "
            + LocationColumns.TABLE_NAME
                + "(_id INTEGER PRIMARY KEY,"
                + LocationColumns.LOCATION_ID + " TEXT, "
                + LocationColumns.LOCATION_NAME + " TEXT, "
                + LocationColumns.ID_NAME + " TEXT, "
                + LocationColumns.CHILD_COUNT + " INTEGER, "
                + LocationColumns.LATITUDE  + " TEXT, "
                + LocationColumns.LONGITUDE + " TEXT, "
                + LocationColumns.LOCALE + " TEXT)";

    /**
     * This table holds parent/child pairs, stored per locale. It has no primary key or unique
     * constraint, so nothing here rejects a repeated pair.
     */
    private static final String CREATE_MAPPING = "CREATE TABLE IF NOT EXISTS "
            + LocationColumns.MAPPING_TABLE_NAME
                + "(" + LocationColumns.PARENT + " TEXT, "
                + LocationColumns.CHILD + " TEXT, "
                + LocationColumns.LOCALE + " TEXT)";

    /**
     * The parent and child columns are indexed separately, so lookups by either side can use an
     * index.
     */
    private static final String CREATE_MAPPING_IDX_PARENT = "CREATE INDEX IF NOT EXISTS "
            + LocationColumns.MAPPING_PARENT_IDX + " ON "
            + LocationColumns.MAPPING_TABLE_NAME + "(" + LocationColumns.PARENT + ")";

    private static final String CREATE_MAPPING_IDX_CHILD = "CREATE INDEX IF NOT EXISTS "
            + LocationColumns.MAPPING_CHILD_IDX + " ON "
            + LocationColumns.MAPPING_TABLE_NAME + "(" + LocationColumns.CHILD + ")";

    /**
     * Dropping a table in SQLite also drops its indexes, so onCreate must recreate both indexes
     * after an upgrade.
     */
    private static final String DELETE_LOCATIONS = "DROP TABLE IF EXISTS "
            + LocationColumns.TABLE_NAME;

    private static final String DELETE_MAPPING = "DROP TABLE IF EXISTS "
            + LocationColumns.MAPPING_TABLE_NAME;

    private static final String TAG = LocationsDataManagerHelper.class.getSimpleName();

    /**
     * Shared with the category and search helpers. Any schema change here also needs locations.db
     * deleted in CachingDataManagerHelper.onUpgrade.
     */
    private static final int DATABASE_VERSION = NetworkConfig.getInstance().DATABASE_VERSION;

    public LocationsDataManagerHelper(Context context) {
        super(context, LocationColumns.DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // All four statements share one try block. If one fails, the ones after it are skipped
            // silently, e.g. a failed mapping table leaves both indexes missing.
            db.execSQL(CREATE_LOCATIONS);
            db.execSQL(CREATE_MAPPING);
            db.execSQL(CREATE_MAPPING_IDX_PARENT);
            db.execSQL(CREATE_MAPPING_IDX_CHILD);
            Log.d(TAG, "Created new table: " + LocationColumns.TABLE_NAME);
        } catch (Throwable t) {
            // no op
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        deleteTable(db);
        // Upgrade keeps no location data. Both tables are dropped, then recreated empty.
        onCreate(db);
    }

    private void deleteTable(SQLiteDatabase db) {
        try {
            // If this drop throws, the mapping table drop is skipped and only a log line is
            // written.
            db.execSQL(DELETE_LOCATIONS);
            db.execSQL(DELETE_MAPPING);
            Log.d(TAG, "Deleted table: " + LocationColumns.TABLE_NAME);
        } catch (Throwable t) {
            Log.d(TAG, "Failed to drop table: " + LocationColumns.TABLE_NAME);
        }
    }

    /**
     * Columns for the locations table.
     */
    public interface LocationColumns {
        String TABLE_NAME = "location_details";

        // Table used to store the hierarchy that a particular location is in
        String MAPPING_TABLE_NAME = "location_hier";
        // The parent column in the mapping table
        String PARENT = "parent";
        // The child column in the mapping table
        String CHILD = "child";
        /**
         * Index names share one namespace with every other index in locations.db, so they must
         * stay unique there.
         */
        String MAPPING_PARENT_IDX = "parent_idx";
        String MAPPING_CHILD_IDX = "child_idx";

        String LOCATION_ID = "location_id";

        String LOCATION_NAME = "location_name";

        String CHILD_COUNT = "child_count";

        // Platform location id name
        String ID_NAME = "tag";

        String LATITUDE = "latitude";

        String LONGITUDE = "longitude";

        String LOCALE = "locale";

        /**
         * CachingDataManagerHelper deletes the file with this name on upgrade, so keep the two in
         * step.
         */
        String DATABASE_NAME = "locations.db";
    }
}
