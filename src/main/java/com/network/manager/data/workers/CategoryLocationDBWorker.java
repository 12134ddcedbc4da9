/*
 * Base class for category workers: it holds the SQLiteOpenHelper, which a subclass must assign,
 * plus helpers that run caller-supplied SQL. getNormalCursor leaves its cursor for the caller to
 * close, while the other helpers close their cursor and database themselves and log and swallow
 * failures.
 */
package com.network.manager.data.workers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class CategoryLocationDBWorker {
	private static final String TAG = CategoryLocationDBWorker.class.getSimpleName();

    /**
     * Must be set by a subclass constructor, because every helper here dereferences it.
     */
    protected SQLiteOpenHelper dbHelper;
	
	protected Cursor getCursor(String qry, String[] params) {
		
		return getNormalCursor(qry, params);
	}
	
	/**
	 * Leaves the database open and returns the live cursor, so closing it is the caller's job.
	 */
	protected Cursor getNormalCursor(String qry, String[] params) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.rawQuery(qry, params);
	}
	
	/**
	 * Binds the id first and the default locale second, so qry must use that order; returns an
	 * empty string when no row matches or the query fails.
	 */
	protected String getParentId(String qry, String categoryId, String colName) {
        Cursor c = null;
        String parentId = "";
        SQLiteDatabase db = null;
        String locale = Locale.getDefault().toString();
        String [] params = { categoryId, locale };

        try {
            db = dbHelper.getReadableDatabase();
            c = db.rawQuery(qry, params);
            int count = c.getCount();
            if(count > 0) {
                c.moveToFirst();
                parentId = c.getString(c.getColumnIndex(colName));
            }
        }
        catch (Exception e) {
            Log.e(TAG, "getParentId() failure.", e);
        }
        finally {
            if(c != null){
                c.deactivate();
                c.close();
            }

            if(db != null){
                db.close();
            }
        }

        return parentId;
    }
	
	/**
	 * Fills the arrays from the end backward, one slot per row, and returns the index of the first
	 * filled slot; sql binds locale then id and returns id, name, child count and next id as
	 * columns 0 to 3. Example: length 5 and three rows fill slots 4, 3 and 2 and return 2.
	 */
	protected int readPathHeirarchy(String sql, String startId, String rootId, String[] path, String[] names, int[] childCount) {
		
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
        String locale = Locale.getDefault().toString();
        Cursor c = null;
        int count = path.length;
        try {
        	do {
        		String [] params = { locale, startId };
        		c = db.rawQuery(sql, params);
        		int rows = c.getCount();
            	if(rows > 0) {
                    c.moveToFirst();
                    count--;
                    path[count] = c.getString(0);
                    names[count] = c.getString(1);
                    childCount[count] = c.getInt(2);
                    startId = c.getString(3);
            	} else {
            		break;
            	}
            	c.deactivate();
        	    c.close();
        	    c = null;
        	}
        	while(startId != null && !startId.equals(rootId));
        }
        catch (Exception e) {
			Log.e(TAG, "readPathHeirarchy() failure.", e);
		}
		finally {
			if(c != null){
				c.deactivate();
				c.close();
			}
			
			if(db != null){
				db.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Counts rows found while stepping from id to id, using column 0 of each row as the next
	 * lookup, and stops at a missing row, null, an empty string or the root id; sql binds the id
	 * first and the locale second.
	 */
	protected int readNodeLevel(String sql, String categoryId, String rootId) {
		
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	int level = 0;
    	Cursor c = null;
        try {
        	do {
        		String locale = Locale.getDefault().toString();
        		String [] params = { categoryId, locale };
        		c = db.rawQuery(sql, params);
            	if(c.getCount() > 0) {
            		level++;
                    c.moveToFirst();
                    categoryId = c.getString(0);
            	} else {
            		break;
            	}
            	c.deactivate();
        	    c.close();
        	    c = null;
        	}
        	while(categoryId != null && !categoryId.equals(rootId) && !categoryId.equals(""));
        }
        catch (Exception e) {
			Log.e(TAG, "readNodeLevel() failure.", e);
		}
		finally {
			if(c != null){
				c.deactivate();
				c.close();
			}
			
			if(db != null){
				db.close();
			}
		}
        
		return level;
	}
}
