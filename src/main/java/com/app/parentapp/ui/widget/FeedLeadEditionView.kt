/*
 * Shows one lead edition on a newsstand screen as a title, a thumbnail and a download button that
 * downloads the edition or, once it is downloaded, deletes it. The base view calls the load and
 * lifecycle overrides, and this class fills them in using the reader SDK and times SDK singletons.
 * A click passes a network and Wi-Fi check, then the access check in downloadEdition, then
 * doEditionDownload, which hands mListener to the published editions manager; mListener's
 * callbacks then drive the button's states. onResume brings the button back in line with the
 * stored download state, and onDestroy detaches mListener. Each method catches every Throwable and
 * reports it through NewsstandManager rather than letting it reach the caller.
 */
package com.app.parentapp.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.app.parentapp.R
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.utilities.Listeners
import com.sollario.utilities.NetworkUtils
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.data.model.PublishedEditionContentModel

open class FeedLeadEditionView(context: Context, attrs: AttributeSet?) : AbstractLeadEditionView<IBrowsable>(context, attrs) {
    /**
     * Only its pubGuid is used, in the access check in downloadEdition; while this is null, that
     * check receives a null publication id.
     */
    var publicationModel: PublicationModel? = null

    override fun loadEditionTitle(leadPublication: IBrowsable?) {
        try {
            if (mLeadEditionTitle != null) {
                // The title falls back from displayName to name to date, so a null publication
                // gives a null title to updateTitleText.
                val title = leadPublication?.displayName
                    ?: leadPublication?.name
                    ?: leadPublication?.date

                updateTitleText(title)

                // The bold primary font is applied in a runnable posted to the title view, so it
                // runs after the current message, not within this call.
                mLeadEditionTitle?.post {
                    mLeadEditionTitle?.setTypeface(resources.getFont(R.font.primary), Typeface.BOLD)
                }
            }
        } catch (e: Throwable) {
            // Reporting instead of rethrowing keeps a failed title load from escaping to the base
            // view; the class name is used as the report's message.
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    override fun loadEditionImage(leadPublication: IBrowsable?) {
        try {
            //load image
            if (mLeadEditionImage != null) {
                // This pixel size is sent as the width argument of the image endpoint request.
                val maxWidth = resources.getDimensionPixelSize(R.dimen.ps_newsstand_leadEdition_image_height)
                // The publication's own image URL wins; only when it is null is an endpoint URL
                // built from editionGuid, the width and lastModified, with 0 sent when
                // lastModified is null. For example, a width of 300 px is sent as the string
                // "300".
                val imgUrl = leadPublication?.image
                    ?: ReaderManagerInstance.getInstance().endpointManager
                        .getImageEndpoint(
                            leadPublication?.editionGuid,
                            null,
                            null,
                            maxWidth.toString(),
                            leadPublication?.lastModified ?: 0L
                        )?.toString()
                // The image is loaded into the temp directory that the path manager gives for this
                // publication's "thumbnails".
                loadEditionImageFromUrl(
                    imgUrl,
                    ReaderManagerInstance.getInstance().pathManager
                        .getTempDirFor(
                            leadPublication?.pubGuid,
                            "thumbnails"
                        ), leadPublication
                )
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    override fun loadEditionDownloadButton(leadPublication: IBrowsable?, isDownloaded: Boolean?) {
        // The base setup runs first, so the click handler set below replaces any that the base
        // view set.
        super.loadEditionDownloadButton(leadPublication, isDownloaded)

        try {
            val inProgress = SdkManagerInstance.getInstance()?.publishedEditionsManager
                    ?.downloadsManager?.isDownloadInProgress(leadPublication?.editionGuid.orEmpty()) == true

            // Only a true value changes the button here; false or null leave it as the base call
            // left it.
            if (isDownloaded == true) {
                mLeadEditionDownloadButton?.setDownloadComplete()
            }

            // The handler checks the downloaded state again on each click instead of using
            // isDownloaded, so one button toggles between download and delete.
            mLeadEditionDownloadButton?.setClickHandler {
                try {
                    var downloadedEdition: TemplateEdition?
                    SdkManagerInstance.getInstance()?.publishedEditionsManager.let {
                        downloadedEdition = it?.isEditionDownloaded(leadPublication?.editionGuid)
                    }

                    if (downloadedEdition == null) {
                        var success = false

                        // A download needs a connection, and then either the Wi-Fi-only setting is
                        // off or Wi-Fi is connected. For example, on mobile data with Wi-Fi-only
                        // on, success stays false. When getInstance returns null, the comparison
                        // with false fails, so Wi-Fi is required.
                        if (NetworkUtils.isConnected(context)) {
                            success = SdkManagerInstance.getInstance()?.shouldDownloadOnWifiOnly() == false || NetworkUtils.isConnectedWifi(context)
                        }

                        if (success) {
                            downloadEdition(leadPublication)
                        } else {
                            // When no blocked handler is set, a blocked click does nothing.
                            blockedClickHandler?.invoke()
                        }
                    } else {
                        deleteEdition(leadPublication)
                    }
                } catch (e: Throwable) {
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            javaClass.simpleName
                        ).apply { internalException = e }
                    )
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    /**
     * Left empty because doEditionDownload passes mListener to the manager when a download starts.
     */
    override fun addDownloadListener(readerEdition: IBrowsable?) {
        //this is attached when the download is started
    }

    override fun downloadEdition(readerEdition: IBrowsable?) {
        try {
            // On refusal, the security manager is told of an invalid access and given a listener:
            // its success callback starts the download, and its failure callback leaves the button
            // as it is.
            if (ReaderManagerInstance.getInstance().securityManager
                    .hasAccess("Reader", true, readerEdition?.editionGuid, publicationModel?.pubGuid)) {
                doEditionDownload(readerEdition)
            } else {
                ReaderManagerInstance.getInstance().securityManager
                    .notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS,
                        object : ISecurityCheckListener {
                            override fun success() {
                                doEditionDownload(readerEdition)
                            }

                            override fun failed(pException: ContentException?) {
                                //do nothing
                            }
                        })
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    protected open fun doEditionDownload(readerEdition: IBrowsable?) {
        try {
            mLeadEditionDownloadButton?.setShowWorking()

            // Only PublishedEdition instances are handed to the manager; any other IBrowsable
            // starts no download.
            if (readerEdition is PublishedEdition) {
                SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEdition(
                    readerEdition, mListener
                )
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    /**
     * One listener instance serves every download this view starts, which lets onDestroy remove
     * the same object by its edition id; subclasses may override it.
     */
    protected open val mListener: IPublishedEditionListener = object : IPublishedEditionListener {
        override fun firstStageComplete(editionContentModel: PublishedEditionContentModel?) {}

        // Shows a downloading toast and resets the progress to zero out of the file list's size.
        override fun downloadedFileList(fileList: PublishedEditionContentModel) {
            PSUtils.displayToast(
                context,
                context.getString(R.string.downloadManager_downloadingEdition)
            )
            mLeadEditionDownloadButton?.updateProgress(0, fileList.size)
        }

        // Only the overall current and total counts reach the button; the stage counts are not
        // used.
        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
            mLeadEditionDownloadButton?.setIsDownloading()
            mLeadEditionDownloadButton?.updateProgress(
                current,
                total
            )
        }

        override fun secondStageComplete() {
            mLeadEditionDownloadButton?.setDownloadComplete()
            PSUtils.displayToast(
                context,
                context.getString(R.string.downloadManager_downloadedEdition)
            )
        }

        // A failed download returns the button to its not-downloaded state so the user can tap
        // again.
        override fun failed(pException: ContentException?) {
            mLeadEditionDownloadButton?.setNotDownloaded()
        }
    }

    override fun deleteEdition(readerEdition: IBrowsable?) {
        try {
            mLeadEditionDownloadButton?.setShowWorking()
            // Both outcomes of the delete set the button to not downloaded, so the button leaves
            // its working state either way.
            SdkManagerInstance.getInstance()?.publishedEditionsManager?.deleteEdition(
                context, readerEdition?.editionGuid, object : Listeners.CompleteFailedListener {
                    override fun complete() {
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }

                    override fun failed() {
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }
                }
            )
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }

    /**
     * Nothing is removed when there is no lead publication or it has no edition id.
     */
    override fun onDestroy() {
        mLeadPublication?.editionGuid?.let { editionGuid ->
            mListener.let {
                SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadsManager
                    ?.removeListener(editionGuid, it)
            }
        }
    }

    /**
     * Brings the button back in line after the view resumes: a stored edition shows complete, a
     * running download gets mListener again through doEditionDownload, and anything else shows not
     * downloaded.
     */
    override fun onResume() {
        try {
            if (mLeadPublication != null) {
                var downloadedEdition: TemplateEdition?
                SdkManagerInstance.getInstance()?.publishedEditionsManager.let {
                    downloadedEdition = it?.isEditionDownloaded(mLeadPublication?.editionGuid)
                }

                if (downloadedEdition != null) {
                    mLeadEditionDownloadButton?.setDownloadComplete()
                } else {
                    val inProgress = SdkManagerInstance.getInstance()?.publishedEditionsManager
                        ?.downloadsManager?.isDownloadInProgress(mLeadPublication?.editionGuid.orEmpty()) == true

                    if (inProgress) {
                        // is download in progress
                        doEditionDownload(mLeadPublication)
                    } else {
                        mLeadEditionDownloadButton?.setNotDownloaded()
                    }
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName
                ).apply { internalException = e }
            )
        }
    }
}
