package com.ebay.flookcore.app.utils.cache.disklrucache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The disk LRU cache of com.jakewharton:disklrucache, seen through the members the image cache
 * uses, plus the path of an entry's value file (the library keeps value i of key k in the clean
 * file "k.i" of the cache directory).
 */
public final class DiskLruCache {

    private final com.jakewharton.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.jakewharton.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.jakewharton.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /** The entry's values, or null when there is no readable entry for the key. */
    public Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = mCache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    /** An editor for the entry, or null while another edit of it is in progress. */
    public Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    /** Closes the cache and deletes everything it stored. */
    public void delete() throws IOException {
        mCache.delete();
    }

    public File getDirectory() {
        return mCache.getDirectory();
    }

    public String getPath(String key, int index) {
        return new File(mCache.getDirectory(), key + "." + index).getPath();
    }

    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

        private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return mSnapshot.getInputStream(index);
        }

        public void close() {
            mSnapshot.close();
        }
    }

    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;
        private boolean mDone;

        private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return mEditor.newOutputStream(index);
        }

        public void commit() throws IOException {
            mEditor.commit();
            mDone = true;
        }

        /** Drops the edit; once the edit was committed or aborted there is nothing left to drop. */
        public void abort() throws IOException {
            if (!mDone) {
                mDone = true;
                mEditor.abort();
            }
        }
    }
}
