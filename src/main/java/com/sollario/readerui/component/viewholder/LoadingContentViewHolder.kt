package com.sollario.readerui.component.viewholder

import android.view.View

/**
 * A row other than a plain archive row (the first row, a pullout, an edition being opened); a tap
 * on it goes to the click listener, as on any row.
 */
open class LoadingContentViewHolder(view: View, clickListener: View.OnClickListener?, blockedClickListener: View.OnClickListener?) :
    ContentViewHolder(view, clickListener)
