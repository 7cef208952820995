/*
 * Caches URL content as files on disk, with reads going through a memory LRU bounded by total byte
 * count and keyed by path. addToCache writes the bytes, records the URL's absolute path in mPaths
 * and evicts any stale memory copy. getCachedBytesFromDisk serves memory first and then disk.
 * deleteCachedFile finds the file through mPaths, or through the default temp-dir hash name, and
 * deletes it. Write and delete failures come back through listeners, not as exceptions.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import android.util.LruCache;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.paths.IPathManager;
import com.sollario.utilities.Listeners;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches on disk (files named by the MD5 of the URL) with a small memory cache in front.
 */
public class PSCacheManager implements ICacheManager {
    private final IPathManager mPathManager;
    /**
     * Capacity is 4 * 1024 * 1024 = 4,194,304, measured by sizeOf in bytes, so about 4 MB of file
     * contents is held; a single file larger than that is evicted right after it is put.
     */
    private final LruCache<String, byte[]> mMemory = new LruCache<String, byte[]>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
    /** Where each URL was cached, to delete it again. */
    private final Map<String, String> mPaths = new HashMap<>();

    public PSCacheManager(IPathManager pathManager) {
        mPathManager = pathManager;
    }

    @Override
    public String getHashedName(String url) {
        if (url == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // %032x pads to 32 hex digits because BigInteger drops leading zeros; a digest whose
            // first byte is zero would otherwise give a shorter name.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Fallback name is the hex of the 32-bit String.hashCode, at most eight digits; for
            // example, 255 gives ff.
            return Integer.toHexString(url.hashCode());
        }
    }

    @Override
    public byte[] getCachedBytesFromDisk(String path, boolean useMemory) {
        if (path == null) return null;
        if (useMemory) {
            // Memory entries are keyed by the path string exactly as passed, while addToCache
            // evicts by absolute path, so eviction only matches a lookup that used that same
            // absolute path.
            byte[] cached = mMemory.get(path);
            if (cached != null) return cached;
        }
        File file = new File(path);
        // A missing path or a directory both give null.
        if (!file.isFile()) return null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            // Stored only after a successful read, so a failed read leaves memory unchanged.
            if (useMemory) mMemory.put(path, bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void addToCache(CachedObject cachedObject, String url, IContentManager.IContentListener<CachedObject> listener) {
        try {
            String dir = cachedObject.getDirPath() != null ? cachedObject.getDirPath() : mPathManager.getTempCacheDir();
            String name = cachedObject.getFilename() != null ? cachedObject.getFilename() : getHashedName(url);
            File file = new File(dir, name);
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            try (FileOutputStream output = new FileOutputStream(file)) {
                if (cachedObject.getData() != null) output.write(cachedObject.getData());
            }
            synchronized (mPaths) {
                mPaths.put(url, file.getAbsolutePath());
            }
            // Drops any memory copy of an earlier version of this file, so the next read with
            // useMemory returns the new bytes.
            mMemory.remove(file.getAbsolutePath());
            if (listener != null) listener.deliverContent(cachedObject);
        } catch (IOException | RuntimeException e) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.CACHE_ERROR, getClass().getSimpleName(), e));
        }
    }

    @Override
    public void deleteCachedFile(String url, Listeners.CompleteFailedListener listener) {
        String path;
        synchronized (mPaths) {
            path = mPaths.remove(url);
        }
        // With no recorded path, the lookup falls back to where addToCache puts an object that has
        // neither dirPath nor filename; a null url gives no path, and the listener fails.
        if (path == null && url != null) path = new File(mPathManager.getTempCacheDir(), getHashedName(url)).getAbsolutePath();
        if (path != null) mMemory.remove(path);
        File file = path == null ? null : new File(path);
        // A file that is already absent counts as deleted; only a failing delete or having no path
        // reports failure.
        boolean deleted = file != null && (!file.exists() || file.delete());
        if (listener != null) {
            if (deleted) listener.complete();
            else listener.failed();
        }
    }
}
