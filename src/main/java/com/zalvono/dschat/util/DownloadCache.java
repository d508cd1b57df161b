/*
 * Keeps downloaded files in a size-bounded DiskLruCache under the app's external cache directory,
 * keyed by the MD5 hex of a caller-supplied string. Each entry holds two values: the file bytes at
 * index 0 and the file's extension at index 1, which lets getFileFromDiskCache rebuild a file with
 * the right suffix. All access to the cache object goes through mDiskCacheLock. Readers wait while
 * mDiskCacheStarting is true, and initDiskCache clears that flag and wakes them once opening has
 * finished or failed. clearCache deletes and reopens the cache, while close leaves the field null
 * so later calls find no cache.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.util.Log;

import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

/**
 * Download cache
 *
 */
public class DownloadCache {

    private static final String TAG = DownloadCache.class.getSimpleName();
    /**
     * Supplies the external cache directory, both for opening the cache and for the temporary
     * files made by getFileFromDiskCache.
     */
    private Context mContext;
    /**
     * Value slots within each entry; the value count of 2 passed to DiskLruCache.open covers both
     * indices.
     */
    private static final int DISK_CACHE_INDEX = 0;
    private static final int FILE_EXTENSION_INDEX = 1;

    private final Object mDiskCacheLock = new Object();
    /**
     * True until initDiskCache has run; waiting methods loop on it, and clearCache sets it again
     * just before reopening.
     */
    private boolean mDiskCacheStarting = true;
    /**
     * Null when the external cache directory was unavailable, opening failed, or after close;
     * every method checks for null and then does nothing or returns null or zero.
     */
    private DiskLruCache mDiskLruCache;

    public static final int KB_UNIT = 1024;
    public static final int MB_UNIT = 1024 * 1024;
    public static final int GB_UNIT = 1024 * 1024 * 1024;
    /**
     * 500 × 1048576 = 524288000 bytes; also the fallback size when clearCache cannot read the
     * previous maximum.
     */
    public static final int DEFAULT_SIZE = 500 * MB_UNIT;

    @Inject
    public DownloadCache(final Context context) {
        mContext = context;
        // Opens the cache on the constructing thread, so creating this object does disk work.
        initDiskCache(DEFAULT_SIZE);
    }

