/*
 * Stores search parameter sets in the SQLite tables recent_searches and saved_searches through a
 * SearchHelper. Each SearchParameters is flattened into ContentValues, with its two attribute maps
 * stored as Java-serialized blobs and a " | "-joined display summary. saveSearch reuses the id of
 * an identical row, matched on every scalar column, the current locale and the attribute map, and
 * otherwise inserts after trimming the oldest recent row. Reads trim recent_searches down to
 * RECENT_SEARCH_COUNT and return rows newest first, and getSearchParams rebuilds a
 * SearchParameters from one row. Most methods close their database before returning, but the
 * getRecentSearches overloads leave it open behind the returned cursor.
 */
package com.network.manager.data.workers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.network.manager.data.helpers.SearchHelper;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.SearchParameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class SearchDBWorker {

	private static final String TAG = SearchDBWorker.class.getSimpleName();

	/**
	 * Every database handle used here comes from this helper, which is built once per worker and
	 * released by close().
	 */
	final SearchHelper dbHelper;

	/**
	 * Columns for list display; getRecentSearchesCount also queries them, but only to count rows.
	 */
	private static final String[] PROJ_LIST = { "_id", "time", "category", "location", "summary", "keyword", "sort_type", "thumbnail" };
	/**
	 * Columns read back by getSearchParams and findIdenticalSearch; "attreibutes_display" must
	 * stay spelled exactly as loadContentValues writes it.
	 */
	public static final String[] PROJ_FULL = { "_id", "category", "location", "distance", "sort_type", "ad_type", "price_type", "min_price", "max_price", "keyword", "require_images", "attributes", "attreibutes_display" };


	/**
	 * An empty selection with an empty argument array makes a query return every row.
	 */
	private static final String SELECTION_ALL = "";
	private static final String SELECTION_ID  = "_id = ?";
	/**
	 * The eleven placeholders must stay in the same order as the argument array built in
	 * findIdenticalSearch; the attribute blobs are left out of the SQL and compared in Java
	 * afterwards.
	 */
	private static final String SELECTION_FULL =
		"category = ? AND " +
		"location = ? AND " +
		"distance = ? AND " +
		"sort_type = ? AND " +
		"ad_type = ? AND " +
		"price_type = ? AND " +
		"min_price = ? AND " +
		"max_price = ? AND " +
		"keyword = ? AND " +
		"require_images = ? AND " +
		"locale = ?";

	/**
	 * Uses the application context held by NetworkConfig, so that context must be set before any
	 * worker is created.
	 */
	public SearchDBWorker() {
		dbHelper = new SearchHelper(NetworkConfig.getAppContext());
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Empties both tables, whereas deleteAllRecentSearches clears only recent_searches.
	 */
	public void clearTable() {
		SQLiteDatabase db = dbHelper.getReadableDatabase(); 
		db.delete("recent_searches", null, null);
		db.delete("saved_searches", null, null);
		db.close();
	}
	
	/**
	 * Time is always set to now, so updating a row also moves it to the top of the time-ordered
	 * list. The locale is stored so that findIdenticalSearch only matches rows saved under the
	 * same default locale. If a map fails to serialize, the error is logged and that column is
	 * left out, and the write still goes ahead.
	 */
	private void loadContentValues(SearchParameters params, ContentValues cv) {
		cv.put("time", System.currentTimeMillis());
		cv.put("category", params.categoryId);
		cv.put("location", params.locationId);
		cv.put("distance", params.maximumDistance);
		cv.put("sort_type", params.sortType);
		cv.put("ad_type", params.adType);
		cv.put("price_type", params.priceType);
		cv.put("min_price", params.minPrice);
		cv.put("max_price", params.maxPrice);
		cv.put("keyword", params.keyword);
		cv.put("require_images", params.requireImages);
		cv.put("locale", Locale.getDefault().toString());
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(params.attrs);
			objOut.close();
			cv.put("attributes", byteOut.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "Error serializing Attributes");
		}
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
			objOut.writeObject(params.attrDisplay);
			objOut.close();
			cv.put("attreibutes_display", byteOut.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "Error serializing Attributes");
		}
		// Joins display values in the key order of params.attrs; for example, display values "Red"
		// and "Large" become "Red | Large".
		StringBuilder summary = new StringBuilder();
		for(String key : params.attrs.keySet()) {
			String displayValue = params.attrDisplay.get(key);
			if (summary.length() > 0) {
				summary.append(" | ");
			}
			summary.append(displayValue);
		}
		cv.put("summary", summary.toString());
	}
	
	// Intentionally does nothing.
	public void saveRecentSearchIfEnabled(SearchParameters sp) {
	}

	// Intentionally does nothing.
	public void updateRecentSearchIfEnabled(SearchParameters sp) {
	}
	
	public void deleteRecentSearch (String id) {
		deleteSearch(id, "recent_searches");
	}
	
	public void deleteAllRecentSearches () {
		deleteAllSearches("recent_searches");
	}
	
	/**
	 * When an identical row exists, it is overwritten so its time is refreshed instead of a
	 * duplicate being added. Otherwise the row count of recent_searches is checked against
	 * RECENT_SEARCH_COUNT: with a limit of 10 and 10 rows, the oldest row is deleted first, so 10
	 * rows remain after the insert.
	 */
	private void saveSearch (SearchParameters sp, String table) {
		String matchingId = findIdenticalSearch(sp, table);
		if ( matchingId != null ) {
			sp.setId(matchingId);
			updateSearch (sp, table);
		} else {
			boolean needsPruning;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			needsPruning = getRecentSearchesCount(db) >= Integer.parseInt(NetworkConfig.getInstance().RECENT_SEARCH_COUNT);
			if ( needsPruning ) {
				deleteEarliestSearch(db);
			}
			ContentValues cv = new ContentValues();
			loadContentValues(sp, cv);
			long id = db.insert(table, null, cv);
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so sp then carries
			// "-1".
			sp.setId(Long.toString(id));
			db.close();
		}
	}

	private void deleteEarliestSearch () {
		deleteEarliestSearch (dbHelper.getWritableDatabase());
	}
	/**
	 * The oldest time counts as the earliest row. At most one row is removed, and an empty table is
	 * left unchanged. The remaining count is returned so callers can loop on it.
	 */
	private int deleteEarliestSearch (SQLiteDatabase db) {
		// Sorting by _id after time makes the choice deterministic when two rows share a
		// timestamp.
		String sqlQuery = "delete from recent_searches" 
				 			   + " where _id in (select _id from recent_searches order by time, _id LIMIT 1)" ;
		db.execSQL(sqlQuery);
		return getRecentSearchesCount(db);
	}
	
	/**
	 * sp.getId() must already hold the target row id, because the update matches on _id alone.
	 */
	private void updateSearch (SearchParameters sp, String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		loadContentValues(sp, cv);
		db.update(table, cv, SELECTION_ID, new String [] { sp.getId() });
		db.close();
	}
	
	private void deleteSearch (String id, String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(table, SELECTION_ID, new String [] { id });
		db.close();
	}

	private void deleteAllSearches (String table) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(table, null, null);
		db.close();
	}
	
	public Cursor getRecentSearches () {
		return getRecentSearches (-1);
	}
	
	public Cursor getRecentSearches (int limitOverride) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return getRecentSearches (db, limitOverride);
	}

	public Cursor getRecentSearches (SQLiteDatabase db) {
		return getRecentSearches (db, -1);
	}

	/**
	 * A limitOverride of zero or below falls back to the configured count; for example, -1 uses
	 * RECENT_SEARCH_COUNT and 5 uses "5". Pruning runs before the query, so rows are removed from
	 * the table itself, not just from the result. The database stays open because the returned
	 * cursor still reads from it.
	 */
	public Cursor getRecentSearches (SQLiteDatabase db, int limitOverride) {
		String strLimit = limitOverride > 0 ? Integer.toString(limitOverride) : NetworkConfig.getInstance().RECENT_SEARCH_COUNT;
		pruneAnyExtraRecents (db);
		return db.query("recent_searches", PROJ_LIST, SELECTION_ALL, new String [] {}, null, null, "time DESC", strLimit);
	}

	/**
	 * Each pass deletes one row and recounts; with a limit of 10 and 13 rows, the loop runs three
	 * times.
	 */
	private void pruneAnyExtraRecents (SQLiteDatabase db) {
		int recentSearchesCount = getRecentSearchesCount(db);
		while ( recentSearchesCount > Integer.parseInt(NetworkConfig.getInstance().RECENT_SEARCH_COUNT) ) {
			recentSearchesCount = deleteEarliestSearch (db);
		}
	}

	public int getRecentSearchesCount () {
		return getRecentSearchesCount (dbHelper.getReadableDatabase());
	}

	/**
	 * Counts rows by loading them all into a cursor and reading its size.
	 */
	public int getRecentSearchesCount (SQLiteDatabase db) {
		Cursor cur = db.query("recent_searches", PROJ_LIST, SELECTION_ALL, new String [] {}, null, null, null);
		int count = cur.getCount();
		cur.deactivate();
		cur.close();
		return count;
	}
	
	/**
	 * The first row of the time-descending cursor is the newest one, and its full parameters are
	 * then read through getSearchParams, which opens its own handle. When there are no rows or an
	 * error occurs, an empty SearchParameters is returned.
	 */
	public SearchParameters getMostRecent () {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id;
		SearchParameters sp = new SearchParameters();
		Cursor cur = null;

		try {
			cur = getRecentSearches (db);
			if ( cur!=null && cur.getCount() > 0 ) {
				cur.moveToFirst();
				id = cur.getString( cur.getColumnIndex("_id") );
				sp = getSearchParams(id);
			}
		} catch (Exception e) {
			Log.e(TAG, "getMostRecent() failure.", e);
		} finally {
			if (cur != null) {
				cur.deactivate();
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		
		return sp;
	}

	/**
	 * Reads only recent_searches. An unknown id yields an empty SearchParameters with no id set.
	 * require_images is read back as 1 for true. If either blob fails to deserialize, the matching
	 * map is left as the new SearchParameters created it.
	 */
	public SearchParameters getSearchParams (String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SearchParameters sp = new SearchParameters();
		Cursor cur = db.query("recent_searches", PROJ_FULL, SELECTION_ID, new String [] { id }, null, null, null);
		if ( cur != null && cur.getCount() > 0 ) {
			cur.moveToFirst();
			sp.setId(id);
			sp.categoryId = cur.getString( cur.getColumnIndex("category") );
			sp.locationId = cur.getString( cur.getColumnIndex("location") );
			sp.maximumDistance = cur.getString( cur.getColumnIndex("distance") );
			sp.sortType = cur.getString( cur.getColumnIndex("sort_type") );
			sp.adType = cur.getString( cur.getColumnIndex("ad_type") );
			sp.priceType = cur.getString( cur.getColumnIndex("price_type") );
			sp.minPrice = cur.getInt( cur.getColumnIndex("min_price") );
			sp.maxPrice = cur.getInt( cur.getColumnIndex("max_price") );
			sp.keyword = cur.getString( cur.getColumnIndex("keyword") );
			sp.requireImages = cur.getInt( cur.getColumnIndex("require_images") ) == 1 ? true : false; 
			try {
				ByteArrayInputStream byteIn = new ByteArrayInputStream ( cur.getBlob(cur.getColumnIndex("attributes")) );
				ObjectInputStream objIn = new ObjectInputStream(byteIn);
				sp.attrs = (Hashtable<String, String>) objIn.readObject();
				objIn.close();
			} catch (Exception e) {
				Log.e(TAG, "getSearchParams(): Error de-serializing attributes.", e);
			}
			try {
				ByteArrayInputStream byteIn = new ByteArrayInputStream ( cur.getBlob(cur.getColumnIndex("attreibutes_display")) );
				ObjectInputStream objIn = new ObjectInputStream(byteIn);
				sp.attrDisplay = (Hashtable<String, String>) objIn.readObject();
				objIn.close();
			} catch (Exception e) {
				Log.e(TAG, "getSearchParams(): Error de-serializing display attributes.", e);
			}
		}
		if (cur != null) {
			cur.deactivate();
			cur.close();
		}
		db.close();
		return sp;
	}

	/**
	 * A null locationId is sent as an empty string, because Android rejects null bind arguments.
	 * The SQL narrows the candidates, and the attribute maps are then compared in Java. The loop
	 * runs through every row, so the last matching row's id is the one returned. Rows whose blob
	 * cannot be deserialized never match.
	 */
	public String findIdenticalSearch (SearchParameters sp, String strTable) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String id = null;
		Cursor cur = db.query(strTable, PROJ_FULL, SELECTION_FULL,
				new String [] { sp.categoryId, 
								sp.locationId == null ? "" : sp.locationId, 
								sp.maximumDistance, 
								sp.sortType, 
								sp.adType, 
								sp.priceType, 
								String.valueOf(sp.minPrice), 
								String.valueOf(sp.maxPrice), 
								sp.keyword, 
								String.valueOf(sp.requireImages ? 1 : 0), 
								Locale.getDefault().toString()}, 
								null, 
								null, 
								null);
		if ( cur!=null && cur.getCount() > 0 ) {
			for ( cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext() ) {
				Hashtable<String, String> attrs = null;
				try {
					ByteArrayInputStream byteIn = new ByteArrayInputStream ( cur.getBlob(cur.getColumnIndex("attributes")) );
					ObjectInputStream objIn = new ObjectInputStream(byteIn);
					attrs = (Hashtable<String, String>) objIn.readObject();
					objIn.close();
				} catch (Exception e) {
					Log.e(TAG, "findIdenticalSearch(): Error de-serializing attributes.", e);
				}
				if ( attrs != null ) {
					// For a match to be found, all the attributes in each hashtable must have identical values matching corresponding attributes of the other hashtable.
	    			boolean attributesMatch = true;
	    			// Every key in sp.attrs must appear in the stored map with an equal value.
	    			Iterator<String> itSp = sp.attrs.keySet().iterator();
	    			while ( itSp.hasNext() ) {
	    				String key = itSp.next();
	    				if ( ! attrs.containsKey(key) || !attrs.get(key).equals( sp.attrs.get(key) ) ) {
	    					attributesMatch = false;
	    				}
	    			}
	    			// Every stored key must also be present in sp.attrs, so a stored row with
	    			// extra attributes does not match.
	    			Iterator<String> itAttrs = attrs.keySet().iterator();
	    			while ( itAttrs.hasNext() ) {
	    				String key = itAttrs.next();
	    				if ( ! sp.attrs.containsKey(key) || !sp.attrs.get(key).equals( sp.attrs.get(key) ) ) {
	    					attributesMatch = false;
	    				}
	    			}
	    			if (attributesMatch) {
	    				id = cur.getString( cur.getColumnIndex("_id") );
	    			}
				}
			}
		}
		if (cur != null) {
			cur.deactivate();
			cur.close();
		}
		db.close();
		return id;
	}
	
}
