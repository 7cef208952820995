package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R

/** A publication's magazines (lift-outs), in a horizontal list; the row being opened shows it loads. */
open class MagazinesAdapter(clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener? = null)
    : BasicNewsstandAdapter(clickListener, blockedClickListener) {

    override fun getImageHeight(): String? {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }
}