    private void initDiskCache(long cacheSize) {
        // Set up disk cache
        synchronized (mDiskCacheLock) {
            // Only opens when there is no usable cache; an already open cache is kept and
            // cacheSize is ignored.
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                try {
                    final File diskCacheDir = mContext.getExternalCacheDir();
                    if (diskCacheDir != null) {
                        // App version 1 and two values per entry: the data and the extension.
                        mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 2, cacheSize);
                    } else {
                        Log.e(TAG, "initDiskCache - getExternalCacheDir() is null");
                    }
                } catch (final IOException e) {
                    Log.e(TAG, "initDiskCache - " + e);
                }
            }
            // Cleared on success and on failure alike, so waiters never block forever; if opening
            // failed, they then see a null cache.
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * Add a file to the disk cache.
     *
     * @param key  A unique identifier for the file.
     * @param file The file to add.
     */
    public void addFileToCache(String key, File file) {
        // Null arguments are ignored without logging.
        if (key == null || file == null) {
            return;
        }
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                final String keyFromUrl = hashKeyForDisk(key);
                OutputStream out = null;
                InputStream in = null;
                DiskLruCache.Editor editor = null;
                try {
                    // An existing entry is kept as it is: the file is copied only when the key has
                    // no entry, so adding the same key twice keeps the first file.
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(keyFromUrl);
                    if (snapshot == null) {
                        editor = mDiskLruCache.edit(keyFromUrl);
                        // A null editor means nothing is written on this call.
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_INDEX);
                            final byte[] byf = new byte[8192];
                            int len;
                            in = new FileInputStream(file);
                            while ((len = in.read(byf, 0, byf.length)) > 0) {
                                out.write(byf, 0, len);
                                out.flush();
                            }
                            // Stored as the entry's second value so getFileFromDiskCache can
                            // rebuild the suffix; commit comes only after both values are set.
                            editor.set(FILE_EXTENSION_INDEX, FileUtil.getFileExtension(file.getName()));
                            editor.commit();
                        }
                    } else {
                        // Only the existence check was needed, so the stream the snapshot opened
                        // is closed at once.
                        snapshot.getInputStream(DISK_CACHE_INDEX).close();
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "addFileToCache - " + e);
                    // Any failure, including a read error from the source file, aborts the open
                    // edit; errors from abort itself are ignored.
                    if (editor != null) {
                        try {
                            editor.abort();
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    IOUtils.closeSilently(out);
                    IOUtils.closeSilently(in);
                }
            }
        }
    }

    /**
     * Returns a stream over the cached bytes, or null when the key is absent, the cache is not
     * open or reading fails; the caller must close it.
     */
    public InputStream getInputStreamFromDiskCache(String key) {
        Log.e(TAG,"get key: "+key);
        final String keyFromUrl = hashKeyForDisk(key);
        synchronized (mDiskCacheLock) {
            // Waits for initDiskCache to finish; an interrupt just loops back to recheck the flag.
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (mDiskLruCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(keyFromUrl);
                    if (snapshot != null) {
                        return snapshot.getInputStream(DISK_CACHE_INDEX);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getFileFromDiskCache - " + e);
                }
            }
            return null;
        }
    }

    /**
     * Integer division into the largest unit reached, e.g. 1536 bytes gives "1 KB" and 5500000
     * bytes gives "5 MB".
     */
    public String getStringOfCacheUsedSize() {
        String sizeString;
        long size = getDiskCacheUsedSpace();
        if (size >= GB_UNIT) {
            sizeString = String.valueOf(size / GB_UNIT) + " GB";
        } else if (size >= MB_UNIT) {
            sizeString = String.valueOf(size / MB_UNIT) + " MB";
        } else if (size >= KB_UNIT) {
            sizeString = String.valueOf(size / KB_UNIT) + " KB";
        } else {
            sizeString = String.valueOf(size) + " Byte";
        }
        return sizeString;
    }

    public long getDiskCacheUsedSpace() {
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            long res = 0;
            if (mDiskLruCache != null) {
                res = mDiskLruCache.size();
            }
            return res;
        }
    }

    public void changeCacheMaxSize(long size) {
        synchronized (mDiskCacheLock) {
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (mDiskLruCache != null) {
                mDiskLruCache.changeLruCacheMaxsize(size);
            }
        }
    }

    /**
     * Copies the cached bytes into a new temp file in the external cache directory and returns it;
     * the caller owns that copy. Returns null when the key is missing, the cache is not open or
     * copying fails.
     */
    public File getFileFromDiskCache(String key) {
        final String keyFromUrl = hashKeyForDisk(key);
        synchronized (mDiskCacheLock) {
            // Wait for disk cache to initialize
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }

            if (mDiskLruCache != null) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                File snapshotFile = null;
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(keyFromUrl);
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(DISK_CACHE_INDEX);
                        if (inputStream != null) {
                            File cacheDir = mContext.getExternalCacheDir();
                            // The suffix comes from the second entry value, so a stored extension
                            // pdf yields a name like download-<random digits>.pdf.
                            File tempFile = File.createTempFile("download-", "."
                                    + snapshot.getString(FILE_EXTENSION_INDEX), cacheDir);
                            snapshotFile = tempFile;
                            outputStream = new FileOutputStream(tempFile);
                            int readBytes;
                            byte[] buffer = new byte[8192];
                            while ((readBytes = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, readBytes);
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getFileFromDiskCache - " + e);
                    // Deletes the partly written copy, so a failure returns null rather than a
                    // truncated file.
                    if (snapshotFile != null) {
                        snapshotFile.delete();
                        snapshotFile = null;
                    }
                } finally {
                    IOUtils.closeSilently(outputStream);
                    IOUtils.closeSilently(inputStream);
                }
                return snapshotFile;
            }
        }
        return null;
    }

    /**
     * Wipes every entry and reopens an empty cache with the same maximum size; does nothing unless
     * an open cache exists.
     */
    public void clearCache() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                mDiskCacheStarting = true;
                long maxSize = 0;
                try {
                    maxSize = mDiskLruCache.maxSize();
                    mDiskLruCache.delete();
                } catch (IOException e) {
                    Log.e(TAG, "clearCache - " + e);
                }
                mDiskLruCache = null;
                // A zero size, as when maxSize() threw, falls back to DEFAULT_SIZE.
                if (maxSize == 0) {
                    maxSize = DEFAULT_SIZE;
                }
                // Called while the lock is still held; Java monitors are reentrant, so
                // initDiskCache's own synchronized block does not deadlock.
                initDiskCache(maxSize);
            }
        }
    }

    /**
     * Flushes the disk cache associated with this cache object. Note that
     * this includes disk access so this should not be executed on the main/UI
     * thread.
     */
    public void flush() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    Log.e(TAG, "flush - " + e);
                }
            }
        }
    }

    /**
     * Closes the disk cache associated with this cache object. Note that
     * this includes disk access so this should not be executed on the main/UI
     * thread.
     */
    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    // Only a still-open cache is closed and dropped; the other methods then see a
                    // null cache.
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                        mDiskLruCache = null;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "close - " + e);
                }
            }
        }
    }

    /**
     * Bytes this app can use on the volume holding path; freeSpace below reports the volume's free
     * bytes, which can be more.
     */
    public long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    public long freeSpace(File path) {
        return path.getFreeSpace();
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable
     * for using as a disk filename.
     *
     * @param key The key used to store the file.
     * @return A {@link String} key based on a hash of the key.
     */
    public String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 gives 16 bytes, hence 32 hex characters that are valid in a file name whatever
            // the key contains.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Decimal String.hashCode, which can begin with a minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking treats the signed byte as 0 to 255, so byte -1 gives "ff"; one-digit results
            // get a leading 0, e.g. 10 becomes "0a", keeping two characters per byte.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
