package com.sollario.readerui.component.viewholder

import android.view.View

/** A bookmarked article (or a search hit's text), with its title. */
open class PopupViewHolder(view: View, clickListener: View.OnClickListener?) : BookmarkViewHolder(view, clickListener)
