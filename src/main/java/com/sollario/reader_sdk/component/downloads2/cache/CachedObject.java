/*
 * Mutable holder for one cache entry, passed to the cache manager and back to its listener.
 * addToCache writes data to dirPath/filename, using the temp cache directory when dirPath is null
 * and the URL's hash when filename is null.
 */
package com.sollario.reader_sdk.component.downloads2.cache;

import com.sollario.reader_sdk.component.content.ContentOptions;

/**
 * An entry of the cache: what was fetched (url, key), where it is kept (dirPath + filename) and
 * its bytes.
 */
public class CachedObject {
    private String key;
    private String url;
    /**
     * addToCache does not read this field; when filename is null it hashes its own url argument.
     */
    private String hashedUrl;
    private String filename;
    private String dirPath;
    /**
     * May be null, in which case addToCache writes an empty file.
     */
    private byte[] data;
    private ContentOptions contentOptions;
    /**
     * A plain flag; nothing in these files reads or sets it except its own accessors.
     */
    private boolean isFromCache;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getHashedUrl() { return hashedUrl; }
    public void setHashedUrl(String hashedUrl) { this.hashedUrl = hashedUrl; }

    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }

    public String getDirPath() { return dirPath; }
    public void setDirPath(String dirPath) { this.dirPath = dirPath; }

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    public ContentOptions getContentOptions() { return contentOptions; }
    public void setContentOptions(ContentOptions contentOptions) { this.contentOptions = contentOptions; }

    public boolean isFromCache() { return isFromCache; }
    public void setIsFromCache(boolean isFromCache) { this.isFromCache = isFromCache; }
}
