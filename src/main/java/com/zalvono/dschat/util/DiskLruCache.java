/*
 * Wraps Glide's disk LRU cache behind its own Snapshot and Editor types, which expose cached
 * values as plain file streams instead of the library's file handles. Reads go through get, then
 * Snapshot.getInputStream or getString. Writes go through edit, then newOutputStream or set for
 * each value index, then commit or abort.
 */
package com.zalvono.dschat.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The download cache's view of Glide's bundled disk LRU cache: entries are read as streams
 * (Snapshot) and written through streams (Editor).
 */
public class DiskLruCache {
    private final com.bumptech.glide.disklrucache.DiskLruCache mCache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        mCache = cache;
    }

    /**
     * valueCount fixes how many values each key holds, indexed from 0. An existing cache whose
     * journal records a different appVersion or valueCount is discarded and starts empty.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Returns null when the key is not cached.
     */
    public Snapshot get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value value = mCache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    /**
     * Returns null while another edit of the key is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public long size() {
        return mCache.size();
    }

    public long maxSize() {
        return mCache.getMaxSize();
    }

    public void changeLruCacheMaxsize(long maxSize) {
        mCache.setMaxSize(maxSize);
    }

    public boolean isClosed() {
        return mCache.isClosed();
    }

    public void flush() throws IOException {
        mCache.flush();
    }

    public void close() throws IOException {
        mCache.close();
    }

    /**
     * Closes the cache and deletes everything in its directory.
     */
    public void delete() throws IOException {
        mCache.delete();
    }

    /**
     * Read view of one entry. Each getInputStream call opens a new FileInputStream, which the
     * caller must close.
     */
    public static final class Snapshot {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value mValue;

        private Snapshot(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            mValue = value;
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(mValue.getFile(index));
        }

        public String getString(int index) throws IOException {
            return mValue.getString(index);
        }
    }

    /**
     * Write view of one entry. Until commit or abort is called, edit of the same key returns null.
     */
    public static final class Editor {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor mEditor;

        private Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        /**
         * Writes go to the editor's file for this index, which get can see only after commit.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(mEditor.getFile(index));
        }

        public void set(int index, String value) throws IOException {
            mEditor.set(index, value);
        }

        public void commit() throws IOException {
            mEditor.commit();
        }

        /**
         * Drops what was written in this edit and frees the key for a later edit.
         */
        public void abort() throws IOException {
            mEditor.abort();
        }
    }
}
