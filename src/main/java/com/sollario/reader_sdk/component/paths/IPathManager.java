package com.sollario.reader_sdk.component.paths;

/**
 * Where the SDK keeps its files. Every directory answered ends with a separator and exists.
 */
public interface IPathManager {
    /** A directory for files that stay (downloaded editions), under the given names. */
    String getPersistentDirFor(String... names);

    /** A directory for files that may be thrown away (thumbnails), under the given names. */
    String getTempDirFor(String... names);

    /** The root of the throw-away files. */
    String getTempCacheDir();
}
