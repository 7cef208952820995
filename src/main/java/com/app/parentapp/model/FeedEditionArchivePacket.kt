package com.app.parentapp.model

import androidx.recyclerview.widget.RecyclerView
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.timessdk.util.IPublishedEditionListener

/** What the feed editions archive keeps for a download in progress: the edition, its row and its listener. */
class FeedEditionArchivePacket {
    var content: IBrowsable? = null
    var position: Int? = null
    var progressListener: IPublishedEditionListener? = null
    var viewHolder: RecyclerView.ViewHolder? = null
}
