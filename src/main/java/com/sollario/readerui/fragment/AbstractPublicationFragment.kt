/*
 * Provides a base fragment for publication screens. It finds a swipe-refresh layout, a scroll
 * container, a lead-edition view and an archive recycler in one shared layout, and leaves data
 * loading to subclasses through abstract hooks typed by S and T. setupArguments first copies
 * resource flags into NewsstandManager; setupViews then finds each view in a fixed order and
 * starts the refresh indicator. Subclasses fetch data, call loadArchive to attach an adapter from
 * createAdapter, and call downloadsComplete to stop the spinner and reveal the content. The setup,
 * loading and snackbar methods catch any Throwable and report it to NewsstandManager as a
 * ContentException instead of letting it propagate.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.widget.AbstractLeadEditionView
import com.sollario.readerui.widget.PSTitledContentRecycler
import com.sollario.utilities.NetworkUtils

/**
 * Base fragment for publication screens with a lead edition and an archive list.
 */
abstract class AbstractPublicationFragment<S, T> : BaseFragment() {

    /** Swipe Refresh */
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    /** Views */
    protected var mScrollContainer: NestedScrollView? = null
    /**
     * Looked up in setupLeadEdition; onDestroy forwards the fragment's destruction to this view.
     */
    protected var mLeadEditionContainer: AbstractLeadEditionView<T>? = null
    /**
     * Gets its layout manager in setupArchive and its adapter later in loadArchive, so setupViews
     * must run before loadArchive attaches anything.
     */
    protected var mArchiveContainer: PSTitledContentRecycler? = null

    /** Adapters */
    protected var mArchiveAdapter: BasicContentAdapter<T>? = null

