package com.ebay.flookcore.app.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ebay.flookcore.app.utils.cache.disklrucache.DiskLruCache;
import com.ebay.flookcore.core.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache implementation. It persists data to disk.
 */
public class DiskLruImageCache  {
    private static final String TAG = "DiskLruImageCache";
    /**
     * Null when no storage had room or opening failed; every public method then acts as a miss or
     * does nothing.
     */
    private DiskLruCache mDiskCache;
    /**
     * These defaults stay in place unless a directory was found and the cache opened.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;
    private static final int APP_VERSION = 1;
    /**
     * One value file per key, always read and written at index 0.
     */
    private static final int VALUE_COUNT = 1;

    /**
     * Never throws on I/O: a failure is logged and leaves the cache disabled. diskCacheSize is
     * both the free-space threshold used to pick a directory and the cache's maximum size.
     */
    public DiskLruImageCache( Context context , String uniqueName , int diskCacheSize , Bitmap.CompressFormat compressFormat , int quality ) {
        try {
            final File diskCacheDir = Util.getDiskCacheDir(context, uniqueName, diskCacheSize);
            if (diskCacheDir == null) {
                mDiskCache = null;
            }
            else {
                mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
                mCompressFormat = compressFormat;
                mCompressQuality = quality;
            }
        }
        catch (IOException e) {
            Logger.error(getClass().getName(), "DiskLruImageCache I/O error." , e);
        }
    }

