package com.sollario.configlib.util

import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Told the config's cache key (its version on the server), or why it could not be fetched.
 */
interface CacheKeyListener {
    fun cacheKeyObtained(cacheKey: String?)

    fun failed(exception: ContentException?)
}
