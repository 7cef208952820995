/*
 * Shows a publication's archive of editions, which can be narrowed to those dated on or before a
 * day picked in a Material date picker. A picked past day is saved through the SDK preference
 * manager, together with the latest edition seen so far, and a download for that day is requested;
 * a swipe refresh clears both. loadPublicationGroups registers an update listener and rebuilds the
 * list in loadArchive, which reads the saved day back, filters the archive and pins the saved
 * latest edition first. Update events refresh the one matching row through mHandler, and opening
 * an edition goes through an offline check and then the security manager. Failures in most steps
 * are wrapped in ContentException and reported, not rethrown.
 */
package com.sollario.readerui.fragment

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.ArchiveAdapter
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.util.DateUtils
import com.sollario.utilities.NetworkUtils
import java.text.ParseException
import java.util.TimeZone

open class BasePublicationFragment : AbstractSimplifiedPublicationFragment<PublicationGroup, ReaderEdition>() {
    /**
     * Source of the publication id, date picker settings, archive data and downloads; every use is
     * null-safe, so without a manager those calls are skipped.
     */
    var mNewsstandManager: NewsstandManager? = null
    /**
     * Head of the unfiltered archive, recorded by loadArchive only while no day is selected; it is
     * saved with a picked day so the filtered list can still show it first.
     */
    var mLatestEdition: ReaderEdition? = null
    /**
     * The picker returns UTC midnight of the chosen day. Only days strictly before today's UTC
     * midnight apply a filter, today itself acts as a refresh, and anything else is only logged.
     * Example: with today at T, the day before is T−86,400,000 < T, so the filter is saved;
     * choosing today gives T, which is not less but formats the same as today.
     */
    override fun handleDatePicked(btn: TextView?, timestamp: Long?) {
        if (btn != null && timestamp != null) {
            //selection is in UTC
            val selectedDate = DateUtils.convertMillisToDateWithSuffix(timestamp)
            val today = MaterialDatePicker.todayInUtcMilliseconds()
            if (timestamp < today) {
                btn.text = selectedDate
                mDateTimestamp = timestamp
                val datePickerSetting = DatePickerSetting()
                datePickerSetting.dateTimestamp = timestamp
                // Records when the choice was made, separate from dateTimestamp, the chosen day.
                datePickerSetting.timestamp = System.currentTimeMillis()
                datePickerSetting.latestEdition = mLatestEdition
                val preferenceManager =
                    ReaderManagerInstance.getInstance().preferenceManager
                // Stored per publication id so loadArchive can restore the filter when the list is
                // rebuilt.
                preferenceManager.setDatePickerValue(
                    mNewsstandManager?.mSinglePublicationId,
                    datePickerSetting
                )
                // The list is not changed here; loadArchive rebuilds it from the saved setting.
                mNewsstandManager?.downloadPubGroups(mDateTimestamp)
            } else if (selectedDate == DateUtils.convertMillisToDateWithSuffix(today)) {
                handleSwipeRefresh()
            } else {
                Log.d(
                    this.javaClass.simpleName,
                    "handleDatePicked: date is in the future"
                )
            }
        }
    }

