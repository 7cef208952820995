package com.sollario.readerui.component.sharing

import android.app.Activity
import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.sharing.PSSharingManager

/**
 * The newsstand's sharing manager: the reader SDK's sharing, with the shared link put onto the
 * URL mask when masking is on.
 */
open class NewsstandSharingManager(readerManager: IReaderManager) : PSSharingManager(readerManager) {

    open fun maskUrl(context: Context?, url: String?): String? = maskUrl(url)

    /** Shares a page of an edition: the publication as subject, the edition and page as message, the page's link. */
    open fun sharePage(context: Context, page: BaseReaderPage, publicationName: String?, editionGuid: String, editionName: String?) {
        share(context as? Activity, publicationName, "$editionName, page ${page.pageNum}", page.url, null)
    }
}
