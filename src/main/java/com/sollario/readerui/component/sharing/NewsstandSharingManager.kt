package com.sollario.readerui.component.sharing

import android.content.Context
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.component.sharing.PSSharingManager

/**
 * The newsstand's sharing manager: the reader SDK's sharing, with the shared link put onto the
 * URL mask when masking is on.
 */
open class NewsstandSharingManager(readerManager: IReaderManager) : PSSharingManager(readerManager) {

    open fun maskUrl(context: Context?, url: String?): String? = maskUrl(url)
}
