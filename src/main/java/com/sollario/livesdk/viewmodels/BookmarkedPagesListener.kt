/*
 * Collects the bookmarked pages delivered by the content manager, gathers each distinct edition
 * guid among them, and requests those editions from the database. The pages and the view model go
 * on to an EditionListFromDbListener. A null or empty page list, or a failure, starts no request.
 */
package com.sollario.livesdk.viewmodels

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException

class BookmarkedPagesListener(private val viewModel: BookmarkedPagesViewModel) : IContentManager.IContentListListener<List<BaseReaderPage>> {
    override fun deliverContent(content: List<BaseReaderPage>?) {
        // Compile into a list of edition ids
        if (content != null && content.isNotEmpty()) {
            // Filled only with non-null guids that are not already present, so each edition is
            // requested once even when several pages share it.
            val whitelist: List<String> = ArrayList()
            for (aPage in content) {
                if (!whitelist.contains(aPage.editionGuid)) {
                    aPage.editionGuid?.let {
                        (whitelist as ArrayList<String>).add(it)
                    }
                }
            }
            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(whitelist, EditionListFromDbListener(content, viewModel))
        }
    }

    override fun failed(ex: ContentException?) {
        // Do nothing
    }
}
