/*
 * Looks up a settings row's optional views once, when the holder is built, so binding code can
 * fill them without further lookups. Each field is null when the inflated layout lacks that id. A
 * non-null listener is set on the whole row.
 */
package com.sollario.readerui.component.viewholder

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollario.readerui.R

/** A settings row: icon, title, description, next arrow, toggle switch or custom text (as its layout has them). */
open class SettingViewHolder(view: View, clickListener: View.OnClickListener?) : RecyclerView.ViewHolder(view) {
    var mIcon: ImageView? = view.findViewById(R.id.ps_setting_icon)
    var mTitle: TextView? = view.findViewById(R.id.ps_setting_title)
    var mDescription: TextView? = view.findViewById(R.id.ps_setting_description)
    var mNextIcon: ImageView? = view.findViewById(R.id.ps_setting_nextIcon)
    var mToggleSwitch: CompoundButton? = view.findViewById(R.id.ps_setting_toggle)
    var mCustomText: TextView? = view.findViewById(R.id.ps_setting_customText)

    /**
     * A null listener leaves the row with no click handler of its own.
     */
    init {
        if (clickListener != null) view.setOnClickListener(clickListener)
    }
}