    /**
     * Returns the result of Bitmap.compress. The stream is closed whether compress succeeds, fails
     * or throws.
     */
    private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor ) throws IOException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), Util.IO_BUFFER_SIZE);
            return bitmap.compress( mCompressFormat, mCompressQuality, out);
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Does nothing when the cache is disabled or edit() gives no editor for the key. Only a
     * successful compress commits, and an I/O error is only logged.
     */
    public void put( String key, Bitmap data ) {
        if ( mDiskCache != null ) {
            DiskLruCache.Editor editor = null;
            try {
                editor = mDiskCache.edit( key );
                if ( editor == null ) {
                    return;
                }

                if( writeBitmapToFile( data, editor ) ) {
                    mDiskCache.flush();
                    editor.commit();
                    Logger.verb(TAG , "image put on disk cache " + key );
                }
                else {
                    editor.abort();
                    Logger.verb(TAG , "ERROR on: image put on disk cache " + key );
                }
            }
            catch (IOException e) {
                Logger.error(TAG , "ERROR on: image put on disk cache " + key , e );
            }
            // The editor is released on every path once it was obtained
            try {
                if ( editor != null ) {
                    editor.abort();
                }
            }
            catch (IOException ignored) {}

        }
    }

    /**
     * Returns null for a disabled cache, a miss, an I/O error or a file that does not decode. The
     * snapshot is closed before returning.
     */
    public Bitmap getBitmap( String key ) {
        if ( mDiskCache == null )
            return null;

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get( key);
            if ( snapshot == null ) {
                return null;
            }

            final InputStream in = snapshot.getInputStream( 0 );
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, Util.IO_BUFFER_SIZE);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        }
        catch (IOException e) {
            Logger.error(TAG , "ERROR when trying to retrieve bitmap from disk: " + key , e );
        }
        finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        Logger.verb(TAG , bitmap == null ? "" : "Image read from disk " + key);
        return bitmap;

    }

    /**
     * Opens a snapshot only to test presence and closes it at once; an I/O error counts as absent.
     */
    public boolean containsKey( String key ) {
        if (mDiskCache == null) {
            return false;
        }

        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get( key );
            contained = snapshot != null;
        }
        catch (IOException e) {
            Logger.error(TAG , "ERROR: containsKey() for key " + key , e );
        }
        finally {
            if ( snapshot != null ) {
                snapshot.close();
            }
        }

        return contained;
    }

    /**
     * Errors are logged, not thrown, and mDiskCache is kept.
     */
    public void clearCache() {
        if ( mDiskCache != null ) {
            Logger.verb(TAG , "disk cache CLEARED");
            try {
                mDiskCache.delete();
            } catch (IOException e) {
                Logger.error(TAG , "ERROR: clearCache()" , e );
            }
        }
    }

    /**
     * Path of value 0 for the key, or null when the cache is disabled.
     */
    public String getPath( String key ) {
        return mDiskCache == null ? null : mDiskCache.getPath(key, 0);
    }

    public File getCacheFolder() {
        return mDiskCache == null ? null : mDiskCache.getDirectory();
    }

    private static class Util {
        public static final int IO_BUFFER_SIZE = 8192;

        /**
         * Get a usable cache directory.
         * Search for an external directory where we would prefer to put the cache.
         * If not available, the cache is stored on the internal storage.
         * The first directory that is not full wins the honor.
         *
         * @param context
         *            The context to use
         * @param uniqueName
         *            A unique directory name to append to the cache dir
         * @return The cache dir to be used to store cached data
         */
        public static File getDiskCacheDir( Context context , String uniqueName, int diskCacheMaxBytes ) {
            // Check if external media is available and large enough to hold requested cache size
            final File extCacheDir = Util.getExternalCacheDir( context );
            // External storage qualifies when it is mounted or not removable, and only when its
            // cache dir is known.
            boolean useExt = ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Util.isExternalStorageRemovable() ) && extCacheDir != null;

            // Having external storage available doesn't really mean it's well mounted or we can write to it
            // In that case we still fallback on internal storage
            File file = new File(context.getCacheDir().getPath() + File.separator + uniqueName);

            // A usable external dir is still skipped when it lacks room; internal storage is then
            // checked.
            if( useExt && enoughFreeSpace( true , new File(extCacheDir.getPath() + File.separator + uniqueName) , diskCacheMaxBytes ) ) {
                Logger.verb(TAG, "Using external storage for disk cache." );
                file = new File(extCacheDir.getPath() + File.separator + uniqueName);
            }
            else if( enoughFreeSpace( false , file , diskCacheMaxBytes ) ) {
                Logger.verb(TAG, "Using internal storage for disk cache." );
            }
            else {
                Logger.verb(TAG, "Neither external nor internal storage work for disk cache.");
                // Null here disables the whole cache.
                file = null;
            }

            return file;
        }

        /**
         * Bytes already in the cache dir count as reusable. With 10 MB requested and 4 MB already
         * cached, 6 MB free is enough.
         */
        public static boolean enoughFreeSpace( boolean storageTypeExternal, File diskCachePath, long cacheSize ) {
            File rootDir = storageTypeExternal ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            StatFs statsTotal = new StatFs(rootDir.getPath());
            // Cast to long before multiplying so that block size times block count cannot overflow
            // int.
            long bytesAvailable = (long)statsTotal.getBlockSize() * statsTotal.getAvailableBlocks();
            long currentCacheSize = directorySize( diskCachePath );
            return bytesAvailable >= ( cacheSize - currentCacheSize );
        }

        /**
         * Recursive byte total; a missing path gives 0, and a null from listFiles counts as an
         * empty directory.
         */
        private static long directorySize( File path ) {
            long result = 0;

            if( path.exists() ) {
                if (path.isFile()) {
                    result = path.length();
                }
                else if( path.isDirectory() ){
                    File[] files = path.listFiles();
                    if( files != null && files.length != 0 ) {
                        for (File file : files) {
                            result += directorySize(file);
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Check if external storage is removable (like an SD card) or not (built-in storage).
         *
         * @return true if external storage is removable (like an SD card), false otherwise
         */
        public static boolean isExternalStorageRemovable() {
            // Before Gingerbread, external storage is treated as removable, so it is used only
            // when mounted.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                return Environment.isExternalStorageRemovable();
            }
            else {
                return true;
            }
        }

        /**
         * Get the external app cache directory.
         *
         * @param context
         *            The context to use
         * @return The external cache dir
         */
        public static File getExternalCacheDir( Context context ) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                return context.getExternalCacheDir();
            }
            else {
                // Before Froyo we need to construct the external cache dir ourselves
                final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
                return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        }
    }
}
