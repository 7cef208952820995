/*
 * Builds the edition archive list for a publication with ReplicaEditionArchiveAdapter and reloads
 * it on configuration changes. createAdapter wires three handlers: a tap listener that opens the
 * tapped edition, a date-picker listener and a blocked-download handler. It then copies
 * archiveDateAsEditionName onto the adapter. Any Throwable during setup is reported through
 * NewsstandManager.reportError, and the base adapter is returned instead.
 */
package com.app.parentapp.ui.fragment

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import com.app.parentapp.adapter.ReplicaEditionArchiveAdapter
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.readerui.fragment.BasePublicationFragment
import com.sollario.readerui.fragment.NewsstandFragment

open class ReplicaPublicationFragment : BasePublicationFragment() {
    var archiveDateAsEditionName = false

   override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
       try {
           val archiveItemLayoutId = getArchiveItemLayout()
           val archiveItemZeroLayoutId = getArchiveItemZeroLayout()
           val archiveLoadingItemLayoutId = getArchiveLoadingItemLayout()
           val archiveLoadingItemZeroLayoutId = getArchiveLoadingItemZeroLayout()
           val mListener = View.OnClickListener { v ->
               val position: Int = v.getTag(com.sollario.readerui.R.id.tag_metaPosition) as Int
               val edition = mArchiveAdapter?.items?.get(position)
               // Ensure relevant page refs are set
               if (mNewsstandManager != null && !mNewsstandManager!!.saveEditionLastViewedPage && edition != null) {
                   ReaderPreferences.addInternalPref(
                           edition.editionGuid + "_savedPageRef",
                           1
                   )
               }
               handleLoadEdition(edition)

           }
           val datepickerListener: ContentViewHolder.DatePickerClickListener? = object : ContentViewHolder.DatePickerClickListener {
               override fun onClick(dateText: TextView?, timeText: TextView?, isClear: Boolean) {
                   // A clear tap refreshes the archive through the swipe-refresh path; otherwise
                   // showDatePicker receives the row's date and time views.
                   if (isClear) {
                       handleSwipeRefresh()
                   } else {
                       showDatePicker(dateText, timeText)
                   }
               }

           }
           val dateInvalidClickListener = View.OnClickListener {
           }
           val copy: ReplicaEditionArchiveAdapter
           // The argument order is item, loading item, zero item, loading zero item, which differs
           // from the order the ids are read above.
           copy = ReplicaEditionArchiveAdapter(
                   archiveItemLayoutId,
                   archiveLoadingItemLayoutId,
                   archiveItemZeroLayoutId,
                   archiveLoadingItemZeroLayoutId,
                   mListener,
                   dateInvalidClickListener,
                   datepickerListener)
           copy.setBlockedClickHandler {
               try {
                   showDownloadBlocked()
               } catch (localError: Throwable) {
                   val localContentException = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                   localContentException.setInternalException(localError)
                   NewsstandManager.reportError(
                           localContentException
                   )
               }
           }
           copy.archiveDateAsEditionName = archiveDateAsEditionName;
           return copy
       } catch (e: Throwable) {
           val localContentException = ContentException(
                   ContentException.Reason.EXCEPTION,
                   NewsstandFragment.TAG
           )
           localContentException.setInternalException(e)
           NewsstandManager.reportError(localContentException)
           // Returns whatever the base class builds, after the error is reported.
           return super.createAdapter()
       }

   }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
                // Reloads the archive after each configuration change such as rotation; failures
                // are reported under this class's simple name.
                loadArchive()

        } catch (e: Throwable) {
            val localContentException = ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName)
            localContentException.setInternalException(e)
            NewsstandManager.reportError(localContentException)
        }
    }
}
