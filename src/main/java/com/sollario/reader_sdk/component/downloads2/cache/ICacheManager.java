package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.utilities.Listeners;

/**
 * Files kept for URLs, named by the hash of the URL.
 */
public interface ICacheManager {
    /** The file name a URL is kept under. */
    String getHashedName(String url);

    /** The bytes of a cached file, null when there is none. */
    byte[] getCachedBytesFromDisk(String path, boolean useMemory);

    /** Writes the object's data to its directory; the listener gets it back. */
    void addToCache(CachedObject cachedObject, String url, IContentManager.IContentListener<CachedObject> listener);

    /** Deletes what is cached for the URL. */
    void deleteCachedFile(String url, Listeners.CompleteFailedListener listener);
}
