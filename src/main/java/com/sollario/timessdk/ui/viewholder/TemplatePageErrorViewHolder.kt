package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.ViewGroup
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.reader_sdk.util.Consts

/**
 * The error card of a template page; in debug builds it also offers to report the failure.
 */
class TemplatePageErrorViewHolder(container: ViewGroup?, refreshListener: View.OnClickListener?, crashListener: View.OnClickListener?) :
    ErrorCardVH(container, refreshListener, crashListener) {

    fun showDebugOptions(ce: ContentException?) {
        mCrashButton.visibility = if (Consts.isDebug && ce != null) View.VISIBLE else View.GONE
    }
}
