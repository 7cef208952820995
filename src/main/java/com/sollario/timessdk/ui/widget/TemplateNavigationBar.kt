package com.sollario.timessdk.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.sollario.reader_sdk.widget.PSNavigationBar

/**
 * The reader's footer bar: its items in a row, under them a thin download progress bar (hidden
 * until a download reports progress).
 */
open class TemplateNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBar(context, attrs) {
    val itemsContainer: LinearLayout = LinearLayout(context)
    var progressBar: ProgressBar? = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        orientation = VERTICAL
        addView(itemsContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        progressBar?.visibility = GONE
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
