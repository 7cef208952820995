package com.sollario.readerui.component

import android.app.Application
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.sharing.ISharingManager
import com.sollario.readerui.component.sharing.NewsstandSharingManager

/** The reader manager of newsstand apps: the reader SDK's, sharing through the newsstand's sharing manager. */
open class NewsstandReaderManager(application: Application?) : ReaderManager(application) {

    override fun getNewSharingManager(readerManager: IReaderManager?): ISharingManager {
        return NewsstandSharingManager(readerManager!!)
    }
}
