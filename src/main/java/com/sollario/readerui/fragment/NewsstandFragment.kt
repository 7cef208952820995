/*
 * Shows a newsstand screen: a list of magazine editions taken from the newsstand manager's
 * publication group, plus a button that opens the archive. setupViews finds the container views
 * and the archive button. loadPublicationGroups then builds a MagazinesAdapter, fills it and shows
 * or hides the container depending on whether it has items. Clicking an item marks it as loading
 * and asks the content manager for that edition. A downloaded edition opens in the reader;
 * otherwise the publication is requested again and the loading mark is cleared. The adapter's
 * mLoadingItem is the shared state that resetLoadingStatus and updateDownloads use to refresh
 * single rows, and every step reports failures through NewsstandManager.reportError instead of
 * throwing.
 */
package com.sollario.readerui.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPublication
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSArchiveActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicNewsstandAdapter
import com.sollario.readerui.component.adapter.MagazinesAdapter
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

/**
 * The class is open and its members are protected, so subclasses can replace the layout or any of
 * the setup and loading steps.
 */
open class NewsstandFragment : BasePublicationFragment() {
    companion object {
        /**
         * Source tag passed to every ContentException that this class reports.
         */
        val TAG = NewsstandFragment::class.java.simpleName
    }

    /**
     * The magazine list widget that receives the adapter; it stays null if the layout has no view
     * with this id.
     */
    protected var mMagazinesContainer: PSTitledContentRecycler? = null
    /**
     * Wrapper whose visibility checkHasMagazines toggles, so the whole magazines section
     * disappears when there are no items.
     */
    protected var mMagazinesContainerBox: View? = null
    /**
     * Built again on every loadMagazines call, and its mLoadingItem holds the row currently being
     * opened, or -1 when none is.
     */
    protected var mMagazinesAdapter: BasicNewsstandAdapter? = null
    protected var mArchiveButton: View? = null