    /**
     * The selection starts at the current filter day, or today when none is set. A confirmed
     * choice goes to handleDatePicked, with mBtnCancel passed as the button whose text is set.
     */
    override fun showDatePicker(mBtnCancel: TextView?, btn: TextView?) {
        try {
            val datePickerStartTimestamp = mNewsstandManager?.datePickerStartTimestamp
            val today = MaterialDatePicker.todayInUtcMilliseconds()
            val mSelection = mDateTimestamp ?: today

            // The calendar range ends at today; a start bound is applied only when the manager
            // provides one.
            val builder = CalendarConstraints.Builder().setEnd(today)
            if (datePickerStartTimestamp != null) {
                builder.setStart(datePickerStartTimestamp)
            }

            //selection is in UTC, editions are created in UTC as well
            val picker = MaterialDatePicker.Builder.datePicker()
                .setSelection(mSelection) //selection is in UTC, editions are created in UTC as well
                .setTitleText("Select date")
                .setCalendarConstraints(builder.build()).build()
            picker.addOnPositiveButtonClickListener { timestamp: Long? ->
                handleDatePicked(mBtnCancel, timestamp)
            }
            picker.addOnNegativeButtonClickListener { }
            picker.addOnCancelListener { }
            picker.addOnDismissListener { }
            // show DataPicker
            picker.show(childFragmentManager, "archive_datepicker")
        } catch (e: Exception) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Clears the filter both in memory and in preferences by saving null. Clearing mLatestEdition
     * lets the next loadArchive record the new head of the unfiltered archive.
     */
    override fun handleSwipeRefresh() {
        mDateTimestamp = null
        mLatestEdition = null
        val preferenceManager = ReaderManagerInstance.getInstance().preferenceManager
        preferenceManager.setDatePickerValue(mNewsstandManager?.mSinglePublicationId, null)
        mNewsstandManager?.downloadPubGroups()
    }

    /**
     * Redraws every row so the displayed download state matches the adapter's current items.
     */
    override fun onResume() {
        super.onResume()
        try {
            mArchiveAdapter?.notifyDataSetChanged()
        } catch (throwable: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, throwable)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * A null group does nothing. The updates listener is replaced on each call and removed in
     * onDestroy. Collections that are not ReaderEdition become null through the safe cast, which
     * updateDownloads ignores.
     */
    override fun loadPublicationGroups(publicationGroup: PublicationGroup?) {
        publicationGroup?.apply {
            try {
                mNewsstandManager?.setUpdatesListener { obj: PageCollection? ->
                    try {
                        updateDownloads(obj as? ReaderEdition)
                    } catch (throwable: Throwable) {
                        val exception =
                            ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                        exception.setInternalException(throwable)
                        NewsstandManager.reportError(exception)
                    }
                }
                downloadsComplete()
                loadArchive()
            } catch (throwable: Throwable) {
                val exception =
                    ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
                exception.setInternalException(throwable)
                NewsstandManager.reportError(exception)
            }
        }
    }

    /**
     * Searches the adapter's items in order for the first editionGuid matching the update,
     * ignoring case, and stops there. Example: items [A, B, C] with an update whose guid is B's in
     * lower case give index 1, so only row 1 is refreshed. The notice is posted through mHandler;
     * with no handler, no row is refreshed.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        try {
            if (pageCollection != null && mArchiveAdapter != null) {
                val collections = mArchiveAdapter?.items
                if (collections != null) {
                    // Last valid index; an empty list gives -1 and the loop is skipped.
                    val count = collections.size - 1
                    if (count >= 0) {
                        for (i in 0..count) {
                            val currentPageCollection = collections[i]
                            if (currentPageCollection?.editionGuid?.equals(pageCollection.editionGuid, ignoreCase = true) == true) {
                                // Copied into a val so the posted lambda keeps the matched index.
                                val metaPosition = i
                                mHandler?.post {
                                    try {
                                        mArchiveAdapter?.notifyItemChanged(metaPosition)
                                    } catch (throwable: Throwable) {
                                        val exception = ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            NewsstandFragment.TAG
                                        )
                                        exception.setInternalException(throwable)
                                        NewsstandManager.reportError(exception)
                                    }
                                }
                                break
                            }
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(throwable)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * Nothing happens without an attached activity or with a null edition. An edition that is not
     * downloaded while offline shows the unavailable state instead of loading.
     */
    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            val act = activity
            if (act != null) {
                if (edition != null && !edition.isDownloaded && !NetworkUtils.isConnected(
                        act
                    )
                ) {
                    showContentUnavailable()
                } else if (edition != null) {
                    // Access is checked for the edition's guid and publication id. When it is
                    // denied, the failure is passed to the security manager, and loading happens
                    // only if its listener later reports success; failure is ignored.
                    if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader",
                            false,
                            edition.editionGuid, edition.publicationId
                    )) {
                        mNewsstandManager?.loadEdition(act, edition)
                    } else {
                        ReaderManagerInstance.getInstance().securityManager
                            .notifyAccessCheckFailure(
                                ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                                object : ISecurityCheckListener {
                                    override fun success() {
                                        mNewsstandManager?.loadEdition(act, edition)
                                    }

                                    override fun failed(contentException: ContentException) {}
                })
            }
        }
            }
        } catch (e: Exception) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG, e
                )
            )
        }
    }

    /**
     * The date filter is used only when the manager enables the picker; otherwise the full archive
     * is shown.
     */
    override fun loadArchive() {
        super.loadArchive()
        try {
            //load archive data
            val showDatePicker = mNewsstandManager?.showDatePicker ?: false
            mArchiveAdapter?.setShowDatePicker(showDatePicker)

            var archive = if(showDatePicker) {
                val preferenceManager =
                    ReaderManagerInstance.getInstance().preferenceManager
                val datePickerValue = preferenceManager.getDatePickerValue(
                    mNewsstandManager?.mSinglePublicationId
                )
                // Overwrites the in-memory filter with the saved one, so a missing saved value
                // clears it and the full archive is used.
                mDateTimestamp = datePickerValue?.dateTimestamp

                val today = MaterialDatePicker.todayInUtcMilliseconds()
                    mDateTimestamp?.let { mDateTimestamp ->
                        mArchiveAdapter?.setDateFormatted(DateUtils.convertMillisToDateWithSuffix(mDateTimestamp))
                        mNewsstandManager?.mPublicationGroup?.mArchive?.let { archiveItems ->
                            archiveItems.filter {
                                // Each entry's date is parsed in UTC so it compares with the
                                // picker's UTC midnight. An unparseable or null result counts as
                                // today, which drops the entry for any past selection.
                                val editionTime =
                                    try {
                                        it.dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
                                        val date = it.dateFormatter.parse(it.date)
                                        date?.time ?: today
                                    } catch (e: ParseException) {
                                        today
                                    }
                                // Equal timestamps are kept. Example: choosing 1 March keeps an
                                // edition dated 1 March (same UTC midnight) and drops one dated 2
                                // March.
                                editionTime <= mDateTimestamp
                            }.toMutableList().apply {
                                // The latest edition saved with the date goes in at index 0, so it
                                // stays first even when it is newer than the chosen day; the
                                // archive's own (up to date) copy is moved there when present.
                                datePickerValue?.latestEdition?.let { latest ->
                                    val index = indexOfFirst { it?.editionGuid?.equals(latest.editionGuid, ignoreCase = true) == true }
                                    this.add(0, if (index != -1) removeAt(index) else latest)
                                }
                            }
                        }
                    } ?: mNewsstandManager?.mPublicationGroup?.mArchive
            } else mNewsstandManager?.mPublicationGroup?.mArchive

            // Only the unfiltered list sets the latest edition; with a filter active, the earlier
            // value is kept.
            if(mDateTimestamp == null && !archive.isNullOrEmpty()) {
                mLatestEdition = archive[0] //track the latest edition
            }

            // toList passes a new list instead of the manager's archive itself. Setting the
            // adapter again rebinds the container.
            mArchiveAdapter?.setItems(archive?.toList())
            mArchiveContainer?.adapter = mArchiveAdapter
        } catch (throwable: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(throwable)
            NewsstandManager.reportError(exception)
        }
    }

    /**
     * The manager's edition date format takes precedence, falling back to the superclass default.
     */
    override fun getOutputDateFormat(): String? {
        return mNewsstandManager?.mEditionDateFormat ?: super.getOutputDateFormat()
    }

    /**
     * Item positions are read from each view's R.id.tag_metaPosition tag. Clicks on blocked items
     * show the download-blocked state. On failure the error is reported and null is returned.
     */
    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try{
            val adapter = ArchiveAdapter(getArchiveItemLayout(), getArchiveLoadingItemLayout(),
                { view: View ->
                    view.getTag(R.id.tag_metaPosition) as Int
                }, {

                })
            adapter.setBlockedClickHandler {
                // show that the download is blocked
                try {
                    showDownloadBlocked()
                } catch (throwable: Throwable) {
                    val exception = ContentException(
                        ContentException.Reason.EXCEPTION,
                        NewsstandFragment.TAG
                    )
                    exception.setInternalException(throwable)
                    NewsstandManager.reportError(exception)
                }
            }
            return adapter
        } catch (throwable: Throwable) {
            val exception = ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(throwable)
            NewsstandManager.reportError(exception)
        }
        return null
    }

    /**
     * The updates listener is cleared before super.onDestroy so the manager no longer calls
     * updateDownloads on this fragment.
     */
    override fun onDestroy() {
        try {
            mNewsstandManager?.setUpdatesListener(null)
        } catch (throwable: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG)
            exception.setInternalException(throwable)
            NewsstandManager.reportError(exception)
        }
        super.onDestroy()
    }
}
