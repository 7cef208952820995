package com.sollario.livesdk.viewmodels

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection

/**
 * Given the downloaded template editions: adds each to the view model's downloaded list.
 */
class DownloadsListener(private val viewModel: EditionsListViewModel) :
    IContentManager.IContentListListener<List<PageCollection>> {
    override fun deliverContent(content: List<PageCollection>?) {
        content?.forEach { viewModel.addDownloadedContent(it) }
    }

    override fun failed(ex: ContentException?) {
    }
}
