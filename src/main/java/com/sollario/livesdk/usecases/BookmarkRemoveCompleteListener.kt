/*
 * Logs how a reader bookmark-removal request ended: the number of removed pages on delivery, or a
 * warning with the exception on failure. It changes no state.
 */
package com.sollario.livesdk.usecases

import android.util.Log
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

/** Hears the end of removing the reader's bookmarked pages when all bookmarks are cleared. */
class BookmarkRemoveCompleteListener : IContentManager.IContentListListener<List<BaseReaderPage>> {
    override fun deliverContent(content: List<BaseReaderPage>?) {
        // A null list is logged as 0 removed pages.
        Log.i(TAG, "Removed ${content?.size ?: 0} bookmarked pages")
    }

    override fun failed(exception: ContentException?) {
        Log.w(TAG, "Removing bookmarked pages failed", exception)
    }

    private companion object {
        /**
         * Both log lines share this tag, so filtering on it shows the whole clear-all outcome.
         */
        const val TAG = "ClearAllBookmarks"
    }
}
