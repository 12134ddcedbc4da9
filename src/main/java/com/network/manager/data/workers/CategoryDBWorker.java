/*
 * Reads and writes the category_details table of the category.db SQLite database, where each row
 * is one category for one locale, with its parent id, child count and search and post flags. Most
 * queries bind the device's default locale, and the cursor getters add clauses based on flags and
 * NetworkConfig ordering settings, then return an open cursor that the caller must close.
 * Single-row lookups open the database, read one row, and close both the cursor and the database.
 * Hierarchy helpers repeat those lookups and follow parent ids upward until they reach the root
 * id, a missing row, or a null or empty parent. insertCategories loads a whole downloaded list in
 * one transaction and reports progress through a Handler.
 */
package com.network.manager.data.workers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import com.network.manager.data.helpers.CategoryDataManagerHelper;
import com.network.manager.networking.api.progress.GetCategoriesProgressRequest;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class CategoryDBWorker extends CategoryLocationDBWorker{
	private static final String TAG = CategoryDBWorker.class.getSimpleName();

    /**
     * Assigns the inherited dbHelper, which every query method in both classes reads through.
     */
    public CategoryDBWorker() {
        dbHelper = new CategoryDataManagerHelper(NetworkConfig.getAppContext());
    }
	
    public static final int maxBrowseLevel = 1; 
    
	public static boolean databaseExists()
    {
        // Checks only the file on disk; it neither opens the database nor checks its tables.
        return getDatabaseFile().exists();
    }
	
    public static File getDatabaseFile()
    {
        return NetworkConfig.getAppContext().getDatabasePath("category.db");
    }
    
    /**
     * Returns false when nothing was deleted, for example when the file does not exist yet.
     */
    public static boolean deleteDatabaseFile(){
        return getDatabaseFile().delete();
    }

    public int getDatabaseVersion() {
        // Opening through the helper can create or upgrade the database first, so the version read
        // is the one after that step.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int version = db.getVersion();
        db.close();
        return version;
    }
    
    
    // query constants
    private static final String DELETE_ROW = "DELETE FROM category_details WHERE category_id = ?";
    /**
     * Removes only rows of the given locale, unlike clearTable() without arguments, which empties
     * the whole table.
     */
    private static final String CLEAR_TABLE = "DELETE FROM category_details WHERE locale = ? ";
    /**
     * The column positions 1 to 9 here are the bind indexes used in insertCategories, so
     * reordering columns means changing those binds too.
     */
    private static final String INSERT_STATEMENT = "INSERT INTO category_details " +
            "(category_id,parent_id,child_count,category_name,parent_category_name," +
            "locale,search_supported,post_supported,id_name) " +
            "values (?,?,?,?,?,?,?,?,?)";
    
    /**
     * Binds the category id first and the locale second, which matches the parameter order built
     * by the inherited getParentId and readNodeLevel.
     */
    private static final String SELECT_PARENT =
            "SELECT _id, parent_id FROM category_details " +
            "WHERE category_id = ? AND locale = ?";
    // Cursor sorting
    private static final String SELECT_CHILDREN_ORDER_BY = "ORDER BY category_name ASC";
    /**
     * Leaves out rows with an empty name; the search or post flag clause and the optional ordering
     * are appended after this text.
     */
    private static final String SELECT_CHILDREN = 
    		"SELECT _id, category_id, category_name, child_count, id_name " +
    		"FROM category_details " +
    		"WHERE locale= ? AND category_name != '' AND parent_id = ? ";
    private static final String SELECT_CHILDREN_SEARCH_WHERE = 
    		" AND search_supported = 1 ";
    private static final String SELECT_CHILDREN_POST_WHERE = 
    		" AND post_supported = 1 ";
		
    public static final String rootCategoryId = NetworkConfig.getInstance().CATEGORY_PARENT_ROOT;
    /**
     * The root id is written into the text when the class loads, so the query returns the root row
     * itself plus its direct children for the bound locale.
     */
    private static final String SELECT_TOP = "SELECT _id, category_id, category_name, child_count, id_name FROM category_details " +
            		"WHERE locale= ? AND " + "(category_id = '"+rootCategoryId + "' " + "OR " + "parent_id = "+ rootCategoryId + ") " +
            		"ORDER BY category_name ASC";
    
    private static final String SELECT_ALL_CATEGORIES_BY_LOCALE = 
    		"SELECT * FROM category_details " +
    		"WHERE locale= ? " +
    		"ORDER BY category_name ASC";
    
    private static final String SELECT_CATEGORY = 
    		"SELECT * FROM category_details " +
    		"WHERE locale= ? AND category_id = ? " +
    		"ORDER BY category_name ASC";
    private static final String SELECT_MIN_INFO_CATEGORY =
    		"SELECT _id, category_id, category_name, child_count, id_name  FROM category_details " +
    		"WHERE locale= ? AND category_id = ? " +
    		"ORDER BY category_name ASC";  
    
    /**
     * Same as SELECT_CHILDREN but leaves out one fixed category id.
     */
    private static final String SELECT_CHILDREN_NO_FREEBIE =
    		"SELECT _id, category_id, category_name, child_count, id_name " +
    		"FROM category_details " +
    		"WHERE locale= ? AND category_name != '' AND parent_id = ?  AND category_id != 55555 ";
    
    /**
     * Ends at category_id so the caller can append a NOT IN list; see the filtered
     * getChildCategoryCursor.
     */
    private static final String SELECT_CHILDREN_WITH_FILTER =
    		"SELECT _id, category_id, category_name, child_count, id_name " +
    		"FROM category_details " +
    		"WHERE locale= ? AND category_name != '' AND parent_id = ? AND category_id";
    
    /**
     * Returns an open cursor, which the caller must close.
     */
    public Cursor getTopLevelCategoryCursor(){
    	
    	String locale = Locale.getDefault().toString();
    	String [] params = { locale };
    	return getNormalCursor(SELECT_TOP, params);
    }

    /**
     * isPost selects post_supported rows, otherwise search_supported rows; alphabetical order is
     * added only when the API order setting is off, and otherwise no ORDER BY is applied.
     */
    public Cursor getChildCategoryCursor(String parentCategoryId, boolean isPost){
        String locale = Locale.getDefault().toString();
        String [] params = { locale, parentCategoryId };
        String whereStr;
        if (isPost) {
            whereStr = SELECT_CHILDREN_POST_WHERE;
        } else {
            whereStr = SELECT_CHILDREN_SEARCH_WHERE;
        }

        return getNormalCursor(SELECT_CHILDREN + whereStr +
                (NetworkConfig.getInstance().USE_API_CATEGORY_ORDER ? "" : SELECT_CHILDREN_ORDER_BY), params);
    }

    public Cursor getChildCategoryCursor(String parentCategoryId, boolean isPost, String [] categoriesIdForFilter){
        String locale = Locale.getDefault().toString();
        String [] params = { locale, parentCategoryId };
        String whereStr;
        String orderBy;
        if (isPost) {
            whereStr = SELECT_CHILDREN_POST_WHERE;
        } else {
            whereStr = SELECT_CHILDREN_SEARCH_WHERE;
        }
        orderBy = NetworkConfig.getInstance().USE_API_CATEGORY_ORDER ? "" : SELECT_CHILDREN_ORDER_BY;
        String resultToQuery;
        // With a null filter, the list between the NOT IN brackets is left empty.
        if (categoriesIdForFilter == null) {
            resultToQuery = "";
        } else {
            // Adds one ? per filtered id and appends the ids after locale and parent, so bind
            // order matches placeholder order; e.g. filter {"10","20"} gives NOT IN(?,?) with
            // params {locale, parent, "10", "20"}.
            StringBuilder placeholders = new StringBuilder();
            String [] allParams = new String[params.length + categoriesIdForFilter.length];
            System.arraycopy(params, 0, allParams, 0, params.length);
            for (int i = 0; i < categoriesIdForFilter.length; i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                allParams[params.length + i] = categoriesIdForFilter[i];
            }
            resultToQuery = placeholders.toString();
            params = allParams;
        }
        return getNormalCursor(SELECT_CHILDREN_WITH_FILTER + " NOT IN(" + resultToQuery + ") "+ whereStr +
                orderBy, params);
    }

    /**
     * Gets a list of categories with no order by and filter of supported
     *
     * @param parentCategoryId the category id you want get childs
     * @param isPost if the category is for a post or is for a search
     * @return a cursor over the child categories
     */
    public Cursor getChildCategoryCursorNoOrder(String parentCategoryId, boolean isPost){
        // Unlike getChildCategoryCursor, this ignores the API order setting and never adds an
        // ORDER BY.
        String locale = Locale.getDefault().toString();
        String [] params = { locale, parentCategoryId };
        return getNormalCursor(SELECT_CHILDREN +
                (isPost ? SELECT_CHILDREN_POST_WHERE : SELECT_CHILDREN_SEARCH_WHERE), params);
    }

    /**
     * Always restricts results to post-supported children; with applyOrderBy false, ordering is
     * skipped even when the API order setting is off.
     */
    public Cursor getCategoryCursorNoFreebies(String parentCategoryId, boolean applyOrderBy){
        String locale = Locale.getDefault().toString();
        String [] params = { locale, parentCategoryId };
        return this.getNormalCursor(SELECT_CHILDREN_NO_FREEBIE + SELECT_CHILDREN_POST_WHERE +
                (applyOrderBy ? (NetworkConfig.getInstance().USE_API_CATEGORY_ORDER ? "" : SELECT_CHILDREN_ORDER_BY) : ""), params);
    }

    /**
     * Counts rows for the given locale rather than the default one, and returns 0 if the query
     * fails.
     */
    public int getAllCategoriesByLocaleCount(String locale) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        int ret = 0;
        try {
            String [] params = { locale };
            c = db.rawQuery(SELECT_ALL_CATEGORIES_BY_LOCALE, params);
            ret = c.getCount();
        } catch (Exception e) {
            Log.e(TAG,"getAllCategoriesByLocaleCount() failure.", e);
        } finally {
            if(c != null) {
                c.deactivate();
                c.close();
            }
            if(db != null){
                db.close();
            }
        }
        return ret;
    }
    
    /**
     * Selects every column of the category's row for the default locale; the caller closes the
     * cursor.
     */
    public Cursor getCategoryCursor(String categoryId) {
    	
    	String locale = Locale.getDefault().toString();
    	String [] params = { locale, categoryId };
    	return this.getNormalCursor(SELECT_CATEGORY, params);
    }
	
	/**
	 * Same lookup, but only the columns that the list cursors use.
	 */
	public Cursor getCategoryMinInfoCursor(String categoryId) {
		
        String locale = Locale.getDefault().toString();
    	String [] params = { locale, categoryId };
    	return this.getNormalCursor(SELECT_MIN_INFO_CATEGORY, params);
    }

    /**
     * Gets the category name of the String passed as parameter
     *
     * @param categoryId the category id
     * @return the category name, empty if the category could not be found in the database
     */
    public String getCategoryName(String categoryId) {
    	
        // Stays empty when the row is missing or the query throws, because failures are only
        // logged.
        String categoryName = "";
        String locale = Locale.getDefault().toString();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
        	db = dbHelper.getReadableDatabase();
        	String [] params = { locale, categoryId };
        	c = db.rawQuery(SELECT_CATEGORY, params);
        	if(c != null && c.getCount() > 0){
        		c.moveToFirst();
        		categoryName = c.getString(c.getColumnIndex("category_name"));
        	}
	    } catch (Exception e) {
	        Log.e(TAG,"getCategoryName() failure.", e);
        } finally {
	    	if(c != null){
	    		c.deactivate();
	    		c.close();
	    	}
	    	if(db != null){
	    		db.close();
	    	}
	    }
        
        return categoryName;
    }

    /**
     * Gets the category id name of the String passed as parameter
     *
     * @param categoryId the category id
     * @return the category id name, empty if the category could not be found in the database
     */
    public String getCategoryIdName(String categoryId) {

        String categoryName = "";
        String locale = Locale.getDefault().toString();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            String [] params = { locale, categoryId };
            c = db.rawQuery(SELECT_CATEGORY, params);
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                categoryName = c.getString(c.getColumnIndex("id_name"));
            }
        } catch (Exception e) {
            Log.e(TAG,"getCategoryIdName() failure.", e);
        } finally {
            if(c != null){
                c.deactivate();
                c.close();
            }
            if(db != null){
                db.close();
            }
        }

        return categoryName;
    }
    
    /**
     * Gives the parent id for the default locale, or an empty string when the row is missing; a
     * stored NULL parent comes back as null.
     */
    public String getParentId(String categoryId) {
        
        return getParentId(SELECT_PARENT, categoryId, "parent_id");
    }

    /**
     * Gets the hierarchy string of a category.
     *
     * @param categoryId the category Id
     * @return the category hierarchy string (e.g. Travel > Airlines)
     */
    public String getCategoryHierarchyString(String categoryId) {

        String returnHeirarchy = "";
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            // getCategoryCursor opens its own readable handle from the same helper, so this cursor
            // does not come from db.
            c = getCategoryCursor(categoryId);
            if (c != null && c.getCount() > 0) {
                StringBuilder buffer = new StringBuilder();
                c.moveToFirst();
                buffer.append(c.getString(c.getColumnIndex("category_name")));

                String parentCategoryId = c.getString(c.getColumnIndex("parent_id"));
                // Adds at most one parent level; a root, null or missing parent leaves just the
                // category name.
                if (parentCategoryId != null && !parentCategoryId.equals(rootCategoryId)) {
                    c.deactivate();
                    c.close();
                    c = getCategoryCursor(parentCategoryId);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        String parentCategoryName = c.getString(c.getColumnIndex("category_name"));
                        // Prepare to add parent name if we havn't already reached max legnth (will take 3 more characters + len(parentName)
                        if ((buffer.length() + 3 + parentCategoryName.length()) < 100) {
                            // Example: Airlines with parent Travel gives 8 + 3 + 6 = 17, which is
                            // under 100, so the result is "Travel > Airlines"; a total of 100 or
                            // more keeps only the child name.
                            buffer.insert(0, " > ");
                            buffer.insert(0, parentCategoryName);
                        }
                    }
                }

                returnHeirarchy = buffer.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCategoryHierarchyString() failure.", e);
        } finally {
            if (c != null) {
                c.deactivate();
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return returnHeirarchy;
    }

    /**
     * Builds names child first, joined by single spaces (e.g. "Airlines Travel"), walking up until
     * the root id, a null parent or a missing row, with no length limit.
     */
    public String getFullCategoryHierarchy(String categoryId) {

        String returnHeirarchy = "";
        String locale = Locale.getDefault().toString();
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = dbHelper.getReadableDatabase();
            String [] params = { locale, categoryId };
            c = db.rawQuery(SELECT_CATEGORY, params);
            if(c != null && c.getCount() > 0){
                StringBuilder buffer = new StringBuilder();
                c.moveToFirst();
                buffer.append(c.getString(c.getColumnIndex("category_name")));

                String parentCategoryId = c.getString(c.getColumnIndex("parent_id"));
                // Some top-level categories have no parent, so account for that too.
                if (parentCategoryId != null) {
                    while(parentCategoryId != null && !parentCategoryId.equals(rootCategoryId)) {
                        c.deactivate();
                        c.close();
                        params = new String [] { locale, parentCategoryId };
                        // Reuses the same open database for each ancestor instead of reopening it
                        // for every level.
                        c = db.rawQuery(SELECT_CATEGORY, params);
                        if(c.getCount() > 0){
                            c.moveToFirst();
                            buffer.append(" ").append(c.getString(c.getColumnIndex("category_name")));
                            parentCategoryId = c.getString(c.getColumnIndex("parent_id"));
                        } else {
                            break;
                        }
                    }
                }
                returnHeirarchy = buffer.toString();
            }
        } catch (Exception e) {
            Log.e(TAG,"getFullCategoryHierarchy() failure.", e);
        } finally {
            if(c != null){
                c.deactivate();
                c.close();
            }
            if(db != null){
                db.close();
            }
        }
        return returnHeirarchy;
    }

    /**
     * Climbs one parent at a time and returns the last id whose parent is null, empty or the root,
     * which is the top category under the root; an id with no row is returned unchanged because
     * its parent comes back empty.
     */
    public String getL1CategoryIdForCategory(String childCategoryId) {
        String parentCategoryId = childCategoryId;
        do {
            childCategoryId = parentCategoryId;
            parentCategoryId = getParentId(childCategoryId);
        } while(parentCategoryId != null && parentCategoryId.length() != 0 && !parentCategoryId.equals(rootCategoryId));
        return childCategoryId;
    }

    /**
     * Gets the categories names hierarchy of a category as String array.
     *
     * @param childCategoryId the category Id
     * @return the category names hierarchy as String array(e.g. {"Travel" , "Airlines"})
     */
    public String[] getCategoryNamesArray(String childCategoryId) {
        // Collects names child first, then copies them in reverse so the top category comes first;
        // each level opens the database twice, once for the name and once for the parent.
        List<String> names = new ArrayList<String>();
        String parentCategoryId = childCategoryId;
        do {
            childCategoryId = parentCategoryId;
            names.add(getCategoryName(childCategoryId));
            parentCategoryId = getParentId(childCategoryId);
        } while((parentCategoryId != null && parentCategoryId.length() != 0) && !parentCategoryId.equals(rootCategoryId));
        String[] namesArray = new String[names.size()];
        int i = 0;
        // Example: the list [Airlines, Travel] becomes {"Travel", "Airlines"}.
        for (int j = names.size() - 1; j > -1; j--) {
        	namesArray[i++] = names.get(j);
        }
        return namesArray;
    }

    /**
     * Gets the categories id names hierarchy of a category as String array.
     *
     * @param childCategoryId the category Id
     * @return the category id names hierarchy as String array
     */
    public String[] getCategoryIdNamesArray(String childCategoryId) {
        // Same walk as getCategoryNamesArray, but it collects id_name values instead of names.
        List<String> names = new ArrayList<String>();
        String parentCategoryId = childCategoryId;
        do {
            childCategoryId = parentCategoryId;
            names.add(getCategoryIdName(childCategoryId));
            parentCategoryId = getParentId(childCategoryId);
        } while((parentCategoryId != null && parentCategoryId.length() != 0) && !parentCategoryId.equals(rootCategoryId));
        String[] namesArray = new String[names.size()];
        int i = 0;
        for (int j = names.size() - 1; j > -1; j--) {
            namesArray[i++] = names.get(j);
        }
        return namesArray;
    }

	/**
	 * Returns 0 for a null or empty id without touching the database; otherwise it returns the
	 * count from readNodeLevel.
	 */
	public int getNodeLevel(String categoryId) {
        int level = 0;
        if (categoryId != null && categoryId.length() != 0) {
                level = readNodeLevel(SELECT_PARENT, categoryId, rootCategoryId);
        }
		return level;
	}

    public void insertCategories(List<Category> categories, Handler handler, final String progressTag) throws Exception {

        // Returns without opening the database when there is nothing to insert.
        if (categories == null || categories.size()==0) return;

        SQLiteDatabase db = null;

        int count = categories.size();
        String locale = Locale.getDefault().toString();
        // Without a created root, the list's last element is moved to the front; this changes the
        // caller's list, and count stays valid because the size does not change.
        if (!NetworkConfig.getInstance().CREATE_ROOT_CATEGORY) {
            Category cat = categories.remove(count-1);
            categories.add(0, cat);
        }
        Log.d(TAG, "inserting " + categories.size() + " categories for locale "+ locale);
        try {
            db = dbHelper.getWritableDatabase();
            // The statement is compiled once and reused for each row, with clearBindings resetting
            // its parameters between rows.
            SQLiteStatement insertStatement = db.compileStatement(INSERT_STATEMENT);
            db.beginTransaction();
            for (int i=0; i<count; i++) {
                // Progress goes out after every tenth row (10, 20, ...), plus a final count/count
                // message once the transaction is marked successful.
                if (progressTag!=null && (i+1) % 10 ==0) {
                    sendProgress(handler, progressTag, i+1, count);
                }

                Category eachItem = categories.get(i);
                insertStatement.bindString(1, eachItem.getCategoryId());
                String parentCategoryId = eachItem.getParentId();
                // bindString rejects null, so the parent is bound only when present; after
                // clearBindings, an unbound slot is inserted as NULL.
                if(null != parentCategoryId) {
                    insertStatement.bindString(2, parentCategoryId);
                }
                insertStatement.bindLong(3, eachItem.getChildCount());
                insertStatement.bindString(4, eachItem.getCategoryName());
                insertStatement.bindString(5, eachItem.getParentCategoryName());
                insertStatement.bindString(6, locale);
                insertStatement.bindLong(7, eachItem.isSearchSupported() ? 1 : 0); //searchSupported, 1=yes, 0=no,
                insertStatement.bindLong(8, eachItem.isPostSupported() ? 1 : 0); //postSupported, 1=yes, 0=no
                // id_name falls back to the category name when no id name was supplied.
                insertStatement.bindString(9, eachItem.getIdName() != null ? eachItem.getIdName() : eachItem.getCategoryName());

                if (NetworkConfig.getInstance().debugFlag) Log.d(TAG, "insert: "+eachItem);
                insertStatement.execute();
                insertStatement.clearBindings();
            }
            // Marks the transaction for commit; the commit itself happens at endTransaction in the
            // finally block.
            db.setTransactionSuccessful();
            if (progressTag!=null) {
                sendProgress(handler, progressTag, count, count);
            }
        } catch (Exception e) {
            Log.e(TAG, "insertCategories() failure.", e);
            // On failure, the transaction ends without the success mark, so every row is rolled
            // back; db is then set to null so the finally block does not end or close it a second
            // time before the exception is rethrown.
            if (db != null) {
                db.endTransaction();
                db.close();
                db = null;
            }
            throw e;
        }
        finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Deletes the category's rows for every locale, not just the default one.
     */
    public void deleteCategory(String categoryId) {

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(DELETE_ROW, new String[] { categoryId });
        db.close();
    }

    /**
     * Empties the table for all locales.
     */
    public void clearTable() {
    	
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("category_details", null, null);
        db.close();
    }
    
    /**
     * A null locale does nothing; a failure is logged and rethrown after the database is closed.
     */
    public void clearTable(String locale) throws Exception {
        SQLiteDatabase db = null;
        if(locale != null){
            try {
        	    db = dbHelper.getWritableDatabase();
        	    db.execSQL(CLEAR_TABLE, new String[]{locale});
            } catch (Exception e) {
                Log.e(TAG, "clearTable() failure.", e);
                throw e;
            }finally {
        	    if(db != null){
        		    db.close();
        	    }
            }
        }
    }

    /**
     * Closes the shared helper, which also closes any database it still holds open.
     */
    public void close() {
    	dbHelper.close();
    }
    
    /**
     * Posts to the handler so the progress message is built and sent on the handler's thread;
     * percentage uses integer division, e.g. 25 of 80 gives 31, and total is never zero because
     * insertCategories returns early on an empty list.
     */
    private void sendProgress(Handler handler, final String tag, final int count, final int total) {
        handler.post(new Runnable() {
            public void run() {
                int percentage = count * 100 / total;
                GetCategoriesProgressRequest progressRequest;
                progressRequest = new GetCategoriesProgressRequest(total, count, 0, percentage);
                progressRequest.setTag(tag).sendMessage();
            }
        });
    }
    
    /**
     * Climbs parents recursively until the parent is empty or the root, and returns the topmost id
     * below the root; a null or root input is returned as is, and a stored NULL parent makes the
     * result null.
     */
    public String getSuperCategoryId(String categoryId) {
        if(categoryId != null && !categoryId.equals(rootCategoryId)) {
        	String parent = getParentId(categoryId);
        	if (!"".equals(parent) && !rootCategoryId.equals(parent))
        		categoryId = getSuperCategoryId(parent); // run again...after moving up to super parent
        }
        return categoryId;
    }
}
