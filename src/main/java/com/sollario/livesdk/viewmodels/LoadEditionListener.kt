package com.sollario.livesdk.viewmodels

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Told whether an edition opened in its reader; a failure is reported.
 */
class LoadEditionListener : ReaderLoadListener {
    override fun loaded() {
    }

    override fun failed(ex: ContentException?) {
        ex?.let { ReaderManager.reportError(it) }
    }
}
