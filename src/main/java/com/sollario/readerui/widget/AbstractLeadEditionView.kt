/*
 * Shows a lead edition as a title, a cover image and a download button inflated into this
 * FrameLayout, and leaves the edition type T and the downloading and deleting to subclasses.
 * setLeadEdition stores the edition, then fills the title, the image and the button in that order
 * through the abstract and open hooks. Covers are loaded through the reader SDK's image manager,
 * and load failures are reported to NewsstandManager. The protected callbacks turn download and
 * delete results into download button states.
 */
package com.sollario.readerui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager

/**
 * A publication's lead edition, large: its cover, its title and a download button. Subclasses
 * say how an edition of type T is shown, downloaded and deleted.
 */
abstract class AbstractLeadEditionView<T>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    protected var mLeadPublication: T? = null
    protected var mLeadEditionTitle: TextView? = null
    protected var mLeadEditionImage: ImageView? = null
    protected var mLeadEditionDownloadButton: PSDownloadButton? = null

    /** Run when a download is not allowed (offline, or Wi-Fi only without Wi-Fi). */
    var blockedClickHandler: (() -> Unit)? = null

    /**
     * Inflating with this view as root attaches the layout here, so the three lookups search its
     * children; a view whose id is missing from the layout stays null, and the null-safe calls
     * below then do nothing.
     */
    init {
        val view = inflate(context, R.layout.ps_widget_leadedition, this)
        mLeadEditionTitle = view.findViewById(R.id.ps_leadEdition_title)
        mLeadEditionImage = view.findViewById(R.id.ps_leadEdition_image)
        mLeadEditionDownloadButton = view.findViewById(R.id.ps_leadEdition_downloadButton)
    }

    /** Shows this edition as the lead one. */
    open fun setLeadEdition(edition: T?, isDownloaded: Boolean?) {
        // The edition is stored before the hooks run, so overrides can read mLeadPublication while
        // they fill the views.
        mLeadPublication = edition
        loadEditionTitle(edition)
        loadEditionImage(edition)
        loadEditionDownloadButton(edition, isDownloaded)
    }

    abstract fun loadEditionTitle(leadPublication: T?)
    abstract fun loadEditionImage(leadPublication: T?)
    abstract fun downloadEdition(readerEdition: T?)
    abstract fun addDownloadListener(readerEdition: T?)
    abstract fun deleteEdition(readerEdition: T?)
    abstract fun onDestroy()
    abstract fun onResume()

    open fun loadEditionDownloadButton(leadPublication: T?, isDownloaded: Boolean?) {
        // The base version only shows the button and ignores isDownloaded; overrides decide the
        // button's state.
        mLeadEditionDownloadButton?.visibility = View.VISIBLE
    }

    protected open fun updateTitleText(title: String?) {
        mLeadEditionTitle?.text = title
    }

    /** Loads the cover at this URL (kept in cacheDir) into the image view. */
    protected open fun loadEditionImageFromUrl(url: String?, cacheDir: String?, leadPublication: T?) {
        val options = ImageOptions()
        options.placeholderResource = R.drawable.cover_placeholder
        // The placeholder drawable also serves as the fallback and the error image, so the cover
        // slot shows the same picture in each of those states.
        options.fallbackResource = options.placeholderResource
        options.errorResource = options.placeholderResource
        options.requestedPath = cacheDir
        ReaderManagerInstance.getInstance().imageManager.loadImage(mLeadEditionImage, url, options,
            object : IContentManager.IContentListener<ByteContent?> {
                // Delivered bytes are not used here; only a failure leads to any action.
                override fun deliverContent(content: ByteContent?) {}
                override fun failed(exception: ContentException?) {
                    // A null exception is not reported.
                    if (exception != null) NewsstandManager.reportError(exception)
                }
            })
    }

    protected open fun downloadComplete() {
        mLeadEditionDownloadButton?.setDownloadComplete()
    }

    protected open fun downloadFailed() {
        mLeadEditionDownloadButton?.setNotDownloaded()
    }

    protected open fun deletedEdition() {
        // After a delete the button goes back to not downloaded, the same state that a failed
        // download leaves.
        mLeadEditionDownloadButton?.setNotDownloaded()
    }

    protected open fun failedToDelete(exception: ContentException?) {
        // A failed delete puts the button back to complete, because the edition was not removed,
        // and reports the exception when there is one.
        mLeadEditionDownloadButton?.setDownloadComplete()
        if (exception != null) NewsstandManager.reportError(exception)
    }
}
