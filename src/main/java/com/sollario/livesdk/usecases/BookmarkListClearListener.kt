/*
 * Receives a list of reader pages and, if it holds any, asks the reader bookmark manager to remove
 * them, with completion reported to a new BookmarkRemoveCompleteListener.
 */
package com.sollario.livesdk.usecases

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

class BookmarkListClearListener : IContentManager.IContentListListener<List<BaseReaderPage?>> {
    override fun deliverContent(content: List<BaseReaderPage?>?) {
        // A null or empty list makes no removal call at all.
        if (content?.isNotEmpty() == true)
            ReaderManagerInstance.getInstance().bookmarkManager.removeBookmarks(
                content,
                null,
                true,
                BookmarkRemoveCompleteListener()
            )
    }

    /**
     * A failed lookup is ignored, so nothing is removed or reported.
     */
    override fun failed(ex: ContentException?) {

    }
}
