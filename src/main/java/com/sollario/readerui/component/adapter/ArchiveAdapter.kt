/*
 * Supplies the archive list's row layouts and thumbnail height to the shared newsstand adapter.
 * View type 1 inflates archiveLayout and view type 2 inflates archiveLoadingLayout. Any other type
 * uses the base adapter's layout. The thumbnail height is a dimension resource read through the
 * reader SDK's application context.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import androidx.annotation.LayoutRes
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.readerui.R
import com.sollario.readerui.component.viewholder.ContentViewHolder

/**
 * The archive of a publication: its editions, each row in archiveLayout, the row being opened in
 * archiveLoadingLayout.
 */
open class ArchiveAdapter(@LayoutRes protected open var archiveLayout: Int = R.layout.ps_item_archive,
                          @LayoutRes protected open var archiveLoadingLayout: Int = R.layout.ps_item_archive_loading,
                          clickListener: View.OnClickListener,
                          blockedClickListener: View.OnClickListener? = null,
                          datePickerListener: ContentViewHolder.DatePickerClickListener? = null)
    : BasicNewsstandAdapter(clickListener, blockedClickListener, datePickerListener) {

    /**
     * Only view types 1 and 2 are overridden here. For example, a type 0 row keeps whatever layout
     * BasicNewsstandAdapter gives it.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            1 -> archiveLayout
            2 -> archiveLoadingLayout
            else -> super.getLayout(viewType)
        }
    }

    /**
     * Returns pixels as a decimal string, so a dimension of 120 px gives "120". The resource is
     * read again on each call.
     */
    override fun getImageHeight(): String? {
        return ReaderManagerInstance.getInstance().applicationContext.resources.getDimensionPixelSize(R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }
}
