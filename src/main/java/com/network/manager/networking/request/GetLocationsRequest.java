/*
 * Downloads the location tree, sending an etag derived from the local location database and the
 * cache key "location" so that the server can answer 304. On 304 with no database file present, it
 * unpacks the bundled gzip database to storage, checks its SQLite version and stores the bundled
 * etag. On a full reply it parses the XML, replaces the rows for the current locale and stores the
 * etag. Progress is posted through a Handler created in the constructor, so the request must be
 * built on a thread that has a Looper.
 */
package com.network.manager.networking.request;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Handler;
import android.util.Log;

import com.network.manager.R;
import com.network.manager.data.workers.CacheDBWorker;
import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.exceptions.BadDatabaseException;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.api.progress.GetLocationsProgressRequest;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Location;
import com.network.manager.util.Utils;
import com.network.manager.util.handlers.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class GetLocationsRequest extends ClassifiedsApi<List<Location>> {

	/**
	 * Bound to the Looper of the constructing thread; progress messages run there, not on the
	 * thread that does the copy or the insert.
	 */
	private Handler handler;

	public GetLocationsRequest() {
		this(null, null);
	}

	public GetLocationsRequest(String locationId, String depth) {
		super();

		handler = new Handler();

		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$
		String nextPath = "locations";
		// A null or empty id requests "locations"; an id "123" gives "locations/123".
		if (locationId != null && locationId.length() > 0) {
			nextPath += ("/" + locationId);
		}
		url += nextPath; //$NON-NLS-1$

		// Depth is sent only when non-empty, and expansion is always requested.
		if (depth != null && depth.length() > 0) {
			httpURLParameters.put("depth", depth); //$NON-NLS-1$		
		}

		httpURLParameters.put("_expanded", "true");

		// The etag is fixed at construction, from the database row count and the cache as they are
		// at that moment.
		setEtag(generateEtag());
	}

	/**
	 * Posts a progress message for the default location database copy.
	 */
	private void sendProgress(final int totalBytes) {
		Log.i(getClass().getSimpleName(), "copied " + totalBytes + " of default location database");
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Reports the running byte count as the second argument and zero for the other
				// counts.
				new GetLocationsProgressRequest(0, totalBytes, 0, 0).setTag(progressTag).sendMessage();
			}
		});
	}

	public void addHttpHeaders(HttpRequestBase httpRequestBase) throws Exception {
		super.addHttpHeaders(httpRequestBase);
		httpRequestBase.setHeader("Cache-Control", "no-store");
	}

	/**
	 * This handles the scenario when no changes have been made to the location
	 * database. The expected output from this function is to copy the built in
	 * location database to device storage. We must handle this file being
	 * corrupt.
	 */
	public boolean onHTTP304(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultInputStream) {
		int dbVersion = -1;
		// The error code is cleared first; failures while copying are reported only through
		// errorString.
		setErrorCode(ApiErrorCode.NoError);

		saveUserCredentials(httpResponse);

		// The bundled copy is made only when no database file exists, so an existing database is
		// never overwritten here.
		if (!LocationDBWorker.databaseExists()) {
			FileOutputStream fout = null;
			InputStream fin = null;
			GZIPInputStream zip = null;
			try {
				File f = LocationDBWorker.getDatabaseFile();
				fout = new FileOutputStream(f);

				fin = NetworkConfig.getAppContext().getResources().openRawResource(R.raw.locations);
				zip = new GZIPInputStream(fin);

				int totalBytes = 0;

				// A read can return fewer than 65536 bytes, so the number of progress posts
				// follows the number of reads, plus one final post after the loop.
				byte readBuffer[] = new byte[65536];
				int bytesRead = 0;
				while ((bytesRead = zip.read(readBuffer)) != -1) {
					fout.write(readBuffer, 0, bytesRead);
					totalBytes += bytesRead;

					if (progressTag != null)
						sendProgress(totalBytes);
				}

				if (progressTag != null)
					sendProgress(totalBytes);

				// Streams are closed before SQLite opens the file, so the database is read from a
				// completely written file.
				zip.close();
				fin.close();
				fout.flush();
				fout.close();

				Log.i(getClass().getSimpleName(), "checking default location database version");
				// Opened read-only just to read the SQLite user_version that getVersion() returns.
				SQLiteDatabase searchDatabase = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
				dbVersion = searchDatabase.getVersion();
				searchDatabase.close();

				// A version mismatch throws BadDatabaseException, whose catch below sets
				// errorString.
				if (dbVersion != NetworkConfig.getInstance().DATABASE_VERSION) {
					Log.e(getClass().getSimpleName(), "bad database version " + dbVersion + " found...wanted "
							+ NetworkConfig.getInstance().DATABASE_VERSION);
					throw new BadDatabaseException();
				}

				/* we've copied over the static location rows successfully */
				String localeStr = Locale.getDefault().toString();

				// Saving the bundled etag for this locale makes the next request ask only for
				// changes since the bundled data.
				String eTag = Utils.resolveEtag("location_details", localeStr);
				updateEtag(eTag);
			} catch (SQLiteDatabaseCorruptException e) {
				Log.e(getClass().getSimpleName(),
						"corrupt default location database...force full load from API", e);
				// The cache is set to "0", and the file is deleted, so generateEtag() on the next
				// request returns the cached "0", which forces a full load.
				updateEtag("0");

				if (!LocationDBWorker.deleteDatabaseFile())
					Log.e(getClass().getSimpleName(), "unable to delete location database for corrupted copy restart");

				errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabase,
						e.getClass().getSimpleName());
			} catch (BadDatabaseException e) {

				errorString = NetworkConfig.getAppContext().getString(R.string.BadDatabaseVersion, dbVersion ,
						NetworkConfig.getInstance().DATABASE_VERSION);
				Log.e(getClass().getSimpleName(), "Incorrect database version.", e);
			} catch (IOException e) {

				errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
				Log.e(getClass().getSimpleName(), "Unable to create default database.", e);
				// A partial copy is deleted, so the next 304 copies the bundled database again.
				LocationDBWorker.deleteDatabaseFile();

			} catch (Exception e) {
				// Any other failure only sets errorString from the exception's class name and logs
				// it.
				errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabase,
						e.getClass().getSimpleName());

				Log.e(getClass().getSimpleName(), "Unable to create default database.", e);
			} finally {
				// Closes whatever was opened on the failure paths; errors on close are ignored.
				try { if (zip != null) zip.close(); } catch (IOException e) { }
				try { if (fin != null) fin.close(); } catch (IOException e) { }
				try { if (fout != null) fout.close(); } catch (IOException e) { }
			}
		}

		// Returns false on every path, whether the copy succeeded or failed.
		return false;
	}

	@Override
	public boolean canDumpBytes() {
		return (httpStatus == 0);
	}

	@Override
	public List<Location> processReply() throws ParserConfigurationException, SAXException, IOException {
		// A 304 reply is not parsed; the data then comes from the copy made in onHTTP304.
		if (httpStatus == 304) {
			log("processReply: HTTP_NOT_MODIFIED");
			return null;
		}

		List<Location> result = XMLParser.parseLocations(getResultStream(), false);
		getResultStream().close();

		/*
		 * if we get back an empty list, then return a NoRowsException API error
		 */
		if (result.size() == 0) {
			// Checked before clearTable, so an empty reply leaves the existing rows in place and
			// returns null with an error string.
			errorString = NetworkConfig.getAppContext().getString(R.string.DatabaseInsertError,
					"NoRowsException");
			return null;
		}

		/* write this to the database */
		LocationDBWorker databaseWorker;
		try {
			databaseWorker = new LocationDBWorker();
			// Only the current locale's rows are cleared before the insert, which posts its
			// progress through the same handler.
			databaseWorker.clearTable(Locale.getDefault().toString());
			databaseWorker.insertLocations(result, handler, progressTag);
		} catch (SQLiteDiskIOException e) {

			errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
			Log.e(getClass().getSimpleName(), "Unable to create default database.", e);
			return null;

		} catch (IllegalStateException e) {

			errorString = NetworkConfig.getAppContext().getString(R.string.UnableToCopyDatabaseIOException);
			Log.e(getClass().getSimpleName(), "Unable to create default database.", e);
			return null;

		} catch (Exception e) {

			errorString = NetworkConfig.getAppContext().getString(R.string.DatabaseInsertError,
					e.getClass().getSimpleName());
			Log.e(getClass().getSimpleName(), "Unable to insert data into database.", e);
			return null;
		}

		// Reached only after a successful insert, so a failed insert never stores a new etag.
		databaseWorker.close();
		String etag = getEtag();
		// Stored under "location", the key that generateEtag() reads on the next request.
		updateEtag(etag);

		return result;
	}

	/**
	 * Returns "0" when the database exists but holds no rows for the current locale; otherwise it
	 * returns the cached etag or the bundled default. An exception while counting is logged, and
	 * the cached or default etag is used.
	 */
	private String generateEtag() {
		String localeStr = Locale.getDefault().toString();

		// first, validate the existing content for the current locale
		if (LocationDBWorker.databaseExists()) {
			try {
				LocationDBWorker worker = new LocationDBWorker();
				int rowCount;
				try {
					rowCount = worker
							.getAllLocationsByLocaleCount(localeStr);
				} finally {
					worker.close();
				}
				// For example, with locale "en_US" and a count of 0, "0" is returned whatever
				// value is cached.
				if (rowCount == 0) {
					/*
					 * we have no location data yet for this locale so force a
					 * full reload
					 */
					Log.e(getClass().getSimpleName(),
							"generateEtag: no locations found in database for locale '"
									+ localeStr + "'; forcing database refresh");
					return "0";
				} else {
					Log.i(getClass().getSimpleName(),
							"generateEtag: found " + rowCount
									+ " locations for locale '" + localeStr
									+ "'");
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(),
						"generateEtag: failed to generate etag.", e);
			}
		}

		// next, generate the etag based on the existing cached value or a
		// predefined value
		String retval = null;
		CacheDBWorker cacheDatabaseWorker = new CacheDBWorker();
		retval = cacheDatabaseWorker.getValue("location");
		cacheDatabaseWorker.close();
		// Nothing is cached yet, so the etag of the bundled data for this locale is used.
		if (retval == null) {
			retval = Utils.resolveEtag("location_details",
					localeStr);
			Log.i(getClass().getSimpleName(),
					"generateEtag: using default eTag '" + retval
							+ "' for locale '" + localeStr + "'");
		} else {
			Log.i(getClass().getSimpleName(),
					"generateEtag: using cached eTag '" + retval
							+ "' for locale '" + localeStr + "'");
		}

		return retval;
	}

	private void updateEtag(String eTag) {
		// A null etag leaves the cached value unchanged.
		if (eTag != null) {
			Log.d(getClass().getSimpleName(),
					"updating location etag for locale '"
							+ Locale.getDefault().toString() + "' to '" + eTag
							+ "'");

			CacheDBWorker cacheWorker = new CacheDBWorker();
			cacheWorker.updateValue(
					"location",
					eTag);
			cacheWorker.close();
		}
	}
}
