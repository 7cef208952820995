package com.sollario.livesdk.viewmodels

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection

/**
 * Given the stored editions of the bookmarked pages: keeps them by guid on the view model, then
 * lists each bookmarked page whose edition is stored.
 */
class EditionListFromDbListener(
    private val pages: List<BaseReaderPage>,
    private val viewModel: BookmarkedPagesViewModel
) : IContentManager.IContentListListener<List<PageCollection>> {
    override fun deliverContent(content: List<PageCollection>?) {
        val editions = viewModel.hashedEditions ?: HashMap<String, PageCollection>().also { viewModel.hashedEditions = it }
        content?.forEach { edition -> edition.editionGuid?.let { editions[it] = edition } }
        for (page in pages) {
            if (editions.containsKey(page.editionGuid)) viewModel.addBookmarkedContent(page)
        }
    }

    override fun failed(ex: ContentException?) {
    }
}
