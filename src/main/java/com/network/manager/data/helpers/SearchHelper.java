/*
 * Owns searches.db, which holds two tables of identical schema, recent_searches and
 * saved_searches, both built from one format template in onCreate. onUpgrade is a migration. It
 * reads the recent searches into SearchParameters objects, deserialising the two attribute
 * hashtables from their blobs. It then drops and recreates both tables and writes the recents back
 * with fresh timestamps, the current default locale and a rebuilt summary. Saved searches are
 * never read, so an upgrade leaves that table empty. If anything in the migration throws, both
 * tables are dropped and recreated empty instead.
 */
package com.network.manager.data.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.network.manager.data.workers.SearchDBWorker;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.SearchParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * SQLite helper class for recent and saved searches.
 *
 */
public final class SearchHelper extends SQLiteOpenHelper {

    /**
     * The %s is filled with a table name, so both tables get exactly the same columns. _ID comes
     * from BaseColumns through SearchColumns.
     */
    private static final String CREATE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s ("
            + SearchColumns._ID + " INTEGER PRIMARY KEY"
            + ", " + SearchColumns.TIME + " LONG"
            + ", " + SearchColumns.CATEGORY + " TEXT"
            + ", " + SearchColumns.LOCATION + " TEXT"
            + ", " + SearchColumns.DISTANCE + " TEXT"
            + ", " + SearchColumns.SORT_TYPE + " TEXT"
            + ", " + SearchColumns.AD_TYPE + " TEXT"
            + ", " + SearchColumns.PRICE_TYPE + " TEXT"
            + ", " + SearchColumns.MIN_PRICE + " TEXT"
            + ", " + SearchColumns.MAX_PRICE + " TEXT"
            + ", " + SearchColumns.KEYWORD + " TEXT"
            + ", " + SearchColumns.REQUIRE_IMAGES + " BOOLEAN"
            + ", " + SearchColumns.ATTRS + " BLOB"
            + ", " + SearchColumns.ATTRS_DISPLAY + " BLOB"
            + ", " + SearchColumns.SUMMARY + " TEXT"
            + ", " + SearchColumns.THUMBNAIL + " TEXT"
            + ", " + SearchColumns.LOCALE + " TEXT "
            + ")";

    private static final String DELETE_TEMPLATE = "DROP TABLE IF EXISTS %s";

    private static final String TAG = SearchHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "searches.db";

    /**
     * Read once at class load from NetworkConfig. It is the same DATABASE_VERSION the category and
     * locations helpers use, so one bump upgrades all three files.
     */
    private static final int DATABASE_VERSION = NetworkConfig.getInstance().DATABASE_VERSION;

    public static final String RECENTS_TABLE_NAME = "recent_searches";

    public static final String SAVED_TABLE_NAME = "saved_searches";

    public SearchHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Both creates share one try, so if the recents table fails to create, the saved table is
        // not attempted and the error is discarded.
        try {
            db.execSQL(String.format(CREATE_TEMPLATE, RECENTS_TABLE_NAME));
            db.execSQL(String.format(CREATE_TEMPLATE, SAVED_TABLE_NAME));
            Log.d(TAG, "Created new table: " + RECENTS_TABLE_NAME);
        } catch (Throwable t) {
            // no op
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        ArrayList<SearchParameters> recents = new ArrayList<SearchParameters>();

        // First, read out the recent searches table contents
        Cursor recentsCursor = null;
        try {
            // An empty selection with no arguments matches every row. Ordering by time ascending
            // with the configured count as the limit returns the oldest rows first, up to that
            // count.
            recentsCursor = db.query(RECENTS_TABLE_NAME, SearchDBWorker.PROJ_FULL,
                    "", new String[] { }, null, null,
                    SearchColumns.TIME + " ASC", NetworkConfig.getInstance().RECENT_SEARCH_COUNT);
            // A null or empty cursor skips the read loop, so the tables are still recreated but
            // nothing is reinserted.
            if (recentsCursor != null && recentsCursor.getCount() > 0) {
                recentsCursor.moveToFirst();
                while (!recentsCursor.isAfterLast()) {
                    SearchParameters recent = new SearchParameters();
                    recent.categoryId = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.CATEGORY));
                    recent.locationId = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.LOCATION));
                    recent.maximumDistance = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.DISTANCE));
                    recent.sortType = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.SORT_TYPE));
                    recent.adType = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.AD_TYPE));
                    recent.priceType = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.PRICE_TYPE));
                    recent.minPrice = recentsCursor.getInt(recentsCursor.getColumnIndex(
                            SearchColumns.MIN_PRICE));
                    recent.maxPrice = recentsCursor.getInt(recentsCursor.getColumnIndex(
                            SearchColumns.MAX_PRICE));
                    recent.keyword = recentsCursor.getString(recentsCursor.getColumnIndex(
                            SearchColumns.KEYWORD));
                    // The flag is stored as 1 or 0, so only 1 reads back as true.
                    recent.requireImages = recentsCursor.getInt(recentsCursor.getColumnIndex(
                            SearchColumns.REQUIRE_IMAGES)) == 1;

                    // The blobs hold Java-serialised Hashtables, written the same way further
                    // down. A blob that fails to deserialise throws into the catch, which wipes
                    // both tables.
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            recentsCursor.getBlob(recentsCursor.getColumnIndex(SearchColumns.ATTRS)));
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    recent.attrs = (Hashtable<String, String>) ois.readObject();
                    ois.close();

                    ByteArrayInputStream bais1 = new ByteArrayInputStream(
                            recentsCursor.getBlob(recentsCursor.getColumnIndex(
                                    SearchColumns.ATTRS_DISPLAY)));
                    ObjectInputStream ois1 = new ObjectInputStream(bais1);
                    recent.attrDisplay = (Hashtable<String, String>) ois1.readObject();
                    ois1.close();
                    recents.add(recent);
                    recentsCursor.moveToNext();
                }
            }
            if (recentsCursor != null) {
                recentsCursor.close();
            }

            // Now erase the table
            deleteTable(db);
            // Both tables are rebuilt empty here, and only the recents collected above are written
            // back.
            onCreate(db);

            // Now insert back the recent searches
            for (SearchParameters recent : recents) {
                // When the free category is not supported, recents whose category id equals
                // "55555" are dropped. Every other recent is rewritten.
                if (!NetworkConfig.getInstance().SUPPORTS_FREE_CATEGORY && recent.categoryId.equals(
                        "55555")) {
                    continue;
                }

                ContentValues cv = new ContentValues();
                // Every migrated row gets the current time, so the original timestamps are
                // replaced and rows keep only their insert order.
                cv.put(SearchColumns.TIME, System.currentTimeMillis());
                cv.put(SearchColumns.CATEGORY, recent.categoryId);
                cv.put(SearchColumns.LOCATION, recent.locationId);
                cv.put(SearchColumns.DISTANCE, recent.maximumDistance);
                cv.put(SearchColumns.SORT_TYPE, recent.sortType);
                cv.put(SearchColumns.AD_TYPE, recent.adType);
                cv.put(SearchColumns.PRICE_TYPE, recent.priceType);
                cv.put(SearchColumns.MIN_PRICE, recent.minPrice);
                cv.put(SearchColumns.MAX_PRICE, recent.maxPrice);
                cv.put(SearchColumns.KEYWORD, recent.keyword);
                cv.put(SearchColumns.REQUIRE_IMAGES, recent.requireImages);
                // The stored locale is not read back. Each reinserted row takes the device's
                // current default locale.
                cv.put(SearchColumns.LOCALE, Locale.getDefault().toString());

                // Serialise the two hashtables back into blobs in the same form the read loop
                // expects.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(recent.attrs);
                oos.close();
                cv.put(SearchColumns.ATTRS, baos.toByteArray());

                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(recent.attrDisplay);
                oos.close();
                cv.put(SearchColumns.ATTRS_DISPLAY, baos.toByteArray());

                // Rebuild the summary by joining the display text for each attribute key with " |
                // ", in the hashtable's own key order. For keys a and b displayed as Red and
                // Large, it comes out as Red | Large or Large | Red. A key with no display entry
                // appends the text null.
                StringBuilder sb = new StringBuilder();
                Iterator<String> i = recent.attrs.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    String display = recent.attrDisplay.get(key);
                    if (sb.length() > 0) {
                        sb.append(" | ");
                    }
                    sb.append(display);
                }
                cv.put(SearchColumns.SUMMARY, sb.toString());
                db.insert(RECENTS_TABLE_NAME, null, cv);
            }

        } catch (Throwable t) {
            // Close here as well, because the exception may have skipped the close above.
            if (recentsCursor != null) {
                recentsCursor.close();
            }
            Log.e(TAG, "Problem migrating Recent Searches table.");

            // just recreate the table and continue on
            deleteTable(db);
            // Start over with empty tables so the database still opens instead of failing the
            // upgrade.
            onCreate(db);

        }
    }

    /**
     * Each drop uses IF EXISTS, so dropping a table that is absent is not an error.
     */
    private void deleteTable(SQLiteDatabase db) {
        try {
            db.execSQL(String.format(DELETE_TEMPLATE, RECENTS_TABLE_NAME));
            Log.d(TAG, "Deleted table: " + RECENTS_TABLE_NAME);
            db.execSQL(String.format(DELETE_TEMPLATE, SAVED_TABLE_NAME));
            Log.d(TAG, "Deleted table: " + SAVED_TABLE_NAME);
        } catch (Throwable t) {
            Log.d(TAG, "Upgrade: Failed to drop table: " + RECENTS_TABLE_NAME);
        }
        try {
            db.execSQL(String.format(DELETE_TEMPLATE, SAVED_TABLE_NAME));
            Log.d(TAG, "Deleted table: " + SAVED_TABLE_NAME);
        } catch (Throwable t) {
            Log.d(TAG, "Upgrade: Failed to drop table: " + SAVED_TABLE_NAME);
        }
    }

    /**
     * Columns for the saved searches table.
     */
    public static class SearchColumns implements BaseColumns {

        /**
         * Column names used by the create template, the migration's reads and its ContentValues
         * writes.
         */
        public static final String TIME = "time";
        public static final String CATEGORY = "category";
        public static final String LOCATION = "location";
        public static final String DISTANCE = "distance";
        public static final String SORT_TYPE = "sort_type";
        public static final String AD_TYPE = "ad_type";
        public static final String PRICE_TYPE = "price_type";
        public static final String MIN_PRICE = "min_price";
        public static final String MAX_PRICE = "max_price";
        public static final String KEYWORD = "keyword";
        public static final String REQUIRE_IMAGES = "require_images";
        public static final String ATTRS = "attributes";
        public static final String ATTRS_DISPLAY = "attreibutes_display";
        public static final String SUMMARY = "summary";
        public static final String THUMBNAIL = "thumbnail";
        public static final String LOCALE = "locale";
    }
}
