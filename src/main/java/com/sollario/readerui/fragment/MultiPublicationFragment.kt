/*
 * Shows publications in a tabbed pager and keeps a shared reader manager ready for them.
 * setupViews finds the pager and tab layout, attaches an adapter and a page-change hook, colours
 * the tabs from optional RGB strings, and swaps tab typefaces when the selection changes.
 * setPublicationsList stores the list, and updateAdapter posts a refresh that reloads the adapter
 * and restyles every tab. initReaderManager runs at the end of setupViews and again whenever the
 * reader manager goes missing; it creates or reuses the ReaderManagerInstance singleton, registers
 * the popup and search classes, then fires mReadyListener. Errors are caught and reported rather
 * than thrown.
 */
package com.sollario.readerui.fragment

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.reader.PSPopupReader
import com.sollario.readerui.R
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.NewsstandReaderManager
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.utilities.ColourUtils

/**
 * The four typefaces form two normal and selected pairs, and useSecondaryFont picks the pair each
 * time a tab is restyled.
 */
open class MultiPublicationFragment(protected var mTabFontFace: Typeface?,
                                    protected var mSelectedTabFontFace: Typeface?,
                                    protected var mSecondaryTabFontFace: Typeface?,
                                    protected var mSecondarySelectedTabFontFace: Typeface?) : BaseFragment() {

    /**
     * Used only when initReaderManager has to create or initialise the singleton, so set it before
     * the views are set up.
     */
    var mApiKey: String? = null
    protected var mPublications: ArrayList<PublicationModel>? = null
    protected var mPager: ViewPager? = null
    protected var mAdapter: PublicationPagerAdapter? = null
    protected var mTabLayout: TabLayout? = null
    /**
     * Read again on every tab change and every refresh, so changing it affects only later
     * restyling.
     */
    var useSecondaryFont = false

    /**
     * These three RGB strings are read only in setupViews, so setting them afterwards has no
     * effect; a null or empty value skips that part of the styling.
     */
    var brandColour: String? = null
    var tabContainerColour: String? = null
    var tabTextColour: String? = null

    /**
     * Called once after each successful ready setup, so it can fire more than once if
     * initReaderManager runs again. It does not fire if the class manager is null.
     */
    var mReadyListener: (() -> Unit)? = null

    /**
     * Recreates or reuses the singleton and registers the classes again.
     */
    override fun onReaderManagerMissing() {
        super.onReaderManagerMissing()
        initReaderManager()
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_multipublication
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        try {
            if (root != null) {
                mPager = root.findViewById(R.id.ps_multiGroup_pager)
                if (mPager != null) {
                    // The adapter is created and the page listener attached before the adapter is
                    // assigned at the end of this block.
                    mAdapter = createAdapter()

                    mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                        override fun onPageSelected(position: Int) {
                            onViewPageSelected(position)
                        }

                        override fun onPageScrollStateChanged(state: Int) {}
                    })

                    mPager?.adapter = mAdapter
                }

                mTabLayout = root.findViewById(R.id.ps_multiGroup_tabLayout)
                if (mTabLayout != null) {
                    // If no ReaderManagerInstance exists yet, styling is skipped and setup continues.
                    val stylingManager = ReaderManagerInstance.getInstance()?.stylingManager

                    if (stylingManager != null) {
                        //Tabs
                        if (!TextUtils.isEmpty(brandColour)) {
                            val colour = ColourUtils.convertRgbToColour(brandColour)
                            // The converted brand colour is passed together with a styling key,
                            // and the indicator takes whatever colour the styling manager returns.
                            this.mTabLayout?.setSelectedTabIndicatorColor(stylingManager.getColor("reader_icon_primary", colour))
                        }

                        if (!TextUtils.isEmpty(tabContainerColour)) {
                            val colour = ColourUtils.convertRgbToColour(tabContainerColour)
                            stylingManager.applyBackgroundColor(mTabLayout, "reader_primary", colour)
                        }

                        if (!TextUtils.isEmpty(tabTextColour)) {
                            val colour = ColourUtils.convertRgbToColour(tabTextColour)
                            val textColour = stylingManager.getColor("reader_text_primary", colour)
                            this.mTabLayout?.setTabTextColors(textColour, textColour)
                        }
                    }

                    mTabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(p0: TabLayout.Tab?) {
                        }

                        override fun onTabUnselected(p0: TabLayout.Tab?) {
                            val tab = findTextView(p0?.view)
                            // Unselected tabs go back to NORMAL style with the normal typeface of
                            // the active pair.
                            tab?.setTypeface(if (useSecondaryFont) mSecondaryTabFontFace else mTabFontFace, Typeface.NORMAL)
                        }

                        override fun onTabSelected(p0: TabLayout.Tab?) {
                            val tab = findTextView(p0?.view)
                            tab?.setTypeface(if (useSecondaryFont) mSecondarySelectedTabFontFace else mSelectedTabFontFace, Typeface.BOLD)
                        }
                    })
                }
            }

            // Runs even when root is null or the pager and tabs were not found.
            initReaderManager()
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, throwable))
        }
    }

    protected open fun createAdapter(): PublicationPagerAdapter {
        return PublicationPagerAdapter(childFragmentManager)
    }

    protected open fun onViewPageSelected(position: Int) {}

    /**
     * Searches depth-first and returns the first TextView in child order. For a tab holding an
     * ImageView and then a TextView, it returns the TextView. A group with no TextView, or a null
     * view, gives null.
     */
    protected open fun findTextView(tab: View?): TextView? {
        try {
            if (tab is ViewGroup) {
                for (i in 0 until tab.childCount) {
                    val t = findTextView(tab.getChildAt(i))
                    if (t is TextView) {
                        return t
                    }
                }
            } else if (tab is TextView) {
                return tab
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, throwable))
        }

        return null
    }

    /**
     * If this is called before setupViews, mPager is null and nothing is posted. The list is then
     * only stored and reaches the adapter only when updateAdapter runs again.
     */
    fun setPublicationsList(publicationsIn: ArrayList<PublicationModel>?) {
        mPublications = publicationsIn
        updateAdapter()
    }

    protected open fun updateAdapter() {
        try {
            if (mPager != null) {
                // The refresh is queued on the pager, so it runs on the main thread after the
                // current work. Tabs are styled in the same pass that refreshes the adapter.
                mPager?.post {
                    mAdapter?.setContents(mPublications)
                    mAdapter?.notifyDataSetChanged()

                    if (mTabLayout != null) {
                        // The tab count is read once, so every tab present when the loop starts
                        // gets the typeface that matches its selection state.
                        for (i in 0 until mTabLayout!!.tabCount) {
                            val tab = mTabLayout?.getTabAt(i)
                            val tv = findTextView(tab?.view)
                            if (tv != null) {
                                if (tab != null && tab.isSelected) {
                                    tv.setTypeface(if (useSecondaryFont) mSecondarySelectedTabFontFace else mSelectedTabFontFace,
                                            Typeface.BOLD)
                                } else {
                                    // Unselected tabs get the typeface through the property, with
                                    // no explicit style, unlike the listener, which passes NORMAL.
                                    tv.typeface = if (useSecondaryFont) mSecondaryTabFontFace else mTabFontFace
                                }
                            }
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, throwable))
        }
    }

    protected open fun initReaderManager() {
        try {
            val readySetup: (Boolean?) -> Unit = { readyIn ->
                if (readyIn != null && readyIn == true) {
                    try {
                        ReaderManagerInstance.getInstance()?.classManager?.apply {
                            setSavedPopupsClass(PSPopupContainerActivity::class.java)
                            setPopupActivityClass(PSPopupContainerActivity::class.java)
                            setPopupsClass(PSPopupReader::class.java)
                            setSearchClass(PSSearchActivity::class.java)

                            mReadyListener?.invoke()
                        }
                    } catch (throwable: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                                this.javaClass.simpleName, throwable))
                    }
                }
            }

            // Initialises when there is no instance or when the existing one reports that it is
            // not initialised. The application comes from activity and is null if the fragment has
            // no activity.
            if (ReaderManagerInstance.getInstance() == null || !ReaderManagerInstance.getInstance()!!.isInitialized) {
                ReaderManagerInstance.init(NewsstandReaderManager(activity?.application), mApiKey) {
                    readySetup(it)
                }
            } else {
                // When the manager is already initialised, setup runs at once on the calling
                // thread instead of through the init callback.
                readySetup(true)
            }
        } catch (throwable: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName, throwable))
        }
    }
}
