/*
 * Lists SettingItem rows in one of three layouts (toggle, custom text or plain), chosen per item
 * by getItemViewType. During binding, row positions are stored as tags on the row view and on the
 * toggle switch. The switch listener is set once per holder and reads that tag to find which
 * item's toggleSwitchAction to call. Binding writes the tag before setting isChecked, so a
 * listener call caused by binding resolves to the item being bound. Errors are reported through
 * NewsstandManager.
 */
package com.sollario.readerui.component.adapter

import android.view.View
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.component.viewholder.SettingViewHolder

open class SettingsAdapter(clickListener: View.OnClickListener) : BaseRecyclerViewAdapter<SettingItem, SettingViewHolder>(clickListener) {

    /**
     * Type 1 gives the toggle layout, type 2 the custom text layout, and any other type the plain
     * layout.
     */
    override fun getLayout(viewType: Int): Int {
        return when(viewType){
            1 -> {
                R.layout.ps_item_setting_toggle
            }2 -> {
                R.layout.ps_item_setting_customtext
            }else -> {
                R.layout.ps_item_setting
            }
        }
    }

    override fun getViewHolder(view: View, viewType: Int): com.sollario.readerui.component.viewholder.SettingViewHolder {
        val holder = SettingViewHolder(view, mItemClickListener)
        // The listener is attached once when the holder is created. Holders are reused for
        // different rows, so the position is read from the switch's tag rather than captured here.
        holder.mToggleSwitch?.setOnCheckedChangeListener { button, isChecked ->
            try{
                val buttonPosition = button?.getTag(R.id.tag_metaPosition)
                // A missing or non-Int tag skips the action. A tag of 3 calls the action of
                // items[3] with the new checked state.
                if(buttonPosition is Int) {
                    val item = items?.get(buttonPosition)
                    item?.isToggled = isChecked
                    item?.toggleSwitchAction?.invoke(isChecked)
                }
            }catch (t:Throwable){
                val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
                exception.internalException = t
                NewsstandManager.reportError(exception)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val item = items?.get(position)
        // When both flags are set, toggle wins over custom text; a null item gives the plain type
        // 0.
        return if(item?.isToggleSwitch == true) 1 else if(item?.isCustomText == true) 2 else 0
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        try{
            val item = items?.get(position)
            holder.itemView.setTag(R.id.tag_metaPosition, position)
            if(item != null) {
                // An icon value of 0 means no icon. The view is set to GONE so it takes up no
                // space.
                if (item.mIcon != 0) {
                    holder.mIcon?.visibility = View.VISIBLE
                    holder.mIcon?.setImageResource(item.mIcon)
                } else {
                    holder.mIcon?.visibility = View.GONE
                }
                holder.mTitle?.setText(item.mTitle)
                holder.mDescription?.text = if (item.mDescription != 0) holder.itemView.context.getString(item.mDescription) else null

                // The arrow is hidden with INVISIBLE, so it keeps its space in the row. Visibility
                // is checked first so that it is only written when it changes.
                if (item.showNextArrow) {
                    if(holder.mNextIcon?.visibility != View.VISIBLE) {
                        holder.mNextIcon?.visibility = View.VISIBLE
                    }
                } else if(holder.mNextIcon?.visibility == View.VISIBLE) {
                    holder.mNextIcon?.visibility = View.INVISIBLE
                }

                if(holder.mToggleSwitch != null) {
                    // The tag is written before isChecked because changing the checked state fires
                    // the listener, which must find this row's position and not one left from
                    // earlier binding. That listener call invokes toggleSwitchAction with the
                    // item's stored state.
                    holder.mToggleSwitch?.setTag(R.id.tag_metaPosition, position)
                    holder.mToggleSwitch?.isChecked = item.isToggled
                }
                if(item.isCustomText) {
                    // The custom text is fetched from the getter on every bind; a null getter sets
                    // the text to null.
                    holder.mCustomText?.text = item.customTextGetter?.invoke()
                }
            }
        }catch (t:Throwable){
            val exception = ContentException(ContentException.Reason.EXCEPTION, TAG)
            exception.internalException = t
            NewsstandManager.reportError(exception)
        }
    }

    companion object {
        /**
         * Tag passed with every error this adapter reports.
         */
        val TAG: String = SettingsAdapter::class.java.simpleName
    }
}
