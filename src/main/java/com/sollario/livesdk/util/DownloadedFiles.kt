package com.sollario.livesdk.util

import android.content.Context
import com.sollario.reader_sdk.ReaderManagerInstance
import java.io.File

/**
 * The local file a URL was downloaded to (the reader cache keeps it under the URL's hashed name),
 * or null when there is none.
 */
fun downloadedFilePath(url: String, context: Context): String? {
    val reader = ReaderManagerInstance.getInstance() ?: return null
    val name = reader.cacheManager?.getHashedName(url) ?: return null
    val dir = reader.pathManager?.tempCacheDir ?: context.cacheDir.absolutePath
    val file = File(dir, name)
    return if (file.isFile) file.absolutePath else null
}
