/*
 * Chooses how to clear downloaded editions once the downloaded list arrives. Larger lists use the
 * edition manager's bulk removal. Otherwise, template-type editions are read from the database and
 * passed to EditionDeleteListener. Failures go straight to AppClearDataHandler.onFailed.
 */
package com.sollario.livesdk.usecases

import android.content.Context
import com.sollario.livesdk.util.shared.AppClearDataHandler
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection

class DownloadedEditionsListener(
    private val appClearDataHandler: AppClearDataHandler,
    private val context: Context
) : IContentManager.IContentListListener<List<PageCollection>> {
    override fun failed(ex: ContentException?) {
        appClearDataHandler.onFailed()
    }

    override fun deliverContent(content: List<PageCollection>?) {
        // Bulk removal runs only for two or more entries. A null, empty or one-item list, such as
        // size 1, takes the database path.
        if (content?.isNotEmpty() == true && content.size != 1)
            // This same listener is passed as the bulk removal's callback.
            ReaderManagerInstance.getInstance().editionManager.removeAllDownloadedEditions(this)
        else
            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(
                null,
                true,
                EditionDeleteListener(appClearDataHandler, context, content), ContentOptions()
                    .also { it.pageType = "template" })
    }
}