    /**
     * Reads the newsstand display flags from resources into [NewsstandManager].
     *
     * @param args
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        // With no attached context the block is skipped and the three NewsstandManager flags keep
        // whatever values they already had.
        context?.resources?.let { res ->
            NewsstandManager.useTopCropImages = res.getBoolean(R.bool.ps_newsstand_topCropImages)
            NewsstandManager.useFormatDateInLeadEdition = res.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters = res.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
        }
    }

    /**
     * Initializes views
     *
     * @param rootView
     */
    override fun setupViews(rootView: View?) {
        // Each helper has its own try/catch, so a failure in one normally does not skip the later
        // ones; this outer catch only matters when a subclass override throws.
        try {
            setupSwipeRefresh(rootView)
            setupScrollContainer(rootView)
            setupLeadEdition(rootView)
            setupArchive(rootView)
        } catch (e: Throwable) {
            // All error reports in this class use NewsstandFragment.TAG as their source, including
            // those from subclasses that inherit these methods.
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    protected open fun setupSwipeRefresh(rootView: View?) {
        try {
            mSwipeRefreshLayout = rootView?.findViewById(R.id.ps_newsstand_swipeRefresh)
            mSwipeRefreshLayout?.setOnRefreshListener {
                handleSwipeRefresh()
            }
            // The indicator is switched on as soon as the view is found and is only turned off
            // again by downloadsComplete.
            mSwipeRefreshLayout?.isRefreshing = true
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    protected open fun setupScrollContainer(rootView: View?) {
        try {
            mScrollContainer = rootView?.findViewById(R.id.ps_newsstand_scrollContainer)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    protected open fun setupLeadEdition(rooView: View?) {
        try {
            mLeadEditionContainer = rooView?.findViewById(R.id.ps_newsstand_leadEditionContainer)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    /**
     * @param rootView
     * @param isGrid whether the archive uses a grid layout
     */
    protected open fun setupArchive(rootView: View?, isGrid: Boolean = useGridArchive()) {
        try {
            mArchiveContainer = rootView?.findViewById(R.id.ps_newsstand_archiveContainer)

            // Setup layout manager
            mArchiveContainer?.setupLayoutManager(context, isGrid)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_basepublication
    }

    protected open fun resetLoadingStatus() {
        // To override
    }

    /**
     * Stops the refresh indicator and shows the scroll container once downloads are done.
     */
    protected open fun downloadsComplete() {
        try {
            // Posting queues the change on the view's UI thread, so this method can be called from
            // a download callback on another thread; the inner try catches failures that happen
            // later, when the runnable runs.
            mSwipeRefreshLayout?.post {
                try {
                    mSwipeRefreshLayout?.isRefreshing = false
                } catch (postError: Throwable) {
                    NewsstandManager.reportError(
                        ContentException(
                            ContentException.Reason.EXCEPTION,
                            NewsstandFragment.TAG
                        ).apply { setInternalException(postError) }
                    )
                }
            }

            // The visibility check runs immediately but the change runs later, so calls made
            // before the first runnable executes may each post one; setting VISIBLE again is
            // harmless.
            if (mScrollContainer?.visibility != View.VISIBLE) {
                mScrollContainer?.post {
                    try {
                        mScrollContainer?.visibility = View.VISIBLE
                    } catch (postError: Throwable) {
                        NewsstandManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                NewsstandFragment.TAG
                            ).apply { setInternalException(postError) }
                        )
                    }
                }
            }
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    /**
     * Creates the archive adapter, applies the edition date formats and attaches it.
     */
    protected open fun loadArchive() {
        // Each call builds a fresh adapter and replaces the previous one in mArchiveAdapter and in
        // the container.
        try {
            mArchiveAdapter = createAdapter()
            // Two input date formats and one output format are read through
            // ReaderManagerInstance's application context rather than the fragment's context.
            mArchiveAdapter?.setDateFormats(
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_input),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_inputSecond),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(R.string.ps_dateFormat_editions_output)
            )

            mArchiveContainer?.setAdapter(mArchiveAdapter)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    protected open fun getArchiveItemLayout(): Int {
        // Uses the same switch as setupArchive, so item layouts match the layout manager; with the
        // default useGridArchive of true, this returns the grid item layout.
        return if (useGridArchive()) R.layout.ps_item_grid_archive_noshadow else R.layout.ps_item_archive_noshadow
    }

    protected open fun getArchiveLoadingItemLayout(): Int {
        return if (useGridArchive()) R.layout.ps_item_grid_archive_loading_noshadow else R.layout.ps_item_archive_loading_noshadow
    }

    /**
     * Defaults to true, so the archive is a grid unless a subclass overrides this.
     */
    protected open fun useGridArchive(): Boolean {
        return true
    }

    /**
     * Shows why a download could not start: no connection or downloads disabled.
     */
    protected open fun showDownloadBlocked() {
        try {
            // The message is chosen by connectivity. When NetworkUtils reports no connection, the
            // not-connected text is shown; otherwise the code assumes downloads are disabled.
            val snackbar = Snackbar.make(mRootView,
                    if (!NetworkUtils.isConnected(context)) getString(R.string.error_download_notConnected) else getString(R.string.error_download_disabled),
                    Snackbar.LENGTH_LONG)
            // The OK action only dismisses the snackbar; no retry is triggered.
            snackbar.setAction(android.R.string.ok) {
                snackbar.dismiss()
            }
            snackbar.show()
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply { setInternalException(e) })
        }
    }

    protected open fun showContentUnavailable() {
        try {
            // Shows the access-not-connected text regardless of the actual network state.
            val snackbar = Snackbar.make(mRootView, getString(R.string.error_access_notConnected), Snackbar.LENGTH_LONG)
            snackbar.setAction(android.R.string.ok) {
                snackbar.dismiss()
            }
            snackbar.show()
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG, e))
        }
    }

    override fun onDestroy() {
        // The lead-edition view is torn down before the base fragment's own onDestroy runs.
        mLeadEditionContainer?.onDestroy()
        super.onDestroy()
    }

    /**
     * Called by the refresh listener set in setupSwipeRefresh whenever the user pulls to refresh.
     */
    abstract fun handleSwipeRefresh()

    /**
     * @param publications
     */
    abstract fun loadPublicationGroups(publications: S)

    /**
     * @param pageCollection
     */
    abstract fun updateDownloads(pageCollection: T)

    /**
     * Start load of Lead Edition
     */
    abstract fun loadLeadEdition()

    /**
     * Lead Edition Loaded
     *
     * @param edition
     */
    abstract fun handleLoadEdition(edition: T)

    /**
     * Creates the adapter used for the archive list.
     */
    abstract fun createAdapter() : BasicContentAdapter<T>?
}
