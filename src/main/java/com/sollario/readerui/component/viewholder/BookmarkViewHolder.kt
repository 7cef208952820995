package com.sollario.readerui.component.viewholder

import android.view.View

/** A bookmarked page (or a search hit): its page, publication title and share button. */
open class BookmarkViewHolder(view: View, clickListener: View.OnClickListener?) : ContentViewHolder(view, clickListener)
