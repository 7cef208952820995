package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.ReaderManager

/**
 * Keeps when each edition was downloaded, and cleans old downloads up at start.
 */
interface ISdkEditionManager {
    fun init(startupListener: ReaderManager.StartupListener?)
    fun saveEditionDownload(editionGuid: String)
}
