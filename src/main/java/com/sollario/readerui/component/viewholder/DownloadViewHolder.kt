package com.sollario.readerui.component.viewholder

import android.view.View

/** A downloaded edition in the library, with its publication title. */
open class DownloadViewHolder(view: View, clickListener: View.OnClickListener?) : ContentViewHolder(view, clickListener)
