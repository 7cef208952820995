/*
 * Binds archived editions to a RecyclerView and drives each row's download button through
 * downloading, progress and deletion. Row type picks the layout: the first row uses the zero
 * layouts and pullouts get their own, while titles and subtitles come from each edition's display
 * name, name or date, reformatted as a date. A button press goes to handleDownloadButtonClick,
 * which either deletes the edition or calls onHandleDownload; that method checks access and then
 * calls downloadEdition, which registers one listener per edition GUID and a packet keyed by that
 * listener. Listener callbacks flow into onContentProgressed, which uses the packet to find the
 * row and updates its button only if the row still shows that edition.
 */
package com.app.parentapp.adapter

import android.graphics.Typeface
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.parentapp.R
import com.app.parentapp.model.FeedEditionArchivePacket
import com.app.parentapp.text.DownloadableFonts
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.component.adapter.BasicDownloadableContentAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Edition Archive - PNumber Content Adapter
 */
open class FeedEditionArchiveAdapter constructor(
    /*Layouts*/
    protected open var archiveLayout: Int = com.sollario.readerui.R.layout.ps_item_archive_noshadow,
    protected open var archiveLoadingLayout: Int = com.sollario.readerui.R.layout.ps_item_archive_loading_noshadow,
    protected open var archiveZeroLayout: Int = com.sollario.readerui.R.layout.ps_item_archivezero_noshadow,
    protected open var archiveZeroLoadingLayout: Int = com.sollario.readerui.R.layout.ps_item_archivezero_loading_noshadow,
    clickListener: View.OnClickListener,
    mBlockedClickListener: View.OnClickListener? = null,
    protected open val mPublicationModel: PublicationModel?
) :
BasicDownloadableContentAdapter<IBrowsable, FeedEditionArchivePacket>(
    clickListener,
    mBlockedClickListener
) {

    /**
     * Fallback source of download state in updateDownloadButtonState, used only when the SDK
     * reports the edition neither downloaded nor in progress; entries are matched by edition GUID.
     */
    var mCurrentEditions: List<PageCollection>? = null
    /**
     * When true, getTitle and getSubTitle return the raw display name, name or date and skip all
     * date parsing.
     */
    var archiveDateAsEditionName: Boolean = false

    /**
     * The first row gets type 7 while the inherited mLoadingItem equals 0, and type 0 otherwise.
     * Other rows holding a TemplatePullout get 3, and the rest fall back to the parent, whose
     * types 1 and 2 getLayout maps to the normal and loading archive layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (mLoadingItem.equals(0)) {
                // Returns from the function directly, so the 0 below is skipped.
                return 7
            }
            0
        } else if (getItems()?.get(position) is TemplatePullout) {
            // Pullout items
            3
        } else {
            super.getItemViewType(position)
        }
    }

    /**
     * Maps the types produced by getItemViewType to layouts: 0 and 7 are the first-row variants, 3
     * is the fixed pullout layout, and unknown types are left to the parent.
     */
    override fun getLayout(viewType: Int): Int {
        return when (viewType) {
            0 -> archiveZeroLayout
            1 -> archiveLayout
            2 -> archiveLoadingLayout
            3 -> R.layout.ps_item_archive_pullout
            7 -> archiveZeroLoadingLayout
            else -> super.getLayout(viewType)
        }
    }

    /**
     * Toggles an edition. When the editions manager returns null from isEditionDownloaded, which
     * also happens when the SDK instance or manager is missing, the row is downloaded; any
     * non-null result marks it DELETING and deletes it. Content that is not a PublishedEdition is
     * ignored, and any throwable is reported rather than propagated.
     */
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: IBrowsable?) {
        try {
            if (content is PublishedEdition) {
                if (SdkManagerInstance.getInstance()
                        ?.getPublishedEditionsManager()?.isEditionDownloaded(content.editionGuid) == null
                ) {
                    // Passing true marks this as a button press, so downloadEdition starts the
                    // download instead of only attaching a listener.
                    onHandleDownload(contentViewHolder, true)
                } else {
                    if (content.editionGuid != null) {
                        // Records DELETING in the shared mItemState map under the GUID before the
                        // delete starts; without a GUID no state is stored, but the delete still
                        // runs.
                        mItemState?.put(
                            content.editionGuid!!,
                            BasicContentAdapter.ITEM_STATE.DELETING
                        )
                    }
                    onHandleDelete(contentViewHolder, content)
                }
            }
        } catch (e: Throwable) {
            // Errors here go to NewsstandManager, while the download paths report through
            // ReaderManager.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG).also {
                it.internalException = e
            })
        }

    }

    /**
     * Resolves the row's edition from the Int position stored under R.id.tag_metaPosition on its
     * view, which indexes mList. It then checks reader access for that edition and publication
     * before downloading. A missing or non-Int tag, or an item that is not a PublishedEdition,
     * does nothing.
     */
    override fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean) {
        holder?.apply {
            try {
                val tag: Int? = itemView.getTag(R.id.tag_metaPosition).let {
                    if (it is Int) {
                        it
                    } else {
                        null
                    }
                }
                if (tag != null) {
                    val edition: IBrowsable? = mList?.get(tag)
                    if (edition is PublishedEdition) {
                        // When access is denied, the security manager is notified of
                        // INVALID_ACCESS. The download then starts only if that listener reports
                        // success, and a failure is dropped.
                        if (!ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader", true, edition.editionGuid, mPublicationModel?.pubGuid)) {
                            val edition1 = edition
                            ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
                                override fun success() {
                                    downloadEdition(holder, isButton, tag, edition1)
                                }

                                override fun failed(exception: ContentException?) {
                                    //Unused
                                }
                            })
                        } else {
                            // Access granted, so the download starts at once.
                            downloadEdition(holder,isButton,tag, edition)
                        }
                    }
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        BasicContentAdapter.TAG,
                        e
                    )
                )
            }
        }
    }

    /**
     * Starts a download or reattaches to one. It needs a connection plus either the wifi-only
     * setting being false or a wifi link: with wifi-only on and only mobile data,
     * onHandleDownloadBlocked runs instead. A missing SDK instance makes the setting check false,
     * so wifi is then required. With isButton true, the editions manager is asked to download and
     * the button shows working; with false, the listener is only added to a download the downloads
     * manager already tracks.
     */
    override fun downloadEdition(
        holder: ContentViewHolder,
        isButton: Boolean,
        tag: Int,
        edition: IBrowsable
    ) {
        try {
            if (NetworkUtils.isConnected(holder.itemView.context) && (SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(holder.itemView.context))) {
                if (edition is PublishedEdition) {
                    // One listener is kept per edition GUID in mDownloadListeners. Calling this
                    // again for the same edition, for instance when a row is rebound, reuses that
                    // listener instead of adding a second set of callbacks.
                    edition.editionGUID?.also { editionGUID ->
                        val listener: IPublishedEditionListener =
                            ((if (mDownloadListeners != null) mDownloadListeners!![editionGUID] else null) as? IPublishedEditionListener) ?: object :
                                IPublishedEditionListener {
                                // Terminal states pass -1 as progress. The toast uses the holder
                                // captured when this listener was first created.
                                override fun secondStageComplete() {
                                    onContentProgressed(
                                        editionGUID,
                                        -1,
                                        state = PSEditionManager.PSDownloadState.COMPLETED,
                                        listener = this
                                    )
                                    PSUtils.displayToast(
                                        holder.itemView.context,
                                        holder.itemView.context.getString(R.string.downloadManager_downloadedEdition)
                                    )
                                }

                                override fun failed(ex: ContentException?) {
                                    onContentProgressed(
                                        editionGUID,
                                        -1,
                                        state = PSEditionManager.PSDownloadState.FAILURE,
                                        listener = this
                                    )
                                }

                                override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) {

                                }

                                // When the file list arrives, the edition is marked QUEUED and a
                                // toast announces that downloading has started.
                                override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                                    PSUtils.displayToast(
                                        holder.itemView.context,
                                        holder.itemView.context.getString(R.string.downloadManager_downloadingEdition)
                                    )
                                    onContentProgressed(
                                        editionGUID,
                                        -1,
                                        state = PSEditionManager.PSDownloadState.QUEUED,
                                        listener = this
                                    )
                                }

                                // Only the overall current and total counts are forwarded. The
                                // stage counts and the callback's own GUID are ignored in favour
                                // of the GUID captured here.
                                override fun progressUpdate(
                                    editionGuid: String,
                                    stageProgress: Int,
                                    stageTotal: Int,
                                    current: Int,
                                    total: Int
                                ) {
                                    onContentProgressed(
                                        editionGUID,
                                        current,
                                        total,
                                        PSEditionManager.PSDownloadState.DOWNLOADING,
                                        this
                                    )
                                }
                            }.also {
                                // Casts to a mutable map to store the new listener. If
                                // mDownloadListeners is null, nothing is stored and a fresh
                                // listener is built on every call.
                                @Suppress("UNCHECKED_CAST")
                                (mDownloadListeners as HashMap<String, Any>?)?.put(editionGUID, it)
                            }

                        // The packet stored for the listener is reused and overwritten with the
                        // latest content, position and holder, so later callbacks target the row
                        // most recently bound to this edition. With a null map, the packet is
                        // never stored and onContentProgressed finds nothing.
                        val packet = (if (mDownloadListenersMap != null) mDownloadListenersMap!![listener] else null) ?: FeedEditionArchivePacket()
                        packet.content = edition
                        packet.position = tag
                        packet.progressListener = listener
                        packet.viewHolder = holder
                        mDownloadListenersMap?.put(listener, packet)

                        if (isButton) {
                            SdkManagerInstance.getInstance()?.also { sdkManager ->
                                sdkManager.getPublishedEditionsManager()
                                    ?.downloadPublishedEdition(edition, listener)
                            }
                            holder.mDownloadsBtn?.setShowWorking()
                        } else {
                            // Rebinding case: attach to the running download without starting a
                            // new one.
                            SdkManagerInstance.getInstance()?.also { sdkManager ->
                                sdkManager.getPublishedEditionsManager()?.also { editionsManager ->
                                    editionsManager.downloadsManager
                                        ?.addListener(editionGUID, listener)
                                }
                            }
                        }
                    }
                }
            } else {
                // No usable connection under the wifi-only rule, so nothing is started.
                onHandleDownloadBlocked()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    BasicContentAdapter.TAG,
                    e
                )
            )
        }
    }

    /**
     * Routes a listener callback to its row. The packet stored for the listener gives the edition
     * and the holder, the progress is saved in mDownloadProgress by GUID, and the button changes
     * only if the holder's current position still holds an edition with that GUID. RecyclerView
     * reuses holders, so a holder captured for one edition may now show another; this check keeps
     * a different edition's download from repainting it. The url parameter is used only in the
     * debug log.
     */
    protected open fun onContentProgressed(
        url: String?,
        progress: Int,
        total: Int = -1,
        state: PSEditionManager.PSDownloadState,
        listener: IPublishedEditionListener?
    ) {
        try {
            if (mDownloadListenersMap != null) {
                val packet = (if (mDownloadListenersMap != null) mDownloadListenersMap!![listener] else null)
                packet?.also { currentPacket ->
                    val edition = (currentPacket.content as PublishedEdition)
                    val editionGUID = edition.editionGUID
                    editionGUID?.also { guid ->
                        if (mDownloadProgress != null) {
                            mDownloadProgress?.put(guid, Integer.valueOf(progress))
                        }
                        val holder: RecyclerView.ViewHolder? = currentPacket.viewHolder
                        if (holder is ContentViewHolder) {
                            val tag: Int? = holder.itemView.getTag(R.id.tag_metaPosition).let {
                                if (it is Int) {
                                    it
                                } else {
                                    null
                                }
                            }
                            if (tag != null) {
                                val item: IBrowsable? = mList?.get(tag)
                                if (item is PublishedEdition && item.editionGuid.contentEquals(guid) && holder.mDownloadsBtn != null) {
                                    // COMPLETED, FAILURE and QUEUED set fixed button states. Any
                                    // other state, which from the callbacks here is only
                                    // DOWNLOADING, shows progress as current of total, for example
                                    // 30 of 120.
                                    when (state) {
                                        PSEditionManager.PSDownloadState.COMPLETED -> {
                                            holder.mDownloadsBtn?.setDownloadComplete()
                                        }
                                        PSEditionManager.PSDownloadState.FAILURE -> {
                                            holder.mDownloadsBtn?.setNotDownloaded()
                                        }
                                        PSEditionManager.PSDownloadState.QUEUED -> {
                                            holder.mDownloadsBtn?.setShowWorking()
                                        }
                                        else -> {
                                            holder.mDownloadsBtn?.setIsDownloading()
                                            holder.mDownloadsBtn?.updateProgress(progress, total)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Logged only when PSUtils reports a debug build.
            if (PSUtils.isDebug()) {
                Log.d(
                    BasicContentAdapter.TAG,
                    url + ", Downloading: " + progress + "%"
                )
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    BasicContentAdapter.TAG,
                    e
                )
            )
        }
    }

    /**
     * Sets a bound row's button from three sources, in order: the SDK's downloaded record, then an
     * in-progress download, then the edition's isDownloaded flag in mCurrentEditions. An edition
     * found in none of them shows as not downloaded.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: IBrowsable?) {
        try {
            if (SdkManagerInstance.getInstance()
                    ?.getPublishedEditionsManager()?.isEditionDownloaded(content?.editionGuid) != null
            ) {
                contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
            } else if (SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.downloadsManager?.isDownloadInProgress(
                    content?.editionGuid.orEmpty()
                ) == true
            ) {
                if (contentViewHolder != null && content != null) {
                    // Reattaches progress callbacks to the running download so the rebound row
                    // keeps updating. The position is the edition's index in mList, or -1 when it
                    // is not found or the list is null.
                    downloadEdition(
                        holder = contentViewHolder,
                        isButton = false,
                        tag = mList?.indexOfFirst { it.editionGuid == content.editionGuid } ?: -1,
                        edition = content
                    )
                }
            } else {
                val edition = mCurrentEditions?.find {
                    it.editionGuid == content?.editionGuid
                }
                if (edition != null) {
                    if (edition.isDownloaded) {
                        contentViewHolder?.mDownloadsBtn?.setDownloadComplete()
                    } else {
                        contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                    }
                } else {
                    contentViewHolder?.mDownloadsBtn?.setNotDownloaded()
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    BasicContentAdapter.TAG,
                    e
                )
            )
        }
    }

    /**
     * Applies fonts after the parent binds. It uses the downloadable secondary typeface, else the
     * bundled R.font.secondary, and the bold variant falls back to the regular typeface. Row 0
     * text and subtext are bold, all others normal. Font errors are only printed, so binding still
     * completes.
     */
    override fun onBindViewHolder(contentViewHolder: ContentViewHolder, position: Int) {
        super.onBindViewHolder(contentViewHolder, position)

        try {
            //Load Fonts
            var secondaryTypeface = DownloadableFonts.secondaryTypeface
            if (secondaryTypeface == null) {
                secondaryTypeface = (contentViewHolder.itemView.context.resources).getFont(R.font.secondary)
            }
            var secondaryBoldTypeface = DownloadableFonts.secondaryBoldTypeface
            if (secondaryBoldTypeface == null) {
                secondaryBoldTypeface = secondaryTypeface
            }

            if (contentViewHolder.text != null) {
                if (position == 0) {
                    contentViewHolder.text?.setTypeface(secondaryBoldTypeface, Typeface.BOLD)
                } else {
                    contentViewHolder.text?.setTypeface(secondaryTypeface, Typeface.NORMAL)
                }
            }

            if (contentViewHolder.subText != null) {
                if (position == 0) {
                    contentViewHolder.subText?.setTypeface(secondaryBoldTypeface, Typeface.BOLD)
                } else {
                    contentViewHolder.subText?.setTypeface(secondaryTypeface, Typeface.NORMAL)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Builds the title from the first non-null of displayName, name and date. Unless
     * archiveDateAsEditionName is set, the value is parsed with mInputDateFormat and reformatted
     * with mOutputDateFormat. Parse exceptions are swallowed, and a value that does not parse
     * falls back to the SDK's short-date formatting of the raw text.
     */
    override fun getTitle(content: IBrowsable?): String? {
        var dateValue: String? = content?.displayName ?: content?.name ?: content?.date

        if (archiveDateAsEditionName) {
            return dateValue
        }

        try {
            val pubDate: Date? = mInputDateFormat?.parse(dateValue)//Parsed

            if (pubDate != null) {
                return mOutputDateFormat?.format(pubDate)
            }
        } catch (e: Throwable) {
        }

        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(dateValue)
    }

    /**
     * Works like getTitle, but before parsing it keeps only the text before " - " and drops
     * ordinal suffixes, so "21st March 2021 - Evening" becomes "21 March 2021". The regex needs a
     * digit, the suffix and a following space, so a trailing "21st" with no space after it is left
     * alone.
     */
    override fun getSubTitle(content: IBrowsable?): String? {
        var dateValue: String? = content?.displayName ?: content?.name ?: content?.date

        if (archiveDateAsEditionName) {
            return dateValue
        }
        try {
            val pubDate: Date? = if (dateValue != null && mInputDateFormat != null) {
                mInputDateFormat?.parse(
                    dateValue.split(" - ")[0].replace(Regex("(\\d)(st|nd|rd|th) "), "\$1 ")
                )//Parsed
            } else {
                null
            }

            if (pubDate != null) {
                return mOutputDateFormat?.format(pubDate)
            }
        } catch (e: Throwable) {
            // On any failure the shared mInputDateFormat is replaced, so later calls of both
            // getTitle and getSubTitle parse with the replacement.
            mInputDateFormat = SimpleDateFormat("", Locale.getDefault())
        }

        // Falls back to the untrimmed value, not the cleaned text that was parsed.
        return SdkManagerInstance.getInstance()?.formatTimeStampToShortDate(content?.displayName ?: content?.name ?: content?.date)
    }

    //Images
    override fun getImageUrl(content: IBrowsable?): String? {
        // Uses the item's own image URL when present. Otherwise it builds one from
        // getImageByPnumEndpoint with the item id, mImageHeight and lastModified, where a missing
        // timestamp becomes 0. Errors are reported, and an empty string is returned.
        try {
            return content?.image ?: ReaderManagerInstance.getInstance().getEndpointManager()
                .getImageByPnumEndpoint(
                    content?.id,
                    "1",
                    mImageHeight,
                    content?.lastModified ?: 0L
                ).toString()
        } catch (e: Throwable) {
            val exception =
                ContentException(ContentException.Reason.EXCEPTION, BasicContentAdapter.TAG)
            exception.internalException = e
            NewsstandManager.reportError(exception)
        }

        return ""
    }

    override fun getImagePath(content: IBrowsable?): String? {
        // Every item shares the same temporary thumbnails directory; the content argument is not
        // used.
        return ReaderManagerInstance.getInstance().getPathManager().getTempDirFor("thumbnails")
    }

    override fun getImageHeight(): String? {
        // Thumbnail height in pixels, read from the archive dimension resource and returned as
        // text.
        return ReaderManagerInstance.getInstance()?.getApplicationContext()?.resources?.getDimensionPixelSize(
            R.dimen.ps_urls_thumbnails_archive_imageHeight).toString()
    }

    /**
     * Does nothing; the listener in onHandleDelete resets the button instead.
     */
    override fun deletionCompleted(content: IBrowsable?) {

    }

    /**
     * Shows the working state, then asks the editions manager to delete the edition using the
     * holder's context and the edition GUID. Both completion and failure reset the button to not
     * downloaded. Errors thrown while starting the delete are reported through NewsstandManager.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: IBrowsable?) {
        try {
            holder?.mDownloadsBtn?.setShowWorking()

            SdkManagerInstance.getInstance()?.getPublishedEditionsManager()
                ?.deleteEdition(holder?.itemView?.context, content?.editionGuid, object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        holder?.mDownloadsBtn?.setNotDownloaded()
                    }

                    override fun failed() {
                        holder?.mDownloadsBtn?.setNotDownloaded()
                    }
                })
        } catch (e: Throwable) {
            val exception = ContentException(
                ContentException.Reason.EXCEPTION,
                BasicContentAdapter.TAG
            )
            exception.internalException = e
            NewsstandManager.reportError(exception)
        }
    }
}
