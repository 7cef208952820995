package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollario.readerui.R
import com.sollario.readerui.widget.PSDownloadButton

/**
 * A row of the newsstand lists: the views the adapters fill (those the row's layout lacks stay
 * null). A tap on the row goes to the click listener.
 */
open class ContentViewHolder(view: View, clickListener: View.OnClickListener?) : RecyclerView.ViewHolder(view) {

    /** Told of the date picker buttons of an archive's first row; isClear for the clear button. */
    interface DatePickerClickListener {
        fun onClick(dateText: TextView?, timeText: TextView?, isClear: Boolean = false)
    }

    var text: TextView? = view.findViewById(R.id.ps_item_title)
    var subText: TextView? = view.findViewById(R.id.ps_item_subTitle)
    var mImageView: ImageView? = view.findViewById(R.id.ps_item_image)
    var mDownloadsBtn: PSDownloadButton? = view.findViewById(R.id.ps_item_downloadButton)
    var mContentTitle: TextView? = view.findViewById(R.id.ps_item_contentTitle)
    var mPopupTitle: TextView? = view.findViewById(R.id.ps_item_popupTitle)
    var mShareButton: View? = view.findViewById(R.id.ps_item_shareButton)
    var mDatePickerContainer: View? = view.findViewById(R.id.ps_item_datePickerContainer)
    var mDatePickerBtn1: ImageView? = view.findViewById(R.id.ps_item_datePickerButton1)
    var mDatePickerBtn1Text: TextView? = view.findViewById(R.id.ps_item_datePickerButton1Text)
    var mDatePickerBtn2: TextView? = view.findViewById(R.id.ps_item_datePickerButton2)
    var mDatePickerBtnClear: View? = view.findViewById(R.id.ps_item_datePickerClear)

    init {
        if (clickListener != null) view.setOnClickListener(clickListener)
    }
}
