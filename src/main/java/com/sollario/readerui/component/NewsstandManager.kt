package com.sollario.readerui.component

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** The replica newsstand's manager; for now only its error sink, which the newsstand UI reports to. */
open class NewsstandManager {
    companion object {
        val TAG: String = NewsstandManager::class.java.simpleName

        @JvmStatic
        fun reportError(exception: ContentException) {
            ReaderManager.reportError(exception)
        }
    }
}
