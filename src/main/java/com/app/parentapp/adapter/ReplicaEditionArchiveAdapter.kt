/*
 * Adapts the reader SDK's archive list so the first row gets its own layouts and a bold typeface,
 * and builds row titles and subtitles from each edition's name and date fields. When
 * archiveDateAsEditionName is set, both return the raw fields; otherwise they try the inherited
 * input date format, then further fallbacks, and end with the SDK's short-date formatter.
 */
package com.app.parentapp.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.annotation.LayoutRes
import com.app.parentapp.R
import com.app.parentapp.text.DownloadableFonts
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class ReplicaEditionArchiveAdapter(@LayoutRes archiveLayout: Int = R.layout.ps_item_archive,
                                    @LayoutRes archiveLoadingLayout: Int = R.layout.ps_item_archive,
                                    @LayoutRes protected open var archiveZeroLayout: Int = R.layout.ps_item_archivezero_noshadow,
                                    @LayoutRes protected open var archiveZeroLoadingLayout: Int = R.layout.ps_item_archivezero_loading_noshadow,
                                    clickListener: View.OnClickListener, blockedClickListener: View.OnClickListener, datePickerListener: ContentViewHolder.DatePickerClickListener? = null)
    : ArchiveAdapter(archiveLayout, archiveLoadingLayout, clickListener, blockedClickListener, datePickerListener) {

    /**
     * When true, getTitle and getSubTitle return the stored name fields without any date parsing.
     */
    var archiveDateAsEditionName = false

    /**
     * Row 0 gets view type 7 while mLoadingItem is 0 and 0 otherwise, and getLayout maps these to
     * the first-row loading layout and the first-row layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return if (mLoadingItem == 0) {
                7
            } else {
                0
            }
        }
        return super.getItemViewType(position)
    }


    /**
     * Only the two first-row types are mapped here; every other type is resolved by the base
     * adapter.
     */
    override fun getLayout(viewType: Int): Int {
        return  when (viewType) {
            0 -> archiveZeroLayout
            7 -> archiveZeroLoadingLayout
            else -> super.getLayout(viewType)
        }
    }

    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        // The base binding runs first, so the typefaces set below replace whatever it applied.
        super.onBindViewHolder(contentViewHolder, position)
        try {
            // The downloaded secondary font is used when available; otherwise the bundled
            // R.font.secondary is loaded.
            var primaryTypeface: Typeface? = DownloadableFonts.secondaryTypeface

            if(primaryTypeface == null) {
                primaryTypeface = contentViewHolder.itemView.context.resources.getFont( R.font.secondary )
            }

            // If no bold font was downloaded, the regular typeface is used, and Typeface.BOLD then
            // requests its bold style.
            var secondaryBoldTypeface: Typeface?  = DownloadableFonts.secondaryBoldTypeface

            if(secondaryBoldTypeface == null) {
                secondaryBoldTypeface = primaryTypeface
            }

            if (contentViewHolder.text != null) {
                // The NORMAL branch matters because holders are recycled: without it, a holder
                // that once showed row 0 would stay bold.
                if (position == 0) {
                    contentViewHolder.text?.setTypeface(secondaryBoldTypeface, Typeface.BOLD)
                }else{
                    contentViewHolder.text?.setTypeface(primaryTypeface, Typeface.NORMAL)
                }
            }

            if (contentViewHolder.subText != null) {
                if (position == 0) {
                    contentViewHolder.subText?.setTypeface(secondaryBoldTypeface, Typeface.BOLD)
                }else{
                    contentViewHolder.subText?.setTypeface(primaryTypeface, Typeface.NORMAL)
                }
            }

            if (contentViewHolder.mDatePickerBtn1Text != null) {
                contentViewHolder.mDatePickerBtn1Text?.typeface = primaryTypeface
            }

            if (contentViewHolder.mDatePickerBtn2 != null) {
                contentViewHolder.mDatePickerBtn2?.typeface = primaryTypeface
            }

        }catch (err: Throwable){
            // A failure here, for example a missing font resource, is only logged, and the row
            // keeps the base adapter's styling.
            err.printStackTrace()
        }
    }



    override fun getTitle(content: ReaderEdition?): String? {
        // The title prefers displayName, then name, then date.
        val name = content?.displayName ?: content?.name ?: content?.date
        if(archiveDateAsEditionName) {
            return name
        }
        try {
            // A null name becomes an empty string, which makes parse throw; the exception is
            // caught and the SDK formatter is used instead.
            val dateTime = mInputDateFormat?.parse(name ?: "")
            if (dateTime != null) {
                return mOutputDateFormat?.format(dateTime)
            }
        } catch (_err: Throwable) {
        }
        // Reached when parsing fails or yields no date; the raw name, possibly null, goes to the
        // SDK formatter.
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate( name )
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        // Unlike the title, the subtitle prefers date first, then displayName, then name.
        var dateStr = content?.date ?: content?.displayName ?: content?.name
        if(archiveDateAsEditionName) {
            return content?.displayName ?: content?.name ?: content?.date
        }
        try {

            val datePart1 = dateStr?.split(" - ")
            var date: Date? = null
            if (dateStr != null && datePart1 != null && datePart1[0] != null) {
                // Only the text before the first " - " is parsed, with ordinal suffixes removed
                // from numbers, so "21st " becomes "21 ".
                date = mInputDateFormat?.parse(datePart1[0].replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 "))
            }

            if (date != null) {
                // With no output format this returns null rather than using the later fallbacks.
                return mOutputDateFormat?.format(date)
            }
        } catch (err: Throwable) {
            if (dateStr != null) {
                try {
                    // Second attempt with the alternative input pattern from resources, applied to
                    // the whole string rather than only its first part.
                    val sdf = SimpleDateFormat(ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputFormatSecond), Locale.getDefault())

                    if (mOutputDateFormat != null) {
                        val dateTime = sdf.parse(dateStr)
                        return mOutputDateFormat!!.format(dateTime!!)
                    }
                    return null
                } catch (ignored: Throwable) {
                    Log.w(BasicContentAdapter.TAG, "Unable to parse [$dateStr]")
                }
            }
            // From here on, the adapter's input format is a SimpleDateFormat with an empty
            // pattern, and later getTitle and getSubTitle calls use it too; this happens even when
            // dateStr is null.
            mInputDateFormat = SimpleDateFormat("", Locale.getDefault())
        }
        // The string is rebuilt in title order, so this fallback formats the same value that
        // getTitle would.
        dateStr = content?.displayName ?: content?.name ?: content?.date
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate( dateStr )
    }
}
