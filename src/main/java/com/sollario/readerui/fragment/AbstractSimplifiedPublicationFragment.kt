package com.sollario.readerui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.utilities.DeviceUtils
import com.sollario.utilities.NetworkUtils

//Base class that has all the required components for the simplified view.

/// <typeparam name="S">Input Object type to the loadPublicationGroups function</typeparam>
/// <typeparam name="T">Input Object type to the loadEdition and updateDownloads functions</typeparam>
abstract class AbstractSimplifiedPublicationFragment<S, T>() :
    BaseFragment() {

    /**
     * Date that the user selected using the date picker
     */
    protected var mDateTimestamp: Long? = null

    /**
     * This is public so that BasePaperFragment can start the spinner from outside.
     */
    var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    protected var mArchiveContainer: RecyclerView? = null
    protected var mArchiveAdapter: BasicContentAdapter<T>? = null
    protected var mLayoutAdapter: RecyclerView.LayoutManager? = null

    /**
     * This layout must contain ps_newsstand_swipeRefresh and ps_newsstand_archiveContainer.
     * Otherwise the lookups return null and the related fields stay null.
     */
    override fun getLayout(): Int {
        return R.layout.ps_fragment_simplifiedpublication
    }

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        val context = context
        if (context != null && context?.resources != null) {
            // These flags are set on NewsstandManager itself, not on an instance, so the last
            // fragment to run setupArguments decides them for everyone. Without a context they
            // keep their previous values.
            NewsstandManager.useTopCropImages =
                context!!.resources!!.getBoolean(R.bool.ps_newsstand_topCropImages)
            NewsstandManager.useFormatDateInLeadEdition =
                context!!.resources!!.getBoolean(R.bool.ps_newsstand_useFormatDateInLeadEdition)
            NewsstandManager.useFormatDateInAdapters =
                context!!.resources!!.getBoolean(R.bool.ps_newsstand_useFormatDateInAdapters)
        }
    }

    override fun setupViews(rootView: View?) {
        try {
            // Each step catches and reports its own errors, so a failure in the swipe refresh
            // setup does not stop the archive from being set up.
            setupSwipeRefresh(rootView)

            setupArchive(rootView)
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    protected open fun setupSwipeRefresh(rootView: View?) {
        try {
            mSwipeRefreshLayout =
                rootView?.findViewById(R.id.ps_newsstand_swipeRefresh)
            mSwipeRefreshLayout?.setOnRefreshListener {
                handleSwipeRefresh()
            }
            // The spinner starts on at setup. Nothing in this class turns it off, so subclasses
            // must clear it once content arrives.
            mSwipeRefreshLayout?.isRefreshing = true
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Method to initialize and set the layout manager for the archive RecyclerView
     */
    protected open fun setupArchive(
        rootView: View?,
        isGrid: Boolean = useGridArchive()
    ) {
        try {
            mArchiveContainer =
                rootView?.findViewById(R.id.ps_newsstand_archiveContainer)

            //Set the layout manager for the list view, or if the list view is a grid, use a grid layout manager
            //Depending on the size of the device, set the number of columns for the grid.  If the device is a tablet with a wide screen, add an additional column
            val density = DeviceUtils.getScreenDensityScale(context)
            // The first entry of getScreenSize is divided by the density scale to get dp. For
            // example, 1080 at a scale of 2.0 gives 540 dp, which is below 600, so the grid uses
            // two columns.
            val screenHeightDp = DeviceUtils.getScreenSize(context)[0] / density

            val lowerColumns = if (screenHeightDp < 600) true else false
            // Phones, and screens under 600 dp, get two columns. Anything else gets three.
            val columns =
                if (DeviceUtils.isPhone(context) || lowerColumns) 2 else 3
            mLayoutAdapter = if (isGrid) {
                //Depending on the size of the device, set the columns
                GridLayoutManager(context, columns)
            } else {
                LinearLayoutManager(
                    context, RecyclerView.HORIZONTAL, false
                )
            }

            // Only the grid has a span lookup. The horizontal LinearLayoutManager is used as it
            // is.
            if (mLayoutAdapter is GridLayoutManager) {
                //Set the first element to span the entire width of the grid
                (mLayoutAdapter as GridLayoutManager).spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        // Position 0 spans every column, so the lead edition fills its own row.
                        // With 3 columns, item 0 takes row one and items 1 to 3 share row two.
                        // Returning columns instead of a fixed number keeps the span within the
                        // span count that GridLayoutManager requires.
                        override fun getSpanSize(position: Int): Int {
                            return if (position == 0) {
                                columns
                            } else {
                                //All other edition will take 1 element in the grid layout
                                1
                            }
                        }
                    }
            }
            mArchiveContainer?.layoutManager = mLayoutAdapter
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    protected open fun loadArchive() {
        try {
            //Set the adapter for the list of pub groups
            mArchiveAdapter = createAdapter()
            if (mArchiveAdapter != null) {
                // The two input formats and the output format come from the SDK application
                // context, not the fragment's context. A non-null getOutputDateFormat overrides
                // the output resource.
                mArchiveAdapter!!.setDateFormats(
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(
                        R.string.ps_dateFormat_editions_input
                    ),
                    ReaderManagerInstance.getInstance().applicationContext.resources.getString(
                        R.string.ps_dateFormat_editions_inputSecond
                    ),
                    getOutputDateFormat()
                        ?: ReaderManagerInstance.getInstance().applicationContext.resources.getString(
                            R.string.ps_dateFormat_editions_output
                        )
                )
            }
            // The formats are set before the adapter is attached, so the first bind already uses
            // them.
            mArchiveContainer?.adapter = mArchiveAdapter
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Null means ps_dateFormat_editions_output is used.
     */
    protected open fun getOutputDateFormat(): String? {
        return null
    }

    /**
     * Some layouts do not want to use highlight shadow on the grid items.  This will give
     * us options to globally change the layout used by the adapter
     * @return -- Selected Layout
     */
    protected open fun getArchiveItemZeroLayout(): Int {
        // In grid mode the lead item has its own layout. In list mode it uses the same layout as
        // every other item.
        if (useGridArchive()) {
            return R.layout.ps_item_grid_archivezero_noshadow
        }
        return getArchiveItemLayout()
    }

    /**
     * Some layouts do not want to use highlight shadow on the grid items.  This will give
     * us options to globally change the layout used for the Archive GridView items
     * @return -- Selected Layout
     */
    protected open fun getArchiveItemLayout(): Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archive_noshadow
        } else {
            R.layout.ps_item_archive_noshadow
        }
    }

    /**
     * Some layouts do not want to use highlight shadow on the grid items.  This will give
     * us options to globally change the layout used for the Archive GridView items
     * @return -- Selected Layout
     */
    protected open fun getArchiveLoadingItemZeroLayout(): Int {
        // The loading placeholders follow the same grid and list split as the loaded items.
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archivezero_loading_noshadow
        } else {
            getArchiveLoadingItemLayout()
        }
    }

    /**
     * Some layouts do not want to use highlight shadow on the grid items.  This will give
     * us options to globally change the layout used for the Archive GridView items
     * @return -- Selected Layout
     */
    protected open fun getArchiveLoadingItemLayout(): Int {
        return if (useGridArchive()) {
            R.layout.ps_item_grid_archive_loading_noshadow
        } else {
            R.layout.ps_item_archive_loading_noshadow
        }
    }

    /**
     * Some layouts might want to disable the archive recyclerview loading state
     * This function can be used to reset the state of the adapter
     */
    protected open fun resetLoadingStatus() {
    }

    /**
     * Stops the refresh indicator once the publications are in.
     */
    protected open fun downloadsComplete() {
        mSwipeRefreshLayout?.post { mSwipeRefreshLayout?.isRefreshing = false }
    }

    /**
     * This function will be called when an edition download is complete.
     * Setup anything that needs to happen from downloads being downloaded.
     * Example (show banner, set background image, etc...).
     * @param pageCollection -- Downloaded Edition
     */
    abstract fun updateDownloads(pageCollection: T?)

    /**
     * This function will be called when a user swipes down on the list of editions.
     */
    abstract fun handleSwipeRefresh();

    /**
     * Handles the results of a user selected edition to load.
     * @param edition -- Selected Edition to load
     */
    abstract fun handleLoadEdition(edition: T?)

    /**
     * Handles the date the user picked.
     * @param dateButton -- Date Button
     * @param timestamp -- Picked date
     */
    abstract fun handleDatePicked(dateButton: TextView?, timestamp: Long?)

    /**
     * This will be called when the user selects the date picker icon
     * @param dateStartButton -- Start Date Button that some Apps do not use, can be ignored
     * @param dateEndButton -- End Date Button that some Apps do not use, can be ignored
     */
    abstract fun showDatePicker(dateStartButton: TextView?, dateEndButton: TextView?)

    /**
     * This function will be called if the downloads were blocked for some reason.  This function
     * will show the user a message better than Log or a Toast and use whatever error messages are
     * appropriate.
     */
    protected open fun showDownloadBlocked() {
        try {
            // The message depends on connectivity: no network gives the not-connected text,
            // otherwise the downloads-disabled text. A null mRootView fails the cast and is
            // reported instead of thrown.
            val showError =
                Snackbar.make(
                    mRootView as View,
                    if (!NetworkUtils.isConnected(context)) getString(R.string.error_download_notConnected) else getString(
                        R.string.error_download_disabled
                    ),
                    Snackbar.LENGTH_LONG
                )
            showError.setAction(android.R.string.ok) {
                showError.dismiss()
            }
            showError.show()
        } catch (t: Throwable) {
            val ce = ContentException(
                ContentException.Reason.EXCEPTION,
                NewsstandFragment.TAG
            )
            ce.setInternalException(t)
            NewsstandManager.reportError(ce)
        }
    }

    /**
     * Show when content is unavailable to load.
     */
    protected open fun showContentUnavailable() {
        try {
            val showError =
                Snackbar.make(
                    mRootView as View,
                    getString(R.string.error_access_notConnected),
                    Snackbar.LENGTH_LONG
                )
            showError.setAction(android.R.string.ok) {
                showError.dismiss()
            }
            showError.show()
        } catch (t: Throwable) {
            // Here the throwable is passed through the constructor instead of
            // setInternalException.
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    NewsstandFragment.TAG,
                    t
                )
            )
        }
    }

    /**
     * Method to use the grid archive or not
     */
    protected open fun useGridArchive(): Boolean {
        // This flag decides both the default layout manager in setupArchive and every item layout
        // choice. Override it here, not in one place only, so that the two stay matched.
        return true
    }

    /**
     * Creates the adapter for the archive.
     * @return --BasicContentAdapter<T> adapter to be displayed in the UI.
     */
    abstract fun createAdapter(): BasicContentAdapter<T>?

    /**
     * This will be called to load the publications in the list.
     * @param publications -- Publications to load
     */
    abstract fun loadPublicationGroups(publications: S?)
}
