package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.`object`.content.ReaderEdition

/** A publication's main edition with its archive (back issues) and magazines (lift-outs). */
open class PublicationGroup {
    var mMainPublication: ReaderEdition? = null
    var mArchive: ArrayList<ReaderEdition>? = null
    var mMagazines: ArrayList<ReaderEdition>? = null
}
