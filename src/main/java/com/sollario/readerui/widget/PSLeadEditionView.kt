/*
 * Shows one lead ReaderEdition's title, cover image and a download/delete button, and keeps the
 * button in step with the edition manager's download state. loadEditionDownloadButton picks the
 * button's first state from isDownloaded and isInProgress, then wires clicks to downloadEdition or
 * deleteEdition. Downloads go through addDownloadListener, which either requests the edition with
 * the shared mListener or attaches mListener to a download already running. Progress, completion
 * and failure then come back through mListener to the button and to downloadComplete or
 * downloadFailed. onResume reattaches mListener while the lead publication is still downloading,
 * and onDestroy detaches it. Apart from the super call in loadEditionDownloadButton, each method
 * catches any Throwable and reports it as a ContentException through NewsstandManager.reportError
 * instead of letting it escape.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

/**
 * This view contains the layout configuration and logic to manage a  lead {@link ReaderEdition}
 */
open class PSLeadEditionView : AbstractLeadEditionView<ReaderEdition> {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    /**
     * Single progress listener shared by every download this view starts or joins. It is
     * registered in addDownloadListener and removed by edition GUID in onDestroy, so the same
     * instance is used for both.
     */
    protected open var mListener: IContentManager.IContentProgressListener<IContent>? = null
    /**
     * When this is null, or its downloadsAllowedOnCellularStatus is not true, a click on a
     * not-downloaded edition never starts a download; it only calls blockedClickHandler if one is
     * set.
     */
    open var mNewsstandManager: NewsstandManager?  = null

    companion object {
        val TAG: String = PSLeadEditionView::class.java.simpleName
    }

    init {
        // Each callback forwards to a UI update on this view and reports, rather than throws, any
        // error raised there.
        mListener = object: IContentManager.IContentProgressListener<IContent> {
            override fun deliverContent(content: IContent) {
                try {
                    downloadComplete()
                }catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }

            override fun failed(contentException: ContentException) {
                try {
                    downloadFailed()
                }catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }

            override fun progressUpdate(url: String, progress: Int, status: PSEditionManager.PSDownloadState) {
                try {
                    // setIsDownloading runs on every progress tick, not just the first, so the
                    // button returns to the downloading state on the next update. The progress
                    // value is passed through unchanged, and url and status are not used.
                    mLeadEditionDownloadButton?.setIsDownloading()
                    mLeadEditionDownloadButton?.updateProgress(progress)
                }catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }
        }
    }

