/*
 * Reads an edition's page list from JSON and pages through the images it names. setupArguments
 * fills mEdition and mRequestedPageNum, and setupViews builds the pager and its bar.
 * setupComponents then fetches the JSON and appends to the two parallel lists, and the adapter
 * reads those lists by position.
 */
package com.sollario.psreadersdk.activity.pagebrowser

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.readerui.R
import com.sollario.readerui.fragment.LibraryFragment
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * The page browser: the handed-over edition's pages, their images from the edition's data (the file its download
 * stored, else its link; a template edition's pages give their thumbnails and page numbers), in a pager opened at the
 * requested page (arg_page_num). Its bar opens the screens the class manager names: the edition's search, the
 * publication's archive, the bookmarks and the downloads.
 */
open class PSPageBrowserFragment : BaseFragment() {
    /**
     * Null when the arguments hold no PageCollection; then the bar title is null, the bar extras
     * carry null ids, and setupComponents leaves the pager empty.
     */
    protected var mEdition: PageCollection? = null
    /**
     * A printed page number, not a pager index; -1 when none was passed, which matches no page and
     * so opens the first one.
     */
    protected var mRequestedPageNum = -1
    /**
     * Parallel to mPageNums, so the same index describes the same page; the adapter's count is
     * this list's size.
     */
    protected val mPageImages = ArrayList<String>()
    protected val mPageNums = ArrayList<Int>()
    /**
     * Set in setupViews; deliverContent uses it, so the content must arrive after the views exist.
     */
    protected lateinit var mPager: ViewPager

    override fun getLayout(): Int = R.layout.ps_fragment_pagebrowser

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        mEdition = ReaderManagerInstance.getInstance().courierManager.obtainObjectFromBundle(args) as? PageCollection
        mRequestedPageNum = args?.getInt("arg_page_num", -1) ?: -1
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        mPager = rootView!!.findViewById<ViewPager>(R.id.ps_pageBrowser_pager)!!
        // Attached while empty (count 0); deliverContent fills the lists and then refreshes it.
        mPager.adapter = PagesAdapter()
        val bar = rootView.findViewById<Toolbar>(R.id.ps_pageBrowser_toolbar)!!
        bar.title = mEdition?.name
        val classes = ReaderManagerInstance.getInstance().classManager
        // Each extras lambda runs at click time, so it reads mEdition as it is at that moment.
        addScreen(bar, R.string.search_tab, classes.searchClass) { putExtra("arg_edition_id", mEdition?.editionGuid) }
        addScreen(bar, R.string.ps_newsstand_archive, classes.archiveClass) { putExtra("publicationGuid", mEdition?.pubGuid) }
        addScreen(bar, R.string.ps_library_bookmarks, classes.bookmarksClass) { putLibrary() }
        addScreen(bar, R.string.ps_library_downloads, classes.downloadsClass) { putLibrary() }
    }

    /** A bar item, titled [title], that starts [screen] (when the app names one) with the extras [extras] puts. */
    protected open fun addScreen(bar: Toolbar, title: Int, screen: Class<*>?, extras: Intent.() -> Unit) {
        // A screen the class manager does not name gets no bar item.
        if (screen == null) return
        // The title's resource id doubles as the item id; returning true marks the click as
        // handled.
        bar.menu.add(0, title, 0, title).setOnMenuItemClickListener {
            startActivity(Intent(requireContext(), screen).apply(extras))
            true
        }
    }

    private fun Intent.putLibrary() {
        putExtra(FragmentHolderActivity.EXTRA_FRAGMENT_CLASS, LibraryFragment::class.java.name)
        putExtra(FragmentHolderActivity.EXTRA_ADD_BACK_BUTTON, true)
    }

    /** Reads the edition's pages and shows them at the requested page. */
    override fun setupComponents() {
        super.setupComponents()
        val edition = mEdition ?: return
        // Example: when the edition's persistent dir holds a file named edition, that file's file:
        // URI is read; otherwise edition.url is fetched.
        val stored = File(ReaderManagerInstance.getInstance().pathManager.getPersistentDirFor(edition.pubGuid, edition.editionGuid), "edition")
        val url = if (stored.exists()) stored.toURI().toString() else edition.url
        ReaderManagerInstance.getInstance().contentManager.getStringFromUrl(url, object : IContentManager.IContentListener<String> {
            override fun deliverContent(json: String?) {
                if (!usable()) return
                try {
                    // Null content parses as {} and yields no pages array, so the loop runs zero
                    // times and the pager stays empty.
                    val pages = JSONObject(json ?: "{}").optJSONArray("pages")
                    for (i in 0 until (pages?.length() ?: 0)) {
                        val page = pages!!.getJSONObject(i)
                        // Example: {"thumbnailUrl":"t.jpg"} with no imageUrl key adds t.jpg.
                        mPageImages.add(page.optString("imageUrl", page.optString("thumbnailUrl")))
                        // Example: pnum "12" gives 12; a non-numeric pnum at index 3 gives 4, and
                        // pageNum is read only when pnum is absent.
                        mPageNums.add(page.optString("pnum", page.optString("pageNum")).toIntOrNull() ?: (i + 1))
                    }
                } catch (e: JSONException) {
                    // Pages read before the malformed entry stay in the lists and are still shown
                    // by the refresh below.
                    ReaderManager.reportError(ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
                }
                mPager.adapter!!.notifyDataSetChanged()
                // Example: page numbers [1,2,3] with request 2 open index 1; request 7 gives -1,
                // which coerceAtLeast turns into the first page.
                mPager.currentItem = mPageNums.indexOf(mRequestedPageNum).coerceAtLeast(0)
            }

            override fun failed(exception: ContentException?) {
                // A null exception is reported as an UNKNOWN one.
                ReaderManager.reportError(exception ?: ContentException(ContentException.Reason.UNKNOWN, javaClass.simpleName))
            }
        })
    }

    /** A page's image, loaded by the reader's image manager. */
    protected inner class PagesAdapter : PagerAdapter() {
        override fun getCount(): Int = mPageImages.size

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            container.addView(image)
            ReaderManagerInstance.getInstance().imageManager.loadImage(image, mPageImages[position])
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}
