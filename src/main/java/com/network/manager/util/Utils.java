package com.network.manager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.network.manager.networking.config.NetworkAPIConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils
{
	private static final String TAG = Utils.class.getSimpleName();

	// for currency number format
	private static NumberFormat numberFormat;
	private static NumberFormat currencyFormat;
	private static String decimalPoint = ".";
	private static Hashtable<String, String> adHistogram = new Hashtable<String, String>();

	// to keep track of progress bar status
	private static boolean isProgressBarActive;
	
	/*
	 * Associates the given Hashtable with the class, replacing any
	 * existing histogram data.
	 */
	public static void setHistogram(Hashtable<String, String> histData)
	{
		// histData may be null. The getters then return null or 0, but putHistogram and
		// clearHistogram throw NullPointerException.
		adHistogram = histData;
	}

	/*
	 * Return the stored histogram data.
	 * Could return null if a valid histogram has not be set.
	 */
	public static Hashtable<String, String> getHistogram()
	{
		return adHistogram;
	}

	/*
	 * Gets the number of items in the histogram.
	 */
	public static int getHistogramSize()
	{
		return adHistogram == null ? 0 : adHistogram.size();
	}

	/*
	 * Return the stored histogram data.
	 * Could return null if a valid histogram has not be set or if key not found.
	 */
	public static String getHistogram(String key)
	{
		return (adHistogram == null || key == null) ? null : adHistogram.get(key);
	}

	/*
	 * Adds data.
	 */
	public static void putHistogram(String key, String val)
	{
		// Hashtable rejects a null key or value with NullPointerException.
		adHistogram.put(key, val);
	}

	/*
	 * Clear the histogram
	 */
	public static void clearHistogram()
	{
		adHistogram.clear();
	};

	private static String shortenNumber(String tmpVal, int nNumDigits, String nDisplay)
	{
		// Splits off the last nNumDigits digits as a fraction: "1234567" with 6 gives 1.234567,
		// shown as 1.2 followed by a space and nDisplay. tmpVal needs at least nNumDigits
		// characters or substring throws.
		String integerString = tmpVal.substring(0, tmpVal.length() - nNumDigits);
		String rest = tmpVal.substring(tmpVal.length() - nNumDigits);
		double shortenNum = Double.parseDouble(integerString + "." + rest);


		// BigDecimal(double) keeps the exact binary value, and HALF_EVEN sends ties to the even
		// digit: 1.25 becomes 1.2 and 1.75 becomes 1.8.
		BigDecimal bd = new BigDecimal(shortenNum).setScale(1, RoundingMode.HALF_EVEN);
		shortenNum = bd.doubleValue();
		tmpVal = numberFormat.format(shortenNum);
		tmpVal += " " + nDisplay;
		return tmpVal;
	}

	public static final String adjustFractionalCurrency(final String nCurrency,
															boolean isShownThousands)
	{
		String valueString = nCurrency;
		if(isShownThousands == true)
		{
			// When isShownThousands is set, a value with no separator gets decimalPoint plus "00",
			// so "12" becomes "12.00". Otherwise everything from the first decimalPoint on is cut,
			// so "12.50" becomes "12".
			if (!valueString.contains(decimalPoint) && !valueString.contains("."))
			{
				valueString += decimalPoint + "00";
			}
		} else
		{
			if (valueString.contains(decimalPoint) || valueString.contains("."))
			{
				valueString = valueString.substring(0, valueString.indexOf(decimalPoint));
			}
		}

		return valueString;
	}

	public static String getCurrentDate()
	{
		String curDate;

		Calendar c = Calendar.getInstance();

		curDate = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		curDate += "/";
		// Calendar.MONTH is zero-based, so one is added to give 1 to 12.
		curDate += Integer.toString(c.get(Calendar.MONTH) + 1);
		curDate += "/";
		curDate += Integer.toString(c.get(Calendar.YEAR));

		return curDate;
	}

	/**
	 * Calculate the time that has passed in this day.
	 * @return long the number of milliseconds that have passed in this day
	 */
	public static long secondsInToday()
	{
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return now - c.getTimeInMillis();
	}

	/**
	 * Converts an API date to a locale date (yyyy-MM-dd)
	 */
	public static String convertAPIDateToLocaleDate(String shortenedDate)
	{
		// Null, empty or unparseable input is returned unchanged.
		if(shortenedDate == null || shortenedDate.length() == 0)
			return shortenedDate;

		Date d = null;
		NetworkConfig config = NetworkConfig.getInstance();
		SimpleDateFormat apiFormat = new SimpleDateFormat(config.API_DATETIME_FORMAT, Locale.US);

		try
		{
			d = apiFormat.parse(shortenedDate);

		} catch (Exception e)
		{
			return shortenedDate;
		}

		// The output pattern uses the default locale.
		SimpleDateFormat localeFormat = new SimpleDateFormat("yyyy-MM-dd");
		shortenedDate = localeFormat.format(d);

		return shortenedDate;
	}

	/**
	 * Builds an API date string for midnight of the given day.
	 */
	public static String createAPIDateString(int iYear, int iMonth, int iDayOfMonth)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, iYear);
		cal.set(Calendar.MONTH, iMonth);
		cal.set(Calendar.DAY_OF_MONTH, iDayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date d = cal.getTime();

		SimpleDateFormat apiFormat = new SimpleDateFormat(
				NetworkConfig.getInstance().API_DATETIME_FORMAT, Locale.US);
		return apiFormat.format(d);

	}

	/**
	 * nMonth is one-based. The time of day stays at the current time, unlike in
	 * createAPIDateString.
	 */
	public static String createLocaleDateString(int nYear, int nMonth, int nDay)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, nYear);
		cal.set(Calendar.MONTH, nMonth - 1);
		cal.set(Calendar.DAY_OF_MONTH, nDay);
		Date d = cal.getTime();

		SimpleDateFormat localFormat = new SimpleDateFormat(NetworkConfig.getInstance().DATE_FORMAT);
				
		return localFormat.format(d);

	}

	public static String normalizedDateTime(final String nDateTime)
	{
		// Only a trailing Z is replaced, so "12:00Z" becomes "12:00GMT"; a Z elsewhere is left
		// alone.
		return nDateTime.replaceAll("Z$", "GMT");

	}

	public static boolean isValidEmailAddress(final String nEmailAddress)
	{
		boolean retVal = false;

		if(nEmailAddress != null)
		{
			String strEmailAddr = nEmailAddress.trim();

			if(strEmailAddr.length() > 0 &&
					strEmailAddr.contains(".") &&
					strEmailAddr.contains("@") &&
					strEmailAddr.lastIndexOf(".") > strEmailAddr.indexOf("@") +1 &&
					strEmailAddr.length() > strEmailAddr.lastIndexOf(".") +2 &&
					strEmailAddr.indexOf("@") > 0 &&
					strEmailAddr.contains(" ") == false)
			{
					retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @param valueDips
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @return An int value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static final int getScreenIndependantPixels(Context context, final int valueDips) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) ((valueDips * SCALE + 0.5f));
	}

	public static final int getScreenIndependantFonts(Context context, final int valueDips) {
		// Rounds the same way but uses scaledDensity, which includes the user's font-size setting.
		final float SCALE = context.getResources().getDisplayMetrics().scaledDensity;
		int valuePixels = (int) ((valueDips * SCALE + 0.5f));

		return valuePixels;
	}
	
	/**
	 * Method to ensure the width of a button is consistent in dp size across
	 * all devices.  This is to account for the on-screen width not being
	 * consistent when scaling to the width of the device.
	 */
	public static final void setMinimumUtilButtonWidth(Activity activity,
														Button button,
														int numButtons)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int intWidthToApply;

		if(activity.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE)
		{
			// getMetrics reports the current rotation, so in landscape heightPixels is the shorter
			// side and the width matches portrait. numButtons of 0 throws ArithmeticException.
			intWidthToApply = displaymetrics.heightPixels / numButtons;
		} else
		{
			intWidthToApply = displaymetrics.widthPixels / numButtons;
		}

		// account for parent relative layout's padding
		RelativeLayout layout = (RelativeLayout)button.getParent();

		// The parent must be a RelativeLayout or the cast above throws ClassCastException. Only
		// its right padding is subtracted.
		if (layout != null)
		{
			intWidthToApply = intWidthToApply - layout.getPaddingRight();
		}
		
		button.setMinimumWidth(intWidthToApply);
	}

	public static final boolean isProgressBarActive()
	{
		return isProgressBarActive;
	}

	public static final void setProgressBarToActive()
	{
		isProgressBarActive = true;
	}

	public static final void resetProgressBar()
	{
		isProgressBarActive = false;
	}
	
	public static String removeNonUTF8CompliantCharacters(final String nSource)
	{
		String strReturn = null;

		if (nSource == null)
		{
			strReturn = null;
		}else
		{
			// getBytes and new String use the platform charset, UTF-8 on Android. Each non-ASCII
			// character therefore becomes one space per encoded byte, so "é" turns into two
			// spaces.
			byte[] bytes = nSource.getBytes();

			for (int i=0; i < bytes.length; i++)
			{
				byte b = bytes[i];
				// keep printable bytes, tab and newline;
				// control characters and bytes above 127 become spaces
				if (((b > 31  &&
						b < 253)) ||
						b == 9 ||
						b == 10)
				{
					continue;
				}else
				{
					bytes[i] = 0x20;
				}
			}

			strReturn = new String(bytes);
		}

		return strReturn;
	}


	public static BitmapDrawable getThumbnailBitmap(Activity ctx, String strImagePath, String subdir)
	{
		// 100 and 2000 are the target longest edge in pixels.
		return getScaledBitmap(ctx, strImagePath, subdir, 100);
	}

	public static BitmapDrawable getOriginalBitmap(Activity ctx, String strImagePath, String subdir)
	{
		return getScaledBitmap(ctx, strImagePath, subdir, 2000);
	}

	/**
	 * Any Throwable, including OutOfMemoryError, is swallowed and yields null. An empty path also
	 * yields null.
	 */
	public static BitmapDrawable getScaledBitmap(Activity ctx, String strImagePath, String subdir, int imgSize)
	{
		BitmapDrawable bd = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inTempStorage = new byte[16 * 1024]; 
			options.inPurgeable = true;
			options.inSampleSize = Utils.getImageSampleSize(imgSize, strImagePath);

			if(!strImagePath.equals(""))
			{
				//our bitmap image doesn't have its orientation data.
				SoftReference<Bitmap> bmp = new SoftReference<Bitmap>(BitmapFactory.decodeFile(strImagePath, options));
				Bitmap bitmap = Utils.rotateImageIfNeeded(strImagePath, bmp);
				bd = new BitmapDrawable(bitmap);
			}

		} catch (Throwable t)
		{

		}

		return bd;
	}

	public static Bitmap rotateImageIfNeeded(String path, BitmapFactory.Options options)
		throws IOException
	{
		SoftReference<Bitmap> bitmapImage = new SoftReference<Bitmap>(BitmapFactory
				.decodeFile(path, options));

		return (rotateImageIfNeeded(path,bitmapImage));
	}

	public static Bitmap rotateImageIfNeeded(String path, SoftReference<Bitmap> bitmapImage)
	throws IOException
	{
		// Only the three plain rotations turn the image; mirrored orientations and a missing tag
		// leave it as decoded. The result is null if decoding failed or the soft reference was
		// cleared.
		ExifInterface ei = new ExifInterface(path);
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		int angle = 0;
		Bitmap bitmap = bitmapImage.get();
		switch (orientation)
		{
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		}

		if(angle != 0 && bitmap != null)
		{
			Matrix matrix = new Matrix(); 
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}
	
	public static int getImageSampleSize(int MAX_SIZE, String pictureURI)
	{

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pictureURI, o);

		float ih = o.outHeight;
		float iw = o.outWidth;

		// Takes the larger of the two edge ratios, so the longer side ends near MAX_SIZE. A
		// 4000x3000 image at MAX_SIZE 1000 gives round(4.0) = 4; a 1600x1200 image gives
		// round(1.6) = 2.
		int ratio = Math.round(Math.max(ih / MAX_SIZE, iw / MAX_SIZE));
		if(ratio > 1)
			ratio = ratio + (ratio % 2);

		return ratio;
	}
	/**
	 * Detects whether the screen is high density.
	 * We can use this knowledge to control ImageView image sampling
	 * to avoid out of memory exceptions.
	 */
	public static boolean isHighDensity(Context ctx)
	{
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		// True only for exactly DENSITY_HIGH; higher densities return false.
		return (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) ? true : false;
	}

	/**
	 * Parcel layout is a count, then a key string and a value string per entry. The matching load
	 * method must read in that order. A null table writes count 0 and loads back as an empty
	 * Hashtable.
	 */
	public static void saveStringHashtable(Parcel out, Hashtable<String,String> toSave)
	{
		if (toSave == null)
			out.writeInt(0);
		else
		{
			out.writeInt(toSave.size());
			Enumeration<String> keys = toSave.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				out.writeString(key);
				out.writeString(toSave.get(key));
			}
		}
	}

	public static Hashtable<String,String> loadStringHashtable(Parcel in)
	{
		final int hashtableSize = in.readInt();
		Hashtable<String,String> retval = new Hashtable<String,String>(hashtableSize);

		for (int i = 0; i < hashtableSize; i++)
		{
			String key = in.readString();
			String value = in.readString();
			retval.put(key, value);
		}

		return retval;
	}

	/**
	 * Writes keys in the LinkedHashMap's insertion order, and the loader refills a LinkedHashMap,
	 * so order survives the round trip.
	 */
	public static void saveStringLinkedHashMap(Parcel out, LinkedHashMap<String,String> toSave)
	{
		if (toSave == null)
			out.writeInt(0);
		else
		{
			out.writeInt(toSave.size());
			Enumeration<String> keys = Collections.enumeration(toSave.keySet());
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				out.writeString(key);
				out.writeString(toSave.get(key));
			}
		}
	}

	public static LinkedHashMap<String,String> loadStringLinkedHashMap(Parcel in)
	{
		final int hashtableSize = in.readInt();
		LinkedHashMap<String,String> retval = new LinkedHashMap<String,String>(hashtableSize);

		for (int i = 0; i < hashtableSize; i++)
		{
			String key = in.readString();
			String value = in.readString();
			retval.put(key, value);
		}

		return retval;
	}

	/**
	 * Per entry the layout is the key, the list size, then each list string.
	 */
	public static void saveStringListHashtable(Parcel out, Hashtable<String,ArrayList<String>> toSave)
	{
		if (toSave == null)
			out.writeInt(0);
		else
		{
			out.writeInt(toSave.size());
			Enumeration<String> keys = toSave.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				out.writeString(key);
				List<String> subset = toSave.get(key);
				out.writeInt(subset.size());
				for (String val : subset)
					out.writeString(val);
			}
		}
	}

	public static Hashtable<String,ArrayList<String>> loadStringListHashtable(Parcel in)
	{
		final int hashtableSize = in.readInt();
		Hashtable<String,ArrayList<String>> retval = new Hashtable<String,ArrayList<String>>(hashtableSize);

		for (int i = 0; i < hashtableSize; i++)
		{
			String key = in.readString();
			int subsetSize = in.readInt();
			ArrayList<String> subset = new ArrayList<String>(subsetSize);
			for (int idx = 0; idx < subsetSize; idx++)
				subset.add(in.readString());
			retval.put(key, subset);
		}

		return retval;
	}
	public static void saveStringHashSet(Parcel outParcel, HashSet<String> outSet)
	{
		if (outSet == null)
			outParcel.writeInt(0);
		else
		{
			outParcel.writeInt(outSet.size());
			for (String val : outSet)
				outParcel.writeString(val);
		}
	}

	/**
	 * A null set and an empty set both write count 0, and both load back as null.
	 */
	public static HashSet<String> loadStringHashSet(Parcel in)
	{
		int hashSetSize = in.readInt();
		HashSet<String> retSet;
		if (hashSetSize == 0)
			retSet = null;
		else
		{
			retSet = new HashSet<String>();
			for (int i = 0; i < hashSetSize; i++)
				retSet.add(in.readString());
		}

		return retSet;
	}

	/**
	 * Content URIs from the listed gallery providers count as remote, alongside http and https.
	 */
	public static boolean isHttpUri(Uri uri)
	{
	    String scheme = uri.getScheme();
	    if (scheme != null &&
	        (scheme.equals("http") || scheme.equals("https")))
	    {
	        return true;
	    }
	    else if (uri.toString().startsWith("content://com.android.gallery3d") ||
	             uri.toString().startsWith("content://com.google.android.gallery3d.provider") ||
	             uri.toString().startsWith("content://com.android.sec.gallery3d.provider"))
	    {
	        return true;
	    }
	    else
	        return false;
	}

	@SuppressLint("NewApi")
	public static boolean isMediaDocument(Uri uri)
	{
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * A null or "file" scheme uses the URI path directly. Other schemes read the MediaStore DATA
	 * column of the first row, and getColumnIndexOrThrow throws IllegalArgumentException when that
	 * column is absent. With no rows the result is null.
	 */
	public static String getRealPathFromURI(Context ctx, Uri contentURI, String subdir) {
		String realPath = null;

		String scheme = contentURI.getScheme();
		if (scheme != null && !scheme.equals("file")) {

			Cursor cursor = ctx.getContentResolver().query(contentURI, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
					Uri file = Uri.parse(cursor.getString(idx));
					realPath = file.getPath();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		else
			realPath = contentURI.getPath();

		return realPath;
	}

	/**
	 * Create a file with a timestamped name within the specified directory,
	 * creating the directory if needed.
	 *
	 * @param mediaStorageDir the directory into which you wish to create the file
	 * @param filePrefix a prefix for the file being created
	 * @param fileExtension a file extension for the file being created
	 * @return a File object of created file or null
	 */
	public static File createExternalDirectoryFile(File mediaStorageDir, String filePrefix, String fileExtension)
	{
		File file = null;

		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d(TAG, "failed to create external storage directory '" + mediaStorageDir + "'");
				return file;
			}
		}
		// Names carry the current time in milliseconds, so two calls in the same millisecond with
		// equal prefix and extension get the same name. Only the directory is created, never the
		// file itself.
		String timeStamp = Long.toString(new Date().getTime());
		file = new File(mediaStorageDir, filePrefix + timeStamp + "." + fileExtension);

		return file;
	}

	/**
	 * Create a file with a timestamped name within the given sub-directory
	 * of the app's external files directory, creating it if needed.
	 *
	 * @param subDirectory sub-directory into which you wish to create the file
	 * @param filePrefix a prefix for the file being created
	 * @param fileExtension a file extension for the file being created
	 * @param context used for creating a file
	 * @return a File object of created file or null
	 */
	public static File createExternalDirectoryFile(String subDirectory, String filePrefix,
															String fileExtension, Context context)
	{
		File file = null;

		File mediaStorageDir = new File(context.getExternalFilesDir(null), subDirectory);
		if (!mediaStorageDir.exists())
		{
			if (!mediaStorageDir.mkdirs())
			{
				Log.d(TAG, "failed to create external storage directory '" + subDirectory + "'");
				return file;

			}
		}
		String timeStamp = Long.toString(new Date().getTime());
		String path = mediaStorageDir.getPath() + File.separator + filePrefix + timeStamp + "." + fileExtension;
		file = new File(path);

		return file;
	}

	private static String loadHttpUrlContent(String httpUrl, String subDirectory, String filePrefix, String fileExtension)
	{
		Log.d(TAG, "loading URL '" + httpUrl + "'");

		File outputFile = createExternalDirectoryFile(new File(subDirectory), filePrefix, fileExtension);

		try
		{
			URL url = new URL(httpUrl);
			URLConnection connection = url.openConnection();
			InputStream inStream = connection.getInputStream();
			if (!copyStream(inStream, httpUrl, outputFile))
			{
				// A failed copy or load returns ""; a successful copy falls through to the output
				// file's absolute path.
				return "";
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "unable to load URL '" + httpUrl + "'", e);
			return "";
		}

		return outputFile.getAbsolutePath();
	}

	private static boolean copyStream(InputStream inStream, String filePath, File outputFile)
	{
		boolean copiedSuccessful = false;

		Log.d(TAG, "copying '" + filePath + "' to '" + outputFile + "'");

		OutputStream outStream = null;
		try
		{
			outStream = new FileOutputStream(outputFile);
			// Copies in 64 KB chunks and reports success only after every read, the flush and both
			// closes complete.
			byte []bytes = new byte[64 * 1024];
			int totalBytes = 0;
			for (int readBytes; (readBytes = inStream.read(bytes)) != -1; )
			{
				outStream.write(bytes, 0, readBytes);
				totalBytes += readBytes;
			}

			inStream.close();
			outStream.flush();
			outStream.close();

			copiedSuccessful = true;
			Log.d(TAG, "read " + totalBytes + " bytes");
		}
		catch (Exception e)
		{
			Log.e(TAG, "unable to copy " + filePath + " to '" + outputFile + "'", e);
		}
		finally
		{
			try { inStream.close(); } catch (IOException e) { }
			if (outStream != null)
			{
				try { outStream.close(); } catch (IOException e) { }
			}
		}

		return copiedSuccessful;
	}

	public static String resolveEtag(String table, String locale)
	{
		String retval = null;
		if (NetworkConfig.getInstance().ETAG_DETAILS != null)
		{
			HashMap<String,String> map = NetworkConfig.getInstance().ETAG_DETAILS.get(locale);
			if (map != null)
				retval = map.get(table);
		}

		// Returns "0" when there is no etag config, no entry for locale, or none for table.
		if (retval == null)
			retval = "0";

		return retval;
	}
	
	/**
	 * Converts iDegrees to its equivalent in radians.
	 */
	private static double degreesToRadians(double iDegrees)
	{
	  return (Math.PI / 180) * iDegrees;
	}
	
	public static final double distanceInMiles(double latitude1, double longitude1,
			double latitude2, double longitude2)
	{
		// degreesToRadians converts every coordinate, keeping its sign, before it is used.
		latitude1 = degreesToRadians(latitude1);
		longitude1 = degreesToRadians(longitude1);
		latitude2 = degreesToRadians(latitude2);
		longitude2 = degreesToRadians(longitude2);
		double MeanEarthRadius = 3959;// In miles
		
		// The sum is the dot product of the two points as unit vectors. acos of it gives the
		// central angle in radians, and multiplying by 3959 gives miles. Identical points give
		// acos(1) = 0.
		double dst = MeanEarthRadius * 
					 (Math.acos((Math.cos(latitude1) * Math.cos(longitude1) * Math.cos(latitude2)
								* Math.cos(longitude2))
					 +
					 (Math.cos(latitude1) * Math.sin(longitude1) * Math.cos(latitude2) * Math
								.sin(longitude2))
					 +
					 (Math.sin(latitude1) * Math.sin(latitude2))));

		// surface distance using the mean earth radius in miles
		return dst;
	}

	public static final double distanceInKilometers(double startLatitude, double startLongitude,
													double endLatitude, double endLongitude)
	{
		float[] resultArray = new float[1];

		// distanceBetween yields meters on the WGS84 ellipsoid, so 1500 m gives 1.5.
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, resultArray);

		return resultArray[0] / 1000.0;
	}

	public static void dumpStackTrace(String msg)
	{
		final Thread thread = Thread.currentThread();
		final StackTraceElement[] backtrace = thread.getStackTrace();
		Log.e(TAG , "dumpStackTrace: thread " + thread.getId());

		for (StackTraceElement element : backtrace)
		{
		  Log.e(TAG , "dumpStackTrace: " + element.getClassName() + "." + element.getMethodName()
				  + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
		}
	}

	/**
	 * Rebuilds a saved search URL without the paging and status parameters,
	 * decoding parameter values and copying them into paramMap if given.
	 */
	public static String fixSavedSearchURL(String search, HashMap<String,String> paramMap)
	{
		String newSearch;
		try {
			URL searchURL = new URL(search);

			// A URL without a query makes getQuery return null. That failure, like any other,
			// lands in the catch, which returns search unchanged.
			String[] origParams = searchURL.getQuery().split("&");

			// expand the list of parameters into the (possibly new) hash map
			HashMap<String, String> newParams = new HashMap<String, String>();
			for (String arg : origParams)
			{
				// Only the text between the first and second '=' is kept, so "a=b=c" yields "b".
				String[] splts = arg.split("=");

				String key = splts[0];
				// args with no value get an empty string
				String val;
				if (splts.length < 2) {
					val = "";
				}
				else
					val = splts[1];

				newParams.put(key, val);
			}

			// strip off unused parameters
			newParams.remove("_in");
			newParams.remove("ad-status");
			newParams.remove("page");
			newParams.remove("size");

			// now that we have a clean list of parameters, rebuild the URL
			ArrayList<String> args = new ArrayList<String>();
			// HashMap order is unspecified, so the rebuilt query may list parameters in a
			// different order than the input. Empty values are left out of the URL and of
			// paramMap.
			for (Map.Entry<String, String> entry : newParams.entrySet())
			{
				String key = entry.getKey();
				String val = entry.getValue();
				// skip over args with no value
				if (val == null || val.length() == 0)
					continue;
				else
				{
					// the query parameter is kept as is, the others are decoded
					if (!key.equals("q"))
						val = URLDecoder.decode(val);

					args.add(String.format("%s=%s", key, val));
				}

				if (paramMap != null)
					paramMap.put(key, val);
			}


			newSearch = searchURL.getProtocol() + "://" + searchURL.getAuthority() + searchURL.getPath();
			if (args.size() > 0)
				newSearch +=  "?" + TextUtils.join("&", args);
		}
		catch (Exception e)
		{
			Log.e(TAG, "fixSavedSearchURL() failed.", e);
			newSearch = search;
		}

		return newSearch;
	}
	
	/**
	 * Retrieves String content based on the passed locale string.
	 */
	public static String getStringByLocale(Activity activity, int stringId, String language)
	{		
	    // Temporarily swaps the locale on the activity's own Configuration to resolve one string,
	    // then sets the old locale back. Anything reading that Configuration in between sees the
	    // requested language.
	    String str;
	    Configuration conf = activity.getResources().getConfiguration();
	    DisplayMetrics metrics = new DisplayMetrics();
	    AssetManager oldAssetManager = activity.getAssets();
	    Locale oldLocale = conf.locale;
	    conf.locale = new Locale(language);
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    Resources resources = new Resources(activity.getAssets(), metrics, conf);
	    str = resources.getString(stringId);
	    conf.locale = oldLocale;
	    // Building Resources applies conf to the activity's AssetManager, so building another with
	    // the restored locale applies the old locale again. This object is never read.
	    Resources oldResources = new Resources(oldAssetManager, metrics, conf);

	    return str;
	  }

	/**
	 * Either return the original value string or the default value if the original is null.
	 *
	 * @param value Original string.
	 * @param def Default value.
	 * @return Original or default string value.
	 */
	public static String valueOrDefaultIfNull(String value, String def)
	{
		return value != null ? value = value : def;
	}

	/**
	 * Test if a string is neither null nor empty.
	 *
	 * @param string String to test.
	 * @return True if string is neither null nor empty.
	 */
	public static boolean neitherNullNorEmpty(String string)
	{
		return string != null && !string.equals("");
	}

	/**
	 * Either return the original value string or the empty string if the original is null.
	 *
	 * @param value Original string.
	 * @return Original or default string value.
	 */
	public static String emptyIfNull(String value)
	{
		return value == null ? "" : value;
	}

	public static ImageView overlayColor(ImageView imageView, int color)
	{
		Drawable oldDrawable = imageView.getDrawable();
		overlayColor(oldDrawable,color);

		if (oldDrawable != null)
			imageView.setImageDrawable(oldDrawable);

		return imageView;
	}

    public static Drawable overlayColor(Drawable drawable, int color)
    {
        // The filter goes on this drawable instance, so every view sharing it is tinted too.
        // MULTIPLY scales each pixel by color.
        if (drawable != null)
			drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		return drawable;
    }

    public static int pxToDp(int px, Resources resources) {
	    float density = resources.getDisplayMetrics().density;
	    // Truncates rather than rounds: 5 px at density 1.5 is 3.33, which gives 3.
	    return (int) (px / density);
    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones startActivity can
     * resolve.
     */
    public static boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List< ResolveInfo > resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo.size() > 0)
            return true;
        else
            return false;
    }

    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        final PackageManager packageManager = context.getPackageManager();
        List< ResolveInfo > resolveInfo =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo.size() > 0)
            return true;
        else
            return false;
    }

    /**
	 * Converts an API date to an API post date
	 */
	public static String convertAPIDateToAPIPostDate(String shortenedDate)
	{
		if(shortenedDate == null || shortenedDate.length() == 0)
			return shortenedDate;

		Date d = null;
		NetworkConfig config = NetworkConfig.getInstance();
		SimpleDateFormat apiFormat = new SimpleDateFormat(config.API_DATETIME_FORMAT, Locale.US);

		try
		{
			d = apiFormat.parse(shortenedDate);
		} catch (Exception e)
		{
			return shortenedDate;
		}

		// Falls back to "Production" when "LoginData" holds no server key.
		SharedPreferences settings = NetworkConfig.getAppContext().getSharedPreferences("LoginData", 0);

		String SeverKey = settings.getString("AppHelper.ServerKey","Production");

		// The date moves back for LocaleTW always, and for LocaleCA only when the stored server
		// key contains "Old".
		if((NetworkConfig.getInstance().getAppLocale()== NetworkAPIConstants.AppLocale.LocaleCA  &&
				SeverKey.contains("Old")) || NetworkConfig.getInstance().getAppLocale()== NetworkAPIConstants.AppLocale.LocaleTW){
			// rebuild the date one month earlier


			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			// Calendar.add moves back one month and keeps the time of day. Month index 0 becomes
			// December of the year before. The 31st of month index 4 is clamped to day 30 of
			// 30-day month 3.
			calendar.add(Calendar.MONTH, -1);
			d = calendar.getTime();
		}

		SimpleDateFormat apiPostFormat = new SimpleDateFormat(config.POST_API_DATETIME_FORMAT, Locale.US);
		shortenedDate = apiPostFormat.format(d);

		return shortenedDate;
	}

	/**
	 * Changes button text to all caps.
	 *
	 *
	 * @param v
	 */

	public static void setAllCapsButton(Button v)
	{

		// setAllCaps exists only from API level 14. Older versions upper-case the current text
		// once, so text set later is not capitalized.
		if (Build.VERSION.SDK_INT < 14)
		{

			String upCaseText= v.getText().toString().toUpperCase(Locale.getDefault());
			v.setText(upCaseText);
		}
		else
		{
			v.setAllCaps(true);
		}
	}


	/**
	 * Gets the file extension from URI
	 * @param uri Uri from image picker
	 * @param context Context let us get the Contentresolver object
	 * @return
	 */
	public static String fileExtension(Uri uri, Context context){
		ContentResolver contentResolver = context.getContentResolver();


		MimeTypeMap mime = MimeTypeMap.getSingleton();


		// Null when the MIME type has no known extension.
		return mime.getExtensionFromMimeType(contentResolver.getType(uri));
	}
}