    override fun loadEditionTitle(pageCollection: ReaderEdition?) {
        try {
            if(mLeadEditionTitle!=null){
                // Prefers the date and falls back to the name when the date is null or empty. For
                // example, date "" and name "Morning" shows "Morning". A null edition passes null.
                updateTitleText(if(!TextUtils.isEmpty(pageCollection?.date)) pageCollection?.date else pageCollection?.name)
            }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadEditionImage(pageCollection: ReaderEdition?) {
        try {
            mLeadEditionImage?.let {
                // The image height in pixels is sent as a string, so 300 becomes "300". A missing
                // lastModified is sent as 0L. The image is cached under the publication's
                // "thumbnails" temp directory, and nothing is loaded when mLeadEditionImage is
                // null.
                val size = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height);
                val imageSrc = ReaderManagerInstance.getInstance().endpointManager.getImageEndpoint(pageCollection?.editionGuid,null, null,size.toString(),pageCollection?.lastModified ?: 0L)
                val cacheDir = ReaderManagerInstance.getInstance().pathManager.getTempDirFor(pageCollection?.publicationId, "thumbnails")
                loadEditionImageFromUrl(imageSrc?.toString(), cacheDir, pageCollection)
            }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun loadEditionDownloadButton(pageCollection: ReaderEdition?, isDownloaded: Boolean?) {
        // The super call runs outside the try, so anything it throws propagates to the caller.
        super.loadEditionDownloadButton(pageCollection, isDownloaded)
        try {
            // Only an explicit true counts as downloaded. A null edition or a null flag falls
            // through to the in-progress check.
            if (pageCollection?.isDownloaded == true) {
                //Show downloaded or delete button
                downloadComplete()
            }else {
                //Not Downloaded
                if (ReaderManagerInstance.getInstance().editionManager.isInProgress(pageCollection)) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(pageCollection)
                }else {
                    //Not currently downloading
                    mLeadEditionDownloadButton?.setNotDownloaded()
                }
            }
            // The handler captures this pageCollection and re-reads isDownloaded at click time.
            // Only an explicit false takes the download branch. A null flag goes to deleteEdition,
            // which does nothing for a null edition.
            mLeadEditionDownloadButton?.setClickHandler {
                try {
                    //Download or delete click handling
                    if (pageCollection?.isDownloaded == false) {
                        if(mNewsstandManager?.downloadsAllowedOnCellularStatus == true) {
                            downloadEdition(pageCollection)
                        }else if(blockedClickHandler!=null) {
                            blockedClickHandler?.invoke()
                        }
                    } else {
                        deleteEdition(pageCollection)
                    }
                }catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }

            }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun downloadEdition(readerEdition: ReaderEdition?) {
        readerEdition?.apply {
            try{
                // With access, the button goes to working and the download is started or joined.
                // Without it, the failure is handed to notifyAccessCheckFailure, and the download
                // starts only if that listener later calls success. A null edition skips
                // everything.
                if (ReaderManagerInstance.getInstance().securityManager.hasAccess("Reader",true, readerEdition.editionGuid,readerEdition.publicationId)) {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(readerEdition)
                }else{
                    //Kick off auth failure workflow
                    ReaderManagerInstance.getInstance().securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                        object : ISecurityCheckListener {
                            override fun success() {
                                //Callback Success
                                mLeadEditionDownloadButton?.setShowWorking()
                                addDownloadListener(readerEdition)
                            }

                            // On failure the button keeps whatever state it had before the click.
                            override fun failed(contentException: ContentException?) {
                                //Callback Failed - nothing to do here
                            }
                        })
                }
            }catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.setInternalException(e)
                NewsstandManager.reportError(contentException)
            }
        }
    }

    override fun addDownloadListener(readerEdition: ReaderEdition?) {
        try {
            // Re-checks progress here so callers need not. When idle, get requests the edition and
            // delivers to mListener. When already running, mListener joins by edition GUID instead
            // of requesting it again.
            if (!ReaderManagerInstance.getInstance().editionManager.isInProgress(readerEdition)) {
                ReaderManagerInstance.getInstance().editionManager.get(readerEdition, mListener)
            }else{
                ReaderManagerInstance.getInstance().editionManager.addDownloadListener(readerEdition?.editionGuid, mListener)
            }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun deleteEdition(readerEdition: ReaderEdition?) {
        readerEdition?.apply {
            try {
                // The button shows working before remove is called. The outcome then arrives
                // through deletedEdition or failedToDelete. A null edition does nothing.
                mLeadEditionDownloadButton?.setShowWorking()
                ReaderManagerInstance.getInstance().editionManager.remove(readerEdition.editionGuid,
                    object : IContentManager.IContentListener<PageCollection> {
                        override fun deliverContent(pageCollection: PageCollection?) {
                            try {
                                deletedEdition()
                            }catch (e: Throwable) {
                                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentException.setInternalException(e)
                                NewsstandManager.reportError(contentException)
                            }
                        }

                        override fun failed(contentException: ContentException) {
                            try {
                                failedToDelete(contentException)
                            }catch (e: Throwable) {
                                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                                contentException.setInternalException(e)
                                NewsstandManager.reportError(contentException)
                            }
                        }
                    })
            }catch (e: Throwable) {
                val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                contentException.setInternalException(e)
                NewsstandManager.reportError(contentException)
            }
        }
    }

    override fun onDestroy() {
        try {
            // Detaches by mLeadPublication's GUID, so a listener attached under another edition's
            // GUID is not removed here.
            ReaderManagerInstance.getInstance().editionManager.removeDownloadListener(mLeadPublication?.editionGuid, mListener)
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

    override fun onResume() {
        try {
            // When no download is in progress the button is left as it is. The inner catch reports
            // errors from reattaching, and the outer catch covers the isInProgress call.
            if(ReaderManagerInstance.getInstance().editionManager.isInProgress(mLeadPublication)){
                try {
                    mLeadEditionDownloadButton?.setShowWorking()
                    addDownloadListener(mLeadPublication)
                }catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            }
        }catch (e: Throwable) {
            val contentException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            contentException.setInternalException(e)
            NewsstandManager.reportError(contentException)
        }
    }

}
