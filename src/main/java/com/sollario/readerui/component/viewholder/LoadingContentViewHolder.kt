package com.sollario.readerui.component.viewholder

import android.view.View

/** The row of an edition being opened; a tap on it while blocked goes to the blocked listener. */
open class LoadingContentViewHolder(view: View, clickListener: View.OnClickListener?, blockedClickListener: View.OnClickListener?) :
    ContentViewHolder(view, blockedClickListener ?: clickListener)
