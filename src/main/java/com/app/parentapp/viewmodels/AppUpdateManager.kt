package com.app.parentapp.viewmodels

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.ReaderManager

/**
 * Clears the reader's cache: the editions that were read but not downloaded. The listener is told
 * on the main thread when it is done, also when it failed or there is no reader.
 */
class AppUpdateManager private constructor() {

    fun clearCache(listener: DeleteListener) {
        val contentManager = ReaderManagerInstance.getInstance()?.contentManager
        if (contentManager == null) {
            listener.onFinished()
            return
        }
        contentManager.deleteCachedEditions(object : IContentListListener<List<PageCollection>> {
            override fun deliverContent(content: List<PageCollection>?) {
                listener.onFinished()
            }

            override fun failed(exception: ContentException) {
                ReaderManager.reportError(exception)
                listener.onFinished()
            }
        })
    }

    companion object {
        val INSTANCE = AppUpdateManager()
    }
}
