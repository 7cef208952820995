/*
 * Drives the download and delete button on each edition row and keeps it in step with the SDK's
 * edition manager. A click goes through handleDownloadButtonClick. For an edition that is not yet
 * downloaded, the click is checked against connectivity, then onHandleDownload resolves the row's
 * edition from its position tag and checks access, then downloadEdition starts the request. A
 * downloaded edition is marked DELETING and removed through onHandleDelete. downloadEdition keeps
 * one progress listener per edition GUID and one ArchiveDownloadPacket per listener, which records
 * the edition, row position and view holder; the listener's callbacks find that packet in
 * onContentProgressed, onContentDownloaded and onContentException to update stored progress, the
 * button and the list. updateDownloadButtonState rebuilds the button from the manager's
 * in-progress flag, stored progress and the item-state marker, and each method catches Throwable
 * and reports it instead of throwing.
 */
package com.sollario.readerui.component.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.packet.ArchiveDownloadPacket
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.viewholder.ContentViewHolder
import com.sollario.utilities.NetworkUtils
import java.util.Locale

/**
 * Specialises the downloadable-content adapter for ReaderEdition items tracked with
 * ArchiveDownloadPacket bookkeeping; the three listeners are handed straight to the base
 * constructor.
 */
abstract class BasicNewsstandAdapter(clickListener: View.OnClickListener,
                                      mBlockedClickListener: View.OnClickListener? = null,
                                      datePickerListener: ContentViewHolder.DatePickerClickListener? = null)
    : BasicDownloadableContentAdapter<ReaderEdition, ArchiveDownloadPacket>(clickListener, mBlockedClickListener, datePickerListener) {

    //PUBLIC METHODS
    override fun handleDownloadButtonClick(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        try {
            if (content != null) {
                if (!content.isDownloaded()) {
                    // A download is allowed only when connected and, if the SDK's Wi-Fi-only
                    // setting is on, connected through Wi-Fi; for example, Wi-Fi-only on while on
                    // mobile data leaves canDownload false and routes to onHandleDownloadBlocked.
                    var canDownload = false;
                    if (NetworkUtils.isConnected(contentViewHolder?.itemView?.context)) {
                        if (ReaderManagerInstance.getInstance().isDownloadOnWifiOnly()) {
                            if (NetworkUtils.isConnectedWifi(contentViewHolder?.itemView?.context)) {
                                canDownload = true;
                            }
                        } else {
                            canDownload = true;
                        }
                    }
                    //VALIDATE INTERNET CONNECTION AND ALLOW USER DOWNLOAD
                    if (canDownload) {
                        // isButton = true makes onHandleDownload refuse while another download
                        // runs, and makes downloadEdition submit a new request instead of only
                        // re-attaching a listener.
                        onHandleDownload(holder = contentViewHolder, isButton = true);
                    } else {
                        onHandleDownloadBlocked();
                    }
                } else {
                    //SET MARKER FOR DELETING CONTENT!
                    mItemState?.put(content.getEditionGuid(), ITEM_STATE.DELETING);
                    // The DELETING marker is set before removal starts so that
                    // updateDownloadButtonState keeps the working state on the button until
                    // onHandleDelete's callbacks clear it.
                    onHandleDelete(holder = contentViewHolder, content = content);
                }
            }
        } catch (t: Throwable) {
            // The failure is wrapped in a ContentException with reason EXCEPTION and this
            // adapter's TAG and reported, so a click never throws into the view layer.
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * With usePublicationNameInAdapters off, the title is the edition name. With it on, the
     * publication name is preferred, taken from mPublicationsMap when the lowercased publication
     * id is a key there.
     */
    override fun getTitle(content: ReaderEdition?): String? {
        try {

            //USE EDITION NAME BY DEFAULT
            if (content != null) {

                //HAS A PUBLICATION LINK
                if (NewsstandManager.usePublicationNameInAdapters) {
                    // If the publication id is empty, the edition's own publication name is used,
                    // falling back to the edition name when that is null.
                    if (TextUtils.isEmpty(content.getPublicationId())) {
                        return content.getPublicationName() ?: content.getName();
                    } else {
                        // Keys are compared in lowercase using the default locale, so an id "ABC"
                        // is looked up as "abc".
                        val publicationKey = content.getPublicationId().lowercase(Locale.getDefault())
                        if(mPublicationsMap != null && mPublicationsMap!!.containsKey(publicationKey)){
                            val edition = mPublicationsMap?.get(publicationKey)
                            // If the key is present but maps to null, control falls through to the
                            // edition name below.
                            if (edition != null) {
                                return edition.getPublicationName()
                            }
                        } else {
                            return content.getPublicationName() ?: content.getName();
                        }
                    }
                }
                return content.getName()
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }

        // Reached only for null content or after an exception: the display name, or an empty
        // string when content is null.
        return content?.getDisplayName() ?: "";
    }

    override fun getSubTitle(content: ReaderEdition?): String? {
        try {
            if (content != null) {
                // Formats the edition's date, or its name when the date is empty; the name is
                // handed to getFormattedDate unchanged.
                return getFormattedDate(if (!TextUtils.isEmpty(content.getDate()))
                    content.getDate() else content.getName())
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }

        return "";
    }

    override fun getImageUrl(content: ReaderEdition?): String {
        try {
            // The URL is built from the edition id, the literal "first", the adapter's image
            // height and the last-modified value, with 0 used when the content or that value is
            // null.
            return ReaderManagerInstance.getInstance()
                .getEndpointManager().getImageByPnumEndpoint(content?.getId(), "first", mImageHeight, content?.getLastModified() ?: 0L).toString();
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }

        return "";
    }

    override fun getImagePath(content: ReaderEdition?): String {
        try {
            // Thumbnails go under the temp directory for the edition's publication id, or under a
            // shared "thumbnails" temp directory when content is null; an empty string comes back
            // only after an exception.
            return if (content != null) ReaderManagerInstance.getInstance()
                .getPathManager().getTempDirFor(content.getPublicationId(), "thumbnails")
            else ReaderManagerInstance.getInstance()
                .getPathManager().getTempDirFor("thumbnails")
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }

        return "";
    }

    /**
     * Precedence is an active download in the edition manager first, then an item-state marker,
     * then the downloaded flag.
     */
    override fun updateDownloadButtonState(contentViewHolder: ContentViewHolder?, content: ReaderEdition?) {
        try {
            // Nothing changes when the holder, its button or the content is missing.
            if (contentViewHolder != null && contentViewHolder.mDownloadsBtn != null && content != null) {
                //HAS AN ACTIVE DOWNLOAD FOR THE SELECTED EDITION
                if (ReaderManagerInstance.getInstance().getEditionManager().isInProgress(content)) {

                    //HAS PROGRESS!
                    val inProgress = mDownloadProgress != null && mDownloadProgress?.containsKey(content.getEditionGuid()) ?: false
                    // With stored progress, the bar shows the last known percentage at once;
                    // without it, the button only shows working until the first progress callback
                    // stores a value.
                    if (inProgress) {
                        contentViewHolder.mDownloadsBtn?.setIsDownloading()//SEE IF PROGRESS IS UPDATED IMMEDIATELY
                        mDownloadProgress?.get(content.getEditionGuid())?.let {
                            contentViewHolder.mDownloadsBtn?.updateProgress(it)
                        }
                    } else {
                        contentViewHolder.mDownloadsBtn?.setShowWorking()
                    }

                    // isButton = false re-attaches a listener to the running download without
                    // starting a new one or applying the single-download check, so progress keeps
                    // reaching this holder after the row is refreshed.
                    onHandleDownload(holder = contentViewHolder, isButton = false)

                } else {
                    //CHECK IF WORK CONTENT STATE
                    if (mItemState?.get(content.getEditionGuid()) == null) {

                        //IS THE CONTENT DOWNLOADED
                        if (content.isDownloaded()) {
                            // With no marker for this GUID, the button reflects only isDownloaded.
                            contentViewHolder.mDownloadsBtn?.setDownloadComplete()
                        } else {
                            contentViewHolder.mDownloadsBtn?.setNotDownloaded()
                        }
                    } else {

                        //DISPLAY A WORKING STATE!
                        if (mItemState?.get(content.getEditionGuid()) == ITEM_STATE.DELETING) {
                            // Only DELETING changes the button here; any other marker leaves it as
                            // it was.
                            contentViewHolder.mDownloadsBtn?.setShowWorking()
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            val ce = ContentException(ContentException.Reason.EXCEPTION, TAG)
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Resolves the edition from the row's position tag, checks access, and hands off to
     * downloadEdition. For a button press, it first refuses with a toast if any download is
     * running.
     */
    override fun onHandleDownload(holder: ContentViewHolder?, isButton: Boolean) {
        try {
            if (holder != null) {

                //GET EDITION DOWNLOAD POSITION
                val tag = holder.itemView.getTag(R.id.tag_metaPosition);

                //HAVE A DOWNLOAD ALREADY IN PROGRESS?
                var canDownload = if (isButton) ReaderManagerInstance.getInstance()?.getEditionManager()?.hasDownloadsInProgress() == false else true;
                // For a button press, canDownload is true only when hasDownloadsInProgress returns
                // exactly false, so a null edition manager also counts as busy; non-button calls
                // skip the check.
                if(canDownload){
                    // A missing or non-Int position tag leaves the request ignored.
                    if (tag is Int) {

                        //IS VALID DOWNLOAD?
                        val edition = mList?.get(tag)
                        // Access is checked for "Reader" with the edition GUID and publication id.
                        // When it is denied, the security manager is notified, and the download
                        // proceeds only if its listener later reports success.
                        if (edition != null) {
                            //SHOW LOGIN FAILED TRY AGAIN BOX OUT!
                            if (ReaderManagerInstance.getInstance().getSecurityManager().hasAccess("Reader",
                                    false, edition.getEditionGuid(), edition.getPublicationId())) {
                                downloadEdition(holder, isButton, tag, edition)
                            } else {
                                //TRIGGER LOGIC HANDLING
                                ReaderManagerInstance.getInstance().getSecurityManager()
                                    .notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object: ISecurityCheckListener {

                                        //PUBLIC METHODS
                                        override fun success() {
                                            // Uses the holder, position and edition captured when
                                            // the request was made.
                                            downloadEdition(holder, isButton, tag, edition)
                                        }

                                        override fun failed(ce: ContentException?) {

                                        }

                                    })
                            }
                        }
                    }
                } else {
                    //DISPLAY MESSAGE TO DEVICE DOES NOT SUPPORT DOWNLOADING MULTIPLE
                    PSUtils.displayToast(holder.itemView.context, holder.itemView.context.getString(R.string.error_download_multiple_disabled));
                }
            }
        } catch (t: Throwable) {
            // Errors from here on go to ReaderManager.reportError, with the throwable passed to
            // the ContentException constructor.
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Ensures one listener per edition GUID and one packet per listener, then either starts the
     * download or attaches to the running one.
     */
    override fun downloadEdition(holder: ContentViewHolder, isButton: Boolean, tag: Int, edition: ReaderEdition) {
        try {
            //SAVE A NEW REFERENCE TO THE DOWNLOAD LISTENER IF NOT PRESENT
            val key = edition.getEditionGuid()
            // The listener already stored for this GUID is reused, so repeated calls such as
            // rebinding during a download don't pile up listeners; also() stores only a newly
            // created one.
            val listener = mDownloadListeners?.get(key) ?: object : com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener<IContent> {

                //PUBLIC METHODS
                override fun deliverContent(content: IContent) {
                    try {
                        // Each callback passes this listener instance so the handlers can find its
                        // packet in mDownloadListenersMap.
                        this@BasicNewsstandAdapter.onContentDownloaded(content, this);
                    } catch (t: Throwable) {
                        ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }

                override fun failed(ce: com.sollario.reader_sdk.component.`object`.content.ContentException) {
                    this@BasicNewsstandAdapter.onContentException(ce, this);
                }

                override fun progressUpdate(url: String?, progress: Int, downloadState: PSEditionManager.PSDownloadState) {
                    try {
                        this@BasicNewsstandAdapter.onContentProgressed(url, progress, downloadState, this);
                    } catch (t: Throwable) {
                        ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }
            }.also {
                mDownloadListeners?.put(key, it);
            }

            //GET EXISTING PACKET OR CREATE A NEW ONE
            val packet = mDownloadListenersMap?.get(listener) ?: ArchiveDownloadPacket()
            // The packet is refreshed on every call so its position and view holder follow the
            // most recent binding; onContentProgressed updates the button through this holder.
            packet.setContent(edition);
            packet.setPosition(tag);
            packet.setProgressListener(listener);
            packet.setViewHolder(holder);
            mDownloadListenersMap?.put(listener, packet);

            //REQUEST THE DOWNLOAD OR ADD A PROGRESS LISTENER
            if (isButton) {
                // The request runs on the SDK thread pool, so the button switches to working
                // immediately without waiting for it.
                PSThreadManager.getInstance().submit {
                    try {
                        //SEND NETWORK REQUEST!
                        ReaderManagerInstance.getInstance().getEditionManager()
                            .get(edition, listener); //USE THE DEF CONTENT LISTENER FOR PROGRESS UPDATES
                    } catch (t: Throwable) {
                        ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }

                //SET SHOWING PROGRESS
                holder.mDownloadsBtn?.setShowWorking()
            } else {
                //UPDATE LISTENER
                ReaderManagerInstance.getInstance().getEditionManager()
                    .addDownloadListener(edition.getEditionGuid(), listener)
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Removes the downloaded edition through the edition manager. Both outcomes clear the
     * item-state marker; success refreshes the row, and failure restores the downloaded button.
     */
    override fun onHandleDelete(holder: ContentViewHolder?, content: ReaderEdition?) {
        try {
            //DISPLAY LODING INSTEAD
            if (holder != null && content != null) {
                holder.mDownloadsBtn?.setShowWorking()
                ReaderManagerInstance.getInstance().getEditionManager()
                    ?.remove(content.getEditionGuid(), object : com.sollario.reader_sdk.component.content.IContentManager.IContentListener<PageCollection> {
                        //PUBLIC METHODS
                        override fun deliverContent(pageCollection: PageCollection) {
                            try {
                                // The marker is cleared before deletionCompleted so the refreshed
                                // row no longer shows the working state.
                                mItemState?.remove(content.getEditionGuid())
                                deletionCompleted(content)
                            } catch (t: Throwable) {
                                ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
                            }
                        }

                        override fun failed(ce: com.sollario.reader_sdk.component.`object`.content.ContentException) {
                            try {
                                mItemState?.remove(content.getEditionGuid())
                                // On failure the edition is treated as still downloaded, so the
                                // button goes back to the complete state.
                                holder.mDownloadsBtn?.setDownloadComplete()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
                            }
                        }
                    })
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Finds the row by case-insensitive GUID match, writes the content back at that index and
     * posts a change notification; if no row matches, nothing happens.
     */
    override fun deletionCompleted(content: ReaderEdition?) {
        try {
            if (content != null) {
                val index = getItems()?.indexOfFirst { data -> data?.getEditionGuid()?.equals(content.getEditionGuid(), ignoreCase = true) ?: false } ?: -1
                if (index != -1) {
                    getItems()?.set(index, content)
                    // The notification is posted through mHandler, so it runs on the handler's
                    // thread rather than on the thread delivering the removal callback.
                    mHandler.post { notifyItemChanged(index) }
                }
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Drops the failed download's listener references and refreshes the row at the packet's stored
     * position; in debug builds it also logs and toasts the source and reason name.
     */
    protected open fun onContentException(ce: com.sollario.reader_sdk.component.`object`.content.ContentException, listener: com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener<IContent>) {
        try {
            if (mDownloadListenersMap != null) {
                val packet = mDownloadListenersMap?.get(listener)
                if(packet != null){
                    // downloadEdition fills packets only with ReaderEdition content, so the cast
                    // holds for packets created there.
                    val content = packet.getContent() as ReaderEdition
                    val key = content.getEditionGuid();

                    //REMOVE LISTENER REFERENCES
                    removeArchiveListeners(key, listener);

                    //NOTIFY DATA CHANGED
                    mHandler.post { notifyItemChanged(packet.getPosition()) }
                }
            }

            //DISPLAY EXCEPTION
            if (PSUtils.isDebug()) {
                val message = "Source: ${ce.getSource()}${System.lineSeparator()}${ce.getError().name}"
                Log.w(TAG, message);
                PSUtils.displayToast(
                    ReaderManagerInstance.getInstance().getApplicationContext(),
                    message
                )
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Merges the downloaded edition into the list item with the same GUID, keeps that item's
     * publication name, stores it through the content manager and refreshes the row.
     */
    protected open fun onContentDownloaded(content: IContent, listener: com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener<IContent>) {
        try {
            if (content is ReaderEdition) {

                //GET KEY
                val key = content.getEditionGuid();

                //REMOVE LISTENER REFERENCES
                removeArchiveListeners(key, listener);

                //HAS A MATCHING POSITION?
                val index = getItems()?.indexOfFirst { data -> data?.getEditionGuid()?.equals(key, ignoreCase = true) ?: false } ?: -1
                if (index != -1) {
                    //MERGE THE TWO EDITIONS TOGETHER!
                    val ce = getItems()?.get(index);
                    // The publication name is saved before mergeWith and written back after it, so
                    // the list item keeps its previous name whatever the merge does to it.
                    val publication = ce?.getPublicationName();
                    ce?.mergeWith(content as BaseContent)

                    //RESTORE PUBLICATION NAME
                    ce?.setPublicationName(publication);

                    //SET OBJECT FOR POSITION
                    getItems()?.set(index, ce)

                    //INSERT INTO ROOM DATABASE
                    ReaderManagerInstance.getInstance().getContentManager().insertEdition(ce, null);

                    //NOTIFY DATA CHANGED AT THE SELECTED POSITION
                    mHandler.post { notifyItemChanged(index) }
                }
            }

            //DISPLAY DOWNLOAD FINALIZED MESSAGE
            if (PSUtils.isDebug()) {
                // The completion line is logged only in debug builds.
                Log.d(TAG, "Downloaded and unzipped: ${content.getUrl()}")
            }

        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }

    /**
     * Records the percentage by GUID, then updates the packet's holder only if that holder still
     * shows the same edition.
     */
    protected open fun onContentProgressed(url: String?, progress: Int, downloadState: PSEditionManager.PSDownloadState, listener: com.sollario.reader_sdk.component.content.IContentManager.IContentProgressListener<IContent>?) {
        try {
            if (mDownloadListenersMap != null) {
                val packet = mDownloadListenersMap?.get(listener)
                if (packet != null) {
                    // Progress is stored even when no holder matches, so updateDownloadButtonState
                    // can show it when the row is bound again.
                    val content = packet.getContent() as ReaderEdition
                    val key = content.getEditionGuid();

                    //STORE PROGRESS
                    mDownloadProgress?.put(key, progress)

                    //REFRESH HOLDER
                    val holder = packet.getViewHolder()
                    // The holder may have been rebound since the packet was filled, so its current
                    // position tag is read and that row's edition must carry the packet's GUID; a
                    // holder now showing another edition keeps its own button state.
                    if(holder is ContentViewHolder){

                        //VALIDATE DOWNLOAD POSITION
                        val tag = holder.itemView.getTag(R.id.tag_metaPosition);
                        if (tag is Int) {
                            val edition = mList?.get(tag)
                            if(edition != null){

                                //SHOW DOWNLOAD PROGRESS
                                if(edition.getEditionGuid().contentEquals(key) && holder.mDownloadsBtn != null){
                                    // QUEUED shows only the working state; any other state shows
                                    // the bar with the percentage.
                                    if(downloadState == PSEditionManager.PSDownloadState.QUEUED){
                                        holder.mDownloadsBtn?.setShowWorking()
                                    } else {
                                        holder.mDownloadsBtn?.setIsDownloading()
                                        holder.mDownloadsBtn?.updateProgress(progress);
                                    }
                                }

                            }
                        }
                    }
                }
            }

            //LOG DOWNLOAD PROGRESS
            if (PSUtils.isDebug()) {
                Log.d(TAG, "$url, Downloading: $progress%")
            }

        } catch (t: Throwable) {
            ReaderManager.reportError(com.sollario.reader_sdk.component.`object`.content.ContentException(com.sollario.reader_sdk.component.`object`.content.ContentException.Reason.EXCEPTION, TAG, t))
        }
    }
}