    override fun getLayout(): Int {
        return R.layout.ps_fragment_newsstand
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    protected fun handleArchiveClicked() {
        val currentActivity: FragmentActivity? = activity
        if (currentActivity != null) {
            try {
                val i = Intent(currentActivity, PSArchiveActivity::class.java)
                // Any null link in the manager chain gives a null id, and that null is still put
                // into the intent under the same key.
                val publicationId = mNewsstandManager?.mPublicationGroup?.mMainPublication?.publicationId
                i.putExtra("publicationGuid", publicationId)
                currentActivity.startActivity(i)
            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * The base setup runs first; magazines are set up before the archive button, and each has its
     * own try block, so a failure in one still lets the other run.
     */
    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            setupMagazines(rootView)
            setupArchiveButton(rootView)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }


    protected fun setupArchiveButton(rootView: View?) {
        try {
            mArchiveButton = rootView?.findViewById(R.id.ps_newsstand_archiveButton)
            mArchiveButton?.setOnClickListener { handleArchiveClicked() }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected fun setupMagazines(rootView: View?) {
        try {
            mMagazinesContainerBox = rootView?.findViewById(R.id.ps_newsstand_magazinesContainerBox)
            mMagazinesContainer = rootView?.findViewById(R.id.ps_newsstand_magazinesContainer)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * Builds the magazine list only for a non-null group, but loadMagazines reads the editions
     * from mNewsstandManager's group, not from this parameter.
     */
    override fun loadPublicationGroups(publications: PublicationGroup?) {
        super.loadPublicationGroups(publications)

        if (publications != null) {
            try {
                loadMagazines()
            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    protected fun loadMagazines() {
        try {
            // The first callback sends item clicks to handleMagazineClick and reports any
            // exception it throws; the second callback has an empty body.
            mMagazinesAdapter = MagazinesAdapter({
                try {
                    handleMagazineClick(it)
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                }
            }, {

            })

            if (mMagazinesAdapter != null)
                mMagazinesAdapter?.setBlockedClickHandler {
                    try {
                        showDownloadBlocked()
                    } catch (e: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                    }
                }

            if (mMagazinesAdapter != null) {
                // Passes the manager's current magazines as they are, which may be null.
                val editions = mNewsstandManager?.mPublicationGroup?.mMagazines
                mMagazinesAdapter?.setItems(editions)
            }

            if (mMagazinesAdapter != null) {
                // Reads three date formats from string resources through the application context:
                // a primary input format, a second input format, and the output format used for
                // display.
                val input = ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_input)
                val inputSecond = ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_inputSecond)
                val output = ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_magazines_output)
                mMagazinesAdapter?.setDateFormats(input, inputSecond, output)
            }

            // The adapter is attached before checkHasMagazines runs, so the visibility check uses
            // the item count that was just set.
            mMagazinesContainer?.setAdapter(mMagazinesAdapter)
            checkHasMagazines()
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected fun checkHasMagazines() {
        try {
            // The count is read now, and only the visibility change is posted, so it runs later on
            // the container's thread. A null adapter counts as 0 items, which gives GONE.
            val hasItems = (mMagazinesAdapter?.getItemCount() ?: 0) > 0
            mMagazinesContainerBox?.post {
                try {
                    mMagazinesContainerBox?.visibility = if (hasItems) View.VISIBLE else View.GONE
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected fun handleMagazineClick(view: View?) {
        try {
            // The row's position is read from the view tag; if the view is null or the tag is not
            // an Int, the cast throws and the outer catch reports it.
            val positionToEdition = view?.getTag(R.id.tag_metaPosition) as Int
            if (positionToEdition != -1) {
                val edition = mMagazinesAdapter?.getItems()?.get(positionToEdition)

                if (edition != null) {
                    // Marks the row as loading before the request starts and posts a row refresh,
                    // so the adapter can draw the loading state.
                    mMagazinesAdapter?.mLoadingItem = positionToEdition
                    mUIHandler?.post {
                        try {
                            mMagazinesAdapter?.notifyItemChanged(positionToEdition)
                        } catch (e: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                        }
                    }

                    val options = ContentOptions()
                    // The edition's last-modified value goes into the request options.
                    options.lastModified = edition.getLastModified()
                    ReaderManagerInstance.getInstance().contentManager.getEdition(edition.getEditionGuid(), options, object : IContentManager.IContentListener<PageCollection> {
                        override fun failed(contentException: ContentException?) {
                            try {
                                contentException?.printStackTrace()
                                // If fetching the edition fails, the publication is requested
                                // again through downloadEditions, whose callback clears the
                                // loading mark.
                                downloadEditions(edition) { resetLoadingStatus() }
                            } catch (e: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                            }
                        }

                        override fun deliverContent(pageCollection: PageCollection?) {
                            try {
                                // Only content that is a ReaderEdition is acted on; other kinds of
                                // delivered content are ignored here.
                                if (pageCollection is ReaderEdition) {
                                    if (pageCollection.isDownloaded()) {

                                        /**
                                         * Reset loading status
                                         */
                                        resetLoadingStatus()

                                        /**
                                         * Load reader
                                         */
                                        val currentActivity = activity
                                        // The loading mark is already cleared, so if the fragment
                                        // has detached by this point, the reader is simply not
                                        // opened.
                                        if (currentActivity != null) {
                                            mNewsstandManager?.loadEdition(currentActivity, pageCollection, null)
                                        }
                                    } else {
                                        // An edition that is not downloaded yet takes the same
                                        // path as a failed request.
                                        downloadEditions(edition) { resetLoadingStatus() }
                                    }
                                }
                            } catch (e: Throwable) {
                                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                            }
                        }
                    })
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    protected fun downloadEditions(publication: ReaderEdition?, listener: ((r: ReaderPublication?) -> Unit)) {
        try {
            // When offline, the user is shown the content-unavailable message and the loading mark
            // is cleared at once; the listener is never called in this case.
            if (!NetworkUtils.isConnected(context)) {
                showContentUnavailable()
                resetLoadingStatus()
            } else {
                // Success passes the delivered publication to the caller's listener. Failure only
                // clears the loading mark and does not call the listener.
                val publicationContentListener = object : IContentManager.IContentListener<ReaderPublication> {
                    override fun deliverContent(content: ReaderPublication?) {
                        try {
                            listener(content)
                        } catch (e: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                        }
                    }

                    override fun failed(contentException: ContentException?) {
                        try {
                            resetLoadingStatus()
                        } catch (e: Throwable) {
                            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                        }
                    }
                }
                val publicationOptions = PSUtils.createDefaultPublicationContentOptions(publication?.publicationId, false)
                // Clears any date the default options carry before the request is sent.
                publicationOptions.date = null
                ReaderManagerInstance.getInstance().contentManager.getPublication(publicationOptions, publicationContentListener)
            }
        } catch (e: Throwable) {
            // Unlike the other handlers, this one attaches the cause through setInternalException
            // rather than the constructor.
            val newsstandException = ContentException(ContentException.Reason.EXCEPTION, TAG)
            newsstandException.setInternalException(e)
            NewsstandManager.reportError(newsstandException)
        }
    }

    /**
     * The base class resets its own state first, then this method clears the magazine row mark.
     */
    override fun resetLoadingStatus() {
        super.resetLoadingStatus()

        try {
            // The old index is saved before it is overwritten, so the posted refresh redraws the
            // row that was loading. For example, if item 3 was loading, mLoadingItem becomes -1
            // and row 3 is notified; with no adapter the saved value is -1.
            val currentLoading = mMagazinesAdapter?.mLoadingItem ?: -1
            mMagazinesAdapter?.mLoadingItem = -1
            mUIHandler?.post {
                try {
                    mMagazinesAdapter?.notifyItemChanged(currentLoading)
                } catch (e: Throwable) {
                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
    }

    /**
     * After the base class handles the download change, only the first row whose edition GUID
     * matches is refreshed.
     */
    override fun updateDownloads(pageCollection: ReaderEdition?) {
        super.updateDownloads(pageCollection)

        if (pageCollection != null) {
            try {
                val magazines = mMagazinesAdapter?.getItems()
                if (magazines != null) {
                    var i = 0
                    while (i < magazines.size) {
                        // The GUIDs are compared ignoring case, and a null item or a null GUID
                        // counts as no match.
                        if (magazines[i]?.getEditionGuid()?.equals(pageCollection.getEditionGuid(), true) ?: false) {
                            // The posted lambda captures the variable i itself, not a copy.
                            // Because the loop breaks right after posting, i is never changed
                            // again, so the refresh still targets the matched index.
                            mHandler?.post {
                                try {
                                    mMagazinesAdapter?.notifyItemChanged(i)
                                } catch (e: Throwable) {
                                    NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
                                }
                            }

                            /**
                             * No need to continue here, we found and updated the edition
                             */
                            break
                        }
                        i++
                    }
                }
            } catch (e: Throwable) {
                NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
            }
        }
    }

    /**
     * Adds nothing to the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
