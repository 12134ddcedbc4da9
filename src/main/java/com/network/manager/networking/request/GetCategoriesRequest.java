/*
 * Keeps the on-device category database in step with the categories endpoint, using an eTag kept
 * under the "category" key of the cache table. The constructor builds the url and sets the eTag
 * from generateEtag. On a 304 reply, onHTTP304 leaves an existing database alone; when none
 * exists, it unpacks the bundled gzip database from raw resources, checks its version and stores
 * the bundled eTag. A full reply is parsed in processReply, written to the database by saveToDB,
 * and its eTag is stored. Progress reaches the UI through handler posts, and only while
 * progressTag is set.
 */
package com.network.manager.networking.request;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Handler;
import android.util.Log;

import com.network.manager.R;
import com.network.manager.data.workers.CacheDBWorker;
import com.network.manager.data.workers.CategoryDBWorker;
import com.network.manager.exceptions.BadDatabaseException;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.api.progress.GetCategoriesProgressRequest;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Category;
import com.network.manager.util.Utils;
import com.network.manager.util.handlers.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

public class GetCategoriesRequest extends ClassifiedsApi<List<Category>>
{
	
	/**
	 * new Handler() binds to the Looper of the constructing thread, so posted progress runs there
	 * and the request must be built on a thread that has a Looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Get specific Categories.
	 *
	 * @param resourceId - the category id to check for parent descendants
	 * @param depthValue - How many levels to retrieve.
	 */

	GetCategoriesRequest(String resourceId, String depthValue)
	{
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		String folderString = "categories/";
		// With no resource id the url ends in categories/; with id 10 it ends in categories/10.
		if(resourceId != null && resourceId.length() > 0)
		{
			folderString += resourceId;
		}

		url += folderString;

		// depth is sent only when non-empty, while _expanded=true is always sent.
		if(depthValue != null && depthValue.length() > 0)
		{
			httpURLParameters.put("depth", depthValue);
		}
		httpURLParameters.put("_expanded", "true");

        // The eTag is fixed when the request is built, from the database and cache state at that
        // moment.
        setEtag(generateEtag());
	}

	/** Get the top level categories. */
	public GetCategoriesRequest()
	{
		this(null, null);
	}
	
