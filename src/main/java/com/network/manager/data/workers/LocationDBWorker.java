/*
 * Stores a tree of locations in a SQLite database and answers lookups on it, keyed by the device's
 * current default locale. Location rows live in location_details, and parent/child links live in
 * location_hier, one row per parent of each location. insertLocations fills both tables in one
 * transaction and posts progress through a Handler. The lookups climb the tree by calling
 * getParentId repeatedly until they reach the configured root id or a missing parent. Many methods
 * open a database from the shared helper and close it before returning, but the Cursor-returning
 * methods leave the cursor, and usually the database, for the caller to close.
 */
package com.network.manager.data.workers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.network.manager.R;
import com.network.manager.data.helpers.LocationsDataManagerHelper;
import com.network.manager.networking.api.progress.GetLocationsProgressRequest;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Location;
import com.network.manager.util.StateUtils;
import com.network.manager.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationDBWorker {

    private static final String TAG = LocationDBWorker.class.getSimpleName();
    /**
     * Both constants are read from NetworkConfig.getInstance() when the class loads, so that
     * configuration must be ready before this class is first used.
     */
    public static final boolean singleDownload = NetworkConfig.getInstance().SINGLE_LOCATION_DOWNLOAD;
    /**
     * Id of the tree's top node; the name lookups return the CountryName string for it instead of
     * querying the database.
     */
    public static final String rootLocationId = NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT;

    /**
     * Placeholder order matches the bind indexes 1 to 7 used in insertLocations.
     */
    private static final String INSERT_LOCATION_STATEMENT = "INSERT INTO location_details (" +
            "location_id, child_count, location_name, " +
            "tag, latitude, longitude, locale" +
            ") values (?,?,?,?,?,?,?)";

    /**
     * One row per parent of a child; a location with several parents gets several rows.
     */
    private static final String INSERT_MAPPING_STATEMENT = "INSERT INTO location_hier" +
            " (parent, child, locale" +
            ") VALUES (?,?,?)";

    private static final String SELECT_ALL_LOCATIONS = "SELECT * FROM location_details ORDER BY tag ASC";
    private static final String SELECT_ALL_LOCATIONS_BY_LOCALE = "SELECT * FROM location_details" +
            " WHERE locale= ?ORDER BY tag ASC";

    /**
     * Has no ORDER BY, so a child with several parents yields whichever matching row SQLite
     * returns first.
     */
    private static final String SELECT_PARENT_ID = "SELECT parent FROM location_hier" +
            " WHERE child = ?" +
            " AND locale = ?";

    /**
     * The parent id is bound twice, once for the subquery and once for the exclusion, so a
     * location mapped as its own child is left out; callers append an ORDER BY clause.
     */
    private static final String SELECT_CHILD = "SELECT _id, location_id, location_name" +
            ", child_count, tag" +
            " FROM location_details WHERE location_id IN (SELECT child" +
            " FROM location_hier WHERE parent = ?" +
            " AND locale = ? ) AND location_id != ?" +
            " AND locale = ?";

    private static final String SELECT_LOCATION_ORDER_BY_ID = "ORDER BY _id ASC";
    private static final String SELECT_LOCATION_ORDER_BY_ID_NAME = "ORDER BY tag ASC";

    private static final String SELECT_LOCATION = "SELECT * FROM location_details" +
            " WHERE location_id = ?" +
            " AND locale = ?";

    /**
     * Ends at LIKE so the caller appends a single bound parameter holding the wildcard pattern.
     */
    private static final String SELECT_LOCATION_BY_NAME = "SELECT * FROM location_details" +
            " WHERE location_name LIKE ";

    /**
     * The distance is the sum of squared coordinate differences when each pair of parameters gets
     * the same value: for a point (10, 20) and a row at (13, 24) it is 3*3 + 4*4 = 25. Rows stored
     * with '' or '0.0' coordinates are filtered out.
     */
    private static final String SELECT_LOCATION_CALC_GEO_START = "SELECT "
            + "_id, location_id, location_name, child_count, tag"
            + ", abs(latitude - ?) * abs(latitude - ?) + abs(longitude"
            + " - ?) * abs(longitude - ?) as distance FROM location_details"
            + " WHERE latitude IS NOT NULL AND latitude != '0.0' AND latitude"
            + " != '' AND longitude IS NOT NULL AND longitude != '0.0' AND "
            + "longitude != ''";

    private static final String SELECT_LOCATION_CALC_GEO_END = " AND locale"
            + " = ? ORDER BY distance ASC LIMIT ?";

    /**
     * Parameters in order: latitude, latitude, longitude, longitude, locale, row limit.
     */
    private static final String SELECT_LOCATION_CALC_GEO = SELECT_LOCATION_CALC_GEO_START + SELECT_LOCATION_CALC_GEO_END;

    /**
     * Restricts the candidates to grandchildren of the bound parent, which is bound between the
     * four coordinates and the locale.
     */
    private static final String SELECT_LOCATION_CALC_GEO_PARENT = SELECT_LOCATION_CALC_GEO_START + " AND location_id"
            + " IN (SELECT child FROM location_hier WHERE parent"
            + " IN ( SELECT child FROM location_hier WHERE parent"
            + " = ?))" + SELECT_LOCATION_CALC_GEO_END;

    /**
     * Removes only location_details rows; location_hier mappings for the locale remain.
     */
    private static final String CLEAR_TABLE = "DELETE FROM location_details WHERE locale = ?";


    /**
     * Shared by every method; individual methods close the databases they open, and close() shuts
     * the helper itself.
     */
    private SQLiteOpenHelper dbHelper;

    public static boolean databaseExists() {
        return getDatabaseFile().exists();
    }

    public static File getDatabaseFile() {
        return NetworkConfig.getAppContext().getDatabasePath("locations.db");
    }

    public static boolean deleteDatabaseFile() {
        return getDatabaseFile().delete();
    }

    public int getDatabaseVersion() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int retval = db.getVersion();
        db.close();
        return retval;
    }

    public LocationDBWorker() {
        dbHelper = new LocationsDataManagerHelper(NetworkConfig.getAppContext());
    }

    /**
     * The returned cursor keeps the readable database open; the caller must close the cursor.
     */
    private Cursor getCursor(String qry, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.rawQuery(qry, selectionArgs);
    }

    /**
     * Returns "" for a null id or for an id with no row in the current locale.
     */
    public String getLocationName(String locationId) {
        if (locationId == null) return "";

        if (locationId.equals(rootLocationId))
            return NetworkConfig.getAppContext().getString(R.string.CountryName);

        return getName(getSelectLocationQuery(), locationId);
    }

    /**
     * get the friendly id of the location record (which is different from the location id)
     */
    public String getLocationIdName(String locationId) {
        if (locationId == null) return "";

        if (locationId.equals(rootLocationId))
            return NetworkConfig.getAppContext().getString(R.string.CountryName);

        return getIdName(getSelectLocationQuery(), locationId);
    }

    /**
     * Unlike getLocationName, falls back to the id itself when no name is found.
     */
    public String getLocationNameDefaultingToIdIfNoMatch(String locationId) {
        if (locationId == null) return "";

        if (locationId.equals(rootLocationId)) {
            return NetworkConfig.getAppContext().getString(R.string.CountryName);
        }

        return getNameOrId(getSelectLocationQuery(), locationId);
    }

    /**
     * Climbs from the given id to the root, collecting names leaf first, and then reverses them.
     * For C whose parent is B whose parent is the root R, inNames is [C, B, R] and the result is
     * [R, B, C]. A null id or the root id yields just the root name. The loop ends only when a
     * parent lookup returns null, an empty string or the root id.
     */
    public String[] getLocationNamesArray(String locationId) {
        ArrayList<String> inNames = new ArrayList<>();
        String currentLocationId;
        if (locationId != null && !locationId.equals(rootLocationId)) {
            do {
                currentLocationId = locationId;
                inNames.add(getLocationName(locationId));
                locationId = getParentId(currentLocationId);
            } while (locationId != null && locationId.length() != 0 && !locationId.equals(rootLocationId));
        }
        // insert name of root node as first node in path
        inNames.add(getLocationName(rootLocationId));

        // want list starting with root at top
        String[] outNames = new String[inNames.size()];
        // i fills from the front while j reads from the back, reversing the order.
        for (int i = 0, j = inNames.size() - 1; j > -1; j--) {
            outNames[i++] = inNames.get(j);

        }
        return outNames;
    }

    /**
     * Returns null for a null or empty name; otherwise returns an array, possibly empty, of every
     * location_name containing the text in any locale.
     */
    public Object[] getLocationNamesArrayByName(String locationName) {
        ArrayList<String> result = new ArrayList<String>();

        if (!TextUtils.isEmpty(locationName)) {
            // The wildcards are bound as data, so the user's text is matched as a substring
            // pattern rather than as SQL.
            String[] freeTextWithWildcards = {"%" + locationName + "%"};
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db != null) {
                String querystring = SELECT_LOCATION_BY_NAME + "?";
                Cursor cursor = db.rawQuery(querystring, freeTextWithWildcards);
                int cnt = cursor.getCount();
                if (cnt > 0) {

                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(cursor.getColumnIndex("location_name")));
                    }

                }
                cursor.close();
                db.close();
                return result.toArray();
            }

        }
        return null;
    }

    /**
     * Same climb and reversal as getLocationNamesArray, but it collects the tag column through
     * getLocationIdName.
     */
    public String[] getLocationIdNamesArray(String locationId) {
        ArrayList<String> inNames = new ArrayList<>();
        String currentLocationId;
        if (locationId != null && !locationId.equals(rootLocationId)) {
            do {
                currentLocationId = locationId;
                inNames.add(getLocationIdName(locationId));
                locationId = getParentId(currentLocationId);
            } while (locationId != null && locationId.length() != 0 && !locationId.equals(rootLocationId));
        }
        // insert name of root node as first node in path
        inNames.add(getLocationIdName(rootLocationId));

        // want list starting with root at top
        String[] outNames = new String[inNames.size()];
        for (int i = 0, j = inNames.size() - 1; j > -1; j--) {
            outNames[i++] = inNames.get(j);
        }
        return outNames;
    }

    /**
     * Returns null for a null, empty or root id, and also when the child has no mapping in the
     * current locale.
     */
    public String getParentId(String id) {
        if (id == null || id.length() == 0) return null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String retval = null;
        if (rootLocationId.equals(id)) {
            retval = null;
        } else {
            String locale = Locale.getDefault().toString();
            String[] qryParams = {id, locale};
            Cursor cur = db.rawQuery(SELECT_PARENT_ID, qryParams);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    retval = cur.getString(cur.getColumnIndex("parent"));
                }
                cur.close();
            }
        }
        return retval;
    }

    /**
     * Counts the parent links up to the node that has no parent. The root is level 0; for a child
     * of the root, the first lookup gives the root and the next gives null, so the level is 1.
     */
    public int getNodeLevel(String id) {
        int lvl = 0;
        if (id == null || id.length() == 0) return lvl;

        for (String parent = getParentId(id); parent != null; parent = getParentId(parent))
            lvl++;
        return lvl;
    }

    private String getSelectChildQuery() {
        // USE_API_LOCATION_ORDER keeps the insertion order (_id); otherwise children are sorted by
        // tag.
        if (NetworkConfig.getInstance().USE_API_LOCATION_ORDER)
            return SELECT_CHILD + " " + SELECT_LOCATION_ORDER_BY_ID;
        else
            return SELECT_CHILD + " " + SELECT_LOCATION_ORDER_BY_ID_NAME;
    }

    /**
     * A null parent means the root, so this lists the top-level locations.
     */
    public Cursor getLocationChildrenCursor(String parentLocationId) {

        String parentId = parentLocationId == null ? rootLocationId : parentLocationId;
        String locale = Locale.getDefault().toString();
        String[] qryParams = {parentId, locale, parentId, locale};
        return getCursor(getSelectChildQuery(), qryParams);
    }

    /**
     * Uses the caller's database, so the caller decides when to close it along with the cursor.
     */
    public Cursor getLocationChildrenCursor(SQLiteDatabase db, String parentLocationId) {

        String parentId = parentLocationId == null ? rootLocationId : parentLocationId;
        String locale = Locale.getDefault().toString();
        String[] qryParams = {parentId, locale, parentId, locale};

        return db.rawQuery(getSelectChildQuery(), qryParams);
    }

    private String getSelectLocationQuery() {
        if (NetworkConfig.getInstance().USE_API_LOCATION_ORDER)
            return SELECT_LOCATION + " " + SELECT_LOCATION_ORDER_BY_ID;
        else
            return SELECT_LOCATION + " " + SELECT_LOCATION_ORDER_BY_ID_NAME;
    }

    /**
     * The database is closed here only if no cursor came back; otherwise it stays open while the
     * caller reads the cursor.
     */
    public Cursor getLocationCursor(String locationId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String locale = Locale.getDefault().toString();
        String[] qryParams = {locationId, locale};
        Cursor cur = db.rawQuery(getSelectLocationQuery(), qryParams);
        if (cur == null) db.close();
        return cur;
    }

    public Cursor getLocationCursor(SQLiteDatabase db, String locationId) {
        String locale = Locale.getDefault().toString();
        String[] qryParams = {locationId, locale};
        return db.rawQuery(getSelectLocationQuery(), qryParams);
    }

    /**
     * Returns 0 when the query fails; the failure is logged and not rethrown.
     */
    public int getAllLocationsByLocaleCount(String locale) {
        Cursor cursor = null;
        int cnt = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String[] qryParams = {locale};
            cursor = db.rawQuery(SELECT_ALL_LOCATIONS_BY_LOCALE, qryParams);
            cnt = cursor.getCount();
        } catch (Exception ex) {
            Log.e(TAG, "getAllLocationsByLocaleCount() failure.", ex);
        } finally {
            if (cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
            if (db != null) db.close();
        }
        return cnt;
    }

    /**
     * Not filtered by locale, so rows stored for every locale are returned, ordered by tag.
     */
    public Cursor getAllLocations() {
        return getCursor(SELECT_ALL_LOCATIONS, null);
    }

    /**
     * Loads every row, keeps only those with no children when onlyLeaf is set, and picks the
     * smallest Utils.distanceInKilometers result. The strict less-than keeps the first of equal
     * distances in tag order. Returns null when no row has both coordinates. A coordinate that is
     * not numeric makes Double.valueOf throw.
     */
    public Location getNearestLocation(final double latitude, final double longitude, boolean onlyLeaf) {
        List<Location> allLocations = new ArrayList<>();

        Cursor c = getAllLocations();
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            do {
                Location loc = new Location(c);

                if (!onlyLeaf ||
                        (onlyLeaf && loc.getChildCount() == 0))

                    allLocations.add(loc);

            } while (c.moveToNext());
        }
        if (c != null) c.close();

        double minDistance = Double.MAX_VALUE;
        Location closestLocation = null;

        for (Location location : allLocations) {
            if (!location.getLocationId().equals("9007") // location 9007 is never chosen
                    && !TextUtils.isEmpty(location.getLatitude()) && !TextUtils.isEmpty(location.getLongitude()))
            {
                double distance = Utils.distanceInKilometers(latitude, longitude, Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
                if (distance < minDistance) {
                    minDistance = distance;
                    closestLocation = location;
                }
            }
        }

        return closestLocation;
    }

    public static void saveCurrentLocationId(String id) {
        StateUtils.saveSearchLocationId(id);
    }

    /**
     * May return null when nothing is saved and a location choice is required.
     */
    public static String getCurrentLocationId() {
        String loc = StateUtils.getSavedSearchLocationId();
        if (loc == null && !NetworkConfig.getInstance().REQUIRE_LOCATION_CHOICE)
            loc = NetworkConfig.getInstance().DEFAULT_LOCATION_ID;

        return loc;
    }

    /**
     * Rewrites the caller's list by moving its last element to the front before inserting. All
     * rows and their parent mappings go in one transaction, so a failure rolls everything back and
     * the exception is rethrown. Progress is sent only when tag is non-null.
     */
    public void insertLocations(List<Location> list, Handler handler, final String tag) throws Exception {
        if (list == null || list.size() <= 0) return;

        int totalInsertCount = list.size();
        final String locale = Locale.getDefault().toString();
        // Progress goes out every 100 rows above 1000 rows and every 10 rows otherwise. For 2500
        // rows, updates come at 100, 200, ... 2500, plus the final one after the commit.
        int onePercent = totalInsertCount > 1000 ? 100 : 10;

        // move the last location to the front
        Location tempLoc = list.remove(totalInsertCount - 1);
        list.add(0, tempLoc);

        Log.d(TAG, "inserting " + list.size() + " locations for locale " + locale);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            SQLiteStatement locStatement = db.compileStatement(INSERT_LOCATION_STATEMENT);
            SQLiteStatement mapStatement = db.compileStatement(INSERT_MAPPING_STATEMENT);
            // insert all rows in one transaction
            db.beginTransaction();
            for (int i = 0; i < totalInsertCount; i++) {
                if (tag != null) {
                    if ((i + 1) % onePercent == 0)
                        sendProgress(handler, tag, i + 1, totalInsertCount);
                }
                Location loc = list.get(i);
                if (NetworkConfig.getInstance().debugFlag) {
                    Log.d(TAG, "insert: " + loc);
                }
                locStatement.bindString(1, loc.getLocationId());
                locStatement.bindLong(2, loc.getChildCount());
                locStatement.bindString(3, loc.getLocationName());
                locStatement.bindString(4, loc.getIdName());
                // A null latitude stores both coordinates as "", which the geo queries and
                // getNearestLocation then skip.
                if (loc.getLatitude() != null) {
                    locStatement.bindString(5, loc.getLatitude());
                    locStatement.bindString(6, loc.getLongitude());
                } else {
                    locStatement.bindString(5, "");
                    locStatement.bindString(6, "");
                }
                locStatement.bindString(7, Locale.getDefault().toString());
                locStatement.execute();
                // Clearing the bindings lets the compiled statement be reused for the next row
                // without leftover values.
                locStatement.clearBindings();
                // now insert all parent relationship mappings
                for (int j = 0; j < loc.getParentCount(); j++) {
                    mapStatement.bindString(1, loc.getParentId(j));
                    mapStatement.bindString(2, loc.getLocationId());
                    mapStatement.bindString(3, Locale.getDefault().toString());
                    mapStatement.execute();
                    mapStatement.clearBindings();
                }
            }
            // wrap up
            db.setTransactionSuccessful();
            if (tag != null) sendProgress(handler, tag, totalInsertCount, totalInsertCount);
        } catch (Exception e) {
            Log.e(TAG, "insertLocations() failure.", e);
            throw e;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Runs the message on the handler's thread. The percentage uses integer division: 250 of 2500
     * gives 10. total is at least 1 because insertLocations returns early on an empty list.
     */
    private void sendProgress(Handler handler, final String tag, final int current, final int total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int percentComplete = current * 100 / total;
                GetLocationsProgressRequest req = new GetLocationsProgressRequest(total, current, 0, percentComplete);
                req.setTag(tag).sendMessage();
            }
        });
    }

    /**
     * Empties both tables for every locale, unlike clearTable.
     */
    public void clearTables() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("location_details", null, null);
        db.delete("location_hier", null, null);
        db.close();
    }

    /**
     * A null locale does nothing; database errors are logged and rethrown.
     */
    public void clearTable(String locale) throws Exception {
        SQLiteDatabase db = null;
        try {
            if (locale != null) {
                db = dbHelper.getWritableDatabase();
                String[] qryParams = {locale};
                db.execSQL(CLEAR_TABLE, qryParams);
            }
        } catch (Exception e) {
            Log.e(TAG, "clearTable() failure.", e);
            throw e;
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * The query must take the id and the locale as its two parameters and return a location_name
     * column; only the first row is read, and "" comes back when there is none.
     */
    protected String getName(String qry, String locationId) {
        String locale = Locale.getDefault().toString();
        String[] qryParams = {locationId, locale};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) return "";

        Cursor cursor = db.rawQuery(qry, qryParams);
        String retval = "";
        int cnt = cursor.getCount();
        if (cnt > 0) {
            cursor.moveToFirst();
            retval = cursor.getString(cursor.getColumnIndex("location_name"));
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Same as getName but reads the tag column.
     */
    protected String getIdName(String qry, String locationId) {
        String locale = Locale.getDefault().toString();
        String[] qryParams = {locationId, locale};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) return "";

        Cursor cursor = db.rawQuery(qry, qryParams);
        String retval = "";
        int cnt = cursor.getCount();
        if (cnt > 0) {
            cursor.moveToFirst();
            retval = cursor.getString(cursor.getColumnIndex("tag"));
        }
        cursor.close();
        db.close();
        return retval;
    }

    /**
     * Also falls back to the id when the stored name is itself empty.
     */
    protected String getNameOrId(String qry, String locationId) {
        String retval = getName(qry, locationId);
        if (retval.equals("")) retval = locationId;
        return retval;
    }

    /**
     * Walks upward from id, filling the arrays from their end toward their start. The query must
     * take (id, locale) and return id, label, count and next id in columns 0 to 3. The walk stops
     * when no row is found or the next id equals endId, whose own row is not read. Returns the
     * index of the first filled slot, or ids.length when nothing matched. The arrays must be long
     * enough for the whole path.
     */
    protected int readPathHeirarchy(String query, final String id, final String endId, String[] ids, String[] labels, int[] counts) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        String currId = id;
        int idx = ids.length;
        try {
            do {
                String locale = Locale.getDefault().toString();
                String[] qryParams = {currId, locale};
                c = db.rawQuery(query, qryParams);
                int cnt = c.getCount();
                if (cnt > 0) {
                    c.moveToFirst();
                    --idx;
                    ids[idx] = c.getString(0);
                    labels[idx] = c.getString(1);
                    counts[idx] = c.getInt(2);
                    currId = c.getString(3);
                } else {
                    currId = null;
                }
                c.deactivate();
                c.close();
                c = null;
            } while (currId != null && !currId.equals(endId));
        } catch (Exception ex) {
            Log.e(TAG, "readPathHeirarchy() failure.", ex);
        } finally {
            if (c != null) {
                c.deactivate();
                c.close();
            }
            if (db != null) db.close();
        }
        return idx;
    }

    /**
     * Returns null when there is no row for the current locale or when the query fails.
     */
    public Location getLocation(String locationId) {
        Location loc = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            c = getLocationCursor(db, locationId);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                loc = new Location(c);
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLocation() failure.", ex);
        } finally {
            if (c != null) {
                c.deactivate();
                c.close();
            }
            if (db != null) db.close();
        }
        return loc;
    }

    /**
     * Lists the location and its ancestors, leaf first, leaving out the root and any node without
     * a parent. For C, then B, then the root R, it returns [C, B]. A location directly without a
     * parent gives an empty list. Each step looks up the parent twice.
     */
    public ArrayList<Location> getLocationHierarchy(String locationId) {
        if (locationId == null) return null;

        Location loc = getLocation(locationId);
        ArrayList<Location> list = new ArrayList<>();
        while (loc != null &&
                getParentId(loc.getLocationId()) != null &&
                !loc.getLocationId().equals(NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT)) {
            list.add(loc);
            loc = getLocation(getParentId(loc.getLocationId()));
        }
        return list;
    }

    public String getLocationHierarchyString() {
        return getLocationHierarchyString(getCurrentLocationId());
    }

    /**
     * Each name is inserted at the front, so the leaf-first list comes out ancestor-first, such as
     * "B > C".
     */
    public String getLocationHierarchyString(String locationId) {
        ArrayList<Location> hierarchy = getLocationHierarchy(locationId);
        if (hierarchy == null || hierarchy.size() == 0) {
            Location self = getLocation(locationId);
            return self == null ? "" : self.getLocationName();
        }

        StringBuilder sb = new StringBuilder();
        for (Location loc : hierarchy) {
            if (loc.getLocationId().equals(NetworkConfig.getInstance().LOCATIONS_PARENT_ROOT))
                continue; // skip root entry
            String separator = " > ";
            // The separator is counted even for the first name. Once adding a name would pass
            // MAX_LOCATION_PATH_LEN, the remaining higher ancestors are dropped.
            if (sb.length() + separator.length() + loc.getLocationName().length() > NetworkConfig.getInstance().MAX_LOCATION_PATH_LEN) {
                if (sb.length() == 0) {
                    // Applies only when the leaf's name alone is too long. With a limit of 20 and
                    // a 25-character name, the first 17 characters plus "..." give 20 characters.
                    sb.append(loc.getLocationName().substring(0, NetworkConfig.getInstance().MAX_LOCATION_PATH_LEN - separator.length()));
                    sb.append("...");
                }
                break; // next location will overflow limit
            }
            if (sb.length() > 0)
                sb.insert(0, separator);
            sb.insert(0, loc.getLocationName());
        }

        return sb.toString();
    }

    /**
     * Ids that parse as an int are returned unchanged. Other ids are replaced by their children's
     * ids joined with commas, such as "12,15,18". The input comes back when there are no children
     * or the query fails. A null id, or a number outside int range, also fails parsing and is
     * treated as non-numeric.
     */
    public String generateChildLocationIdList(String locationId) {
        String retval = locationId;
        // numeric ids are returned as they are
        try {
            Integer.parseInt(locationId);
        } catch (NumberFormatException nfe) {
            // non-numeric id -> get all children
            // and concatenate their ids into CSV format
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = dbHelper.getReadableDatabase();
                c = getLocationChildrenCursor(db, locationId);
                if (c != null && c.getCount() > 0) {
                    int locationIdIndex = c.getColumnIndex("location_id");
                    StringBuilder sb = new StringBuilder();
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        if (!c.isFirst())
                            sb.append(",");
                        sb.append(c.getString(locationIdIndex));
                    }
                    retval = sb.toString();
                }
            } catch (Exception ex) {
                Log.e(TAG, "generateChildLocationIdList() failure.", ex);
            } finally {
                if (c != null) {
                    c.deactivate();
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        return retval;
    }

    /**
     * Creates and closes a worker for each call, so the helper is not kept open afterwards.
     */
    public static String getLocationIdList(String locationId) {
        String retval = locationId;

        if (NetworkConfig.getInstance().CHECK_LOCATION_ID &&
                locationId != null) {
            // get list of all location ids for this level

            LocationDBWorker worker = new LocationDBWorker();
            retval = worker.generateChildLocationIdList(locationId);
            worker.close();
        }
        return retval;
    }

    /**
     * The null where clause relabels every location_details row with the current locale.
     * location_hier rows keep their old locale. Returns true if any row changed.
     */
    public boolean updateLocale() {
        String whereClause = null;
        String[] whereArgs = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues(1);
        cv.put("locale", Locale.getDefault().toString());
        int updateCount = db.update("location_details", cv, whereClause, whereArgs);
        db.close();
        return updateCount > 0;
    }

    /**
     * Closes the helper, and with it any database it still holds open.
     */
    public void close() {
        dbHelper.close();
    }
}