	/** Used to notify UI of progress. */
	private void sendProgress(final int totalBytes)
	{
		Log.d(this.getClass().getSimpleName(), "copied " + totalBytes + " of default category database");

        // Posting moves the creation and sending of the progress message onto the handler's
        // thread; totalBytes is final so the Runnable can capture it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GetCategoriesProgressRequest progress = new GetCategoriesProgressRequest(0, totalBytes, 0, 0);
                progress.setTag(progressTag).sendMessage();
            }
        });
	}

	/** overloaded to add no cache fix. */
	@Override
	public void addHttpHeaders(HttpRequestBase httpRequestBase)
            throws Exception
	{
		super.addHttpHeaders(httpRequestBase);
		/** Never use a cached version of the category list. */
		httpRequestBase.setHeader("Cache-Control", "no-store");
	}

	public boolean onHTTP304(AbstractHttpClient client, HttpResponse response, InputStream responseBody)
	{
		// A 304 is an expected outcome here, so the error code is reset to NoError before any
		// copying.
		this.setErrorCode(ApiErrorCode.NoError);
		this.saveUserCredentials(response);
		
		// check for database on device
    	if (!CategoryDBWorker.databaseExists())
    	{
    		// Stays -1 until the copied file has been opened and its version read.
    		int databaseVersion = -1;
    		
    		InputStream is = null;
    		GZIPInputStream gzis = null;
    		FileOutputStream fos = null;
    		
    		try
    		{
    			File db = CategoryDBWorker.getDatabaseFile();
    			// Opening the output stream creates or truncates the database file before the
    			// resource is read, so a later failure can leave a partial file on disk.
    			fos = new FileOutputStream(db);
    	        is = NetworkConfig.getAppContext().getResources().openRawResource(R.raw.categories);
    	        gzis = new GZIPInputStream(is);
    	        
    	        // Each read of up to 64 KiB is written out and, with a progress tag, reported with
    	        // the running total; the final total is posted once more after the loop, so the UI
    	        // sees it twice.
    	        byte[] buffer = new byte[65536];
                int bytesRead;
                int totalBytes = 0;

                //read from is to buffer
                while((bytesRead = gzis.read(buffer)) !=-1)
                {
                	fos.write(buffer, 0, bytesRead);
                	totalBytes += bytesRead;

					//tell the UI we are proceeding
                	if(progressTag != null)
                	{
                		sendProgress(totalBytes);
                	}
                }

                //tell the UI we finished
                if(progressTag != null)
            	{
            		sendProgress(totalBytes);
            	}

                //close input stream
                gzis.close();
                is.close();
                
                //close output stream
                fos.flush();
                fos.close();
                
                // check the version
                Log.i(this.getClass().getSimpleName(), "checking default category database version");
        		// The output was flushed and closed just above, so SQLite opens the complete copy,
        		// read-only, only to read its user version.
        		SQLiteDatabase db2 = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        		databaseVersion = db2.getVersion();
        		db2.close();
        		// A mismatch with DATABASE_VERSION throws BadDatabaseException, which the matching
        		// catch below turns into an error string naming both versions, e.g. found 3,
        		// wanted 5.
        		if(databaseVersion != NetworkConfig.getInstance().DATABASE_VERSION)
        		{
        			Log.e(this.getClass().getSimpleName(), "bad database version " + databaseVersion + " found...wanted " + NetworkConfig.getInstance().DATABASE_VERSION);
        			throw new BadDatabaseException();
        		}

                //success, record the etag
                String etag = Utils.resolveEtag("category_details", Locale.getDefault().toString());
				// On success the stored eTag is the bundled one for the current locale, so the
				// next generateEtag reads the value that matches the copied data.
				updateEtag(etag);
				return false;
    		}
    		catch(SQLiteDatabaseCorruptException e)
    		{
    			//bad copy, need to load from API
    			Log.e(this.getClass().getSimpleName(), "corrupt default category database...force full load from API", e);
    			
    			//set etag to 0 so a full API call is made next time
    			updateEtag("0");
    			
    			//try to delete the corrupted database
    			if(!CategoryDBWorker.deleteDatabaseFile())
    			{
    				Log.e(this.getClass().getSimpleName(), "unable to delete category database for corrupted copy restart");
    			}
    			
    			this.errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabase, e.getClass().getSimpleName());
    		}
    		catch(BadDatabaseException e)
    		{
    			this.errorString = NetworkConfig.getAppContext().getString(R.string.BadDatabaseVersion, databaseVersion, NetworkConfig.getInstance().DATABASE_VERSION);
    			Log.e(this.getClass().getSimpleName(), "Incorrect database version.", e);
    		}
    		catch(IOException e)
    		{
    			this.errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
    			Log.e(this.getClass().getSimpleName(), "Unable to create default database.", e);
    			// A partial copy is deleted, so the next 304 copies the bundled database again.
    			CategoryDBWorker.deleteDatabaseFile();
    		}
    		catch(Exception e)
    		{
    			// Any other failure lands here, such as a missing raw resource, which raises a
    			// runtime exception.
    			this.errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabase, e.getClass().getSimpleName());
    			Log.e(this.getClass().getSimpleName(), "Unable to create default database.", e);
    		}
    		finally
    		{
    			// Each close has its own try so that one failing close does not skip the others.
    			try { if(gzis != null) gzis.close(); } catch(IOException e) { }
    			try { if(is != null) is.close(); } catch(IOException e) { }
    			try { if(fos != null) fos.close(); } catch(IOException e) { }
    		}
    	}
		
		return false;
	}

	@Override
	public boolean canDumpBytes()
	{
		// do not dump bytes if http error occurred
		if(httpStatus != 0)
		{
			return false;
		}
		
		return true;
	}

    @Override
	public List<Category> processReply() throws Exception
	{
		// check if we have new data to process
		if(httpStatus == 304)
		{
			log("processReply: HTTP_NOT_MODIFIED");
			return null;
		}
		else
		{
			List<Category> categoryList = XMLParser.parseCategoryResponse(getResultStream());
			getResultStream().close();
			// Rows go into the database before the eTag is stored; updateEtag skips a null eTag,
			// which leaves the previous one in place.
			saveToDB(categoryList);
            String etag = getEtag();
            updateEtag(etag);
			return categoryList;
		}
	}
	
	private void saveToDB(List<Category> categories)
	{
		CategoryDBWorker db = null;
		// An empty reply is recorded as a NoRowsException insert error, and the existing rows are
		// left untouched.
		if(categories.size() == 0)
		{
			this.errorString = NetworkConfig.getAppContext().getString(R.string.DatabaseInsertError, "NoRowsException");
		}
		else
		{
			try
			{
				db = new CategoryDBWorker();
				// Rows for the current locale are cleared first, so the insert replaces that
				// locale's categories.
				db.clearTable(Locale.getDefault().toString());
				db.insertCategories(categories, handler, progressTag);
			}
			catch (SQLiteDiskIOException e)
			{
				// Disk I/O failures and IllegalStateException share the I/O message; any other
				// exception is reported by class name.
				this.errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
			}
			catch(IllegalStateException e)
			{
				this.errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
			}
			catch(Exception e)
			{
				this.errorString = NetworkConfig.getAppContext().getString(R.string.DatabaseInsertError, e.getClass().getSimpleName());
			}
			finally
			{
				if(db != null)
				{
					db.close();
				}
			}
		}
	}

    private String generateEtag()
    {
        // see if the category table has rows for this locale
        // if so, we'll pull our cached eTag
        String locale = Locale.getDefault().toString();
        String retval;

        // When no database file exists, the count check is skipped and the eTag comes straight
        // from the cache or the bundled default.
        if(CategoryDBWorker.databaseExists())
        {
            try
            {
                CategoryDBWorker categoryDBWorker = new CategoryDBWorker();
                int locationCount;
                try
                {
                    locationCount = categoryDBWorker.getAllCategoriesByLocaleCount(locale);
                }
                finally
                {
                    categoryDBWorker.close();
                }

                // Zero categories for the locale, e.g. after switching to a locale not yet loaded,
                // returns "0", the same value stored after a corrupt copy, so the cached eTag is
                // not used.
                if(locationCount == 0)
                {
                    Log.w(this.getClass().getSimpleName(), "generateEtag: no locations found in database for locale '" + locale + "'; forcing database refresh");
                    return "0";
                }
                else
                {
                    Log.i(this.getClass().getSimpleName(), "generateEtag: found " + locationCount + " locations for locale '" + locale + "'");
                }
            }
            catch(Exception e)
            {
                // Counting errors are only logged; control falls through to the cached eTag.
                Log.e(this.getClass().getSimpleName(), "generateEtag: failed to generate tag.", e);
            }
        }

        CacheDBWorker cacheDBWorker = new CacheDBWorker();
        retval = cacheDBWorker.getValue("category");
        cacheDBWorker.close();

        // A cached value wins; only when the category key is absent does the bundled per-locale
        // default apply.
        if(retval == null)
        {
            // get the default eTag for the locale, if exists
            retval = Utils.resolveEtag("category_details", locale);
            Log.i(this.getClass().getSimpleName(), "generateEtag: using default eTag '" + retval + "' for locale '" + locale + "'");
        }
        else
        {
            Log.i(this.getClass().getSimpleName(), "generateEtag: using cached eTag '" + retval + "' for locale '" + locale + "'");
        }

        return retval;
    }

    private void updateEtag(String etag)
    {
        if(etag != null)
        {
            String locale = Locale.getDefault().toString();
            Log.d(this.getClass().getSimpleName(), "updating category etag for locale '" + locale + "' to '" + etag + "'");
            CacheDBWorker cacheDBWorker = new CacheDBWorker();
            // The cache key is "category" for every locale; the locale only appears in the log.
            cacheDBWorker.updateValue("category", etag);
            cacheDBWorker.close();
        }
    }
}
