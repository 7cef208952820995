/*
 * Shows an article's media in a ViewPager. setupArguments reads the media list from the courier,
 * and setupViews gives it to the adapter that the subclass builds in createAdapter.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R

/**
 * The media of an article (its images and videos) in a pager. The list comes in the arguments
 * (courier); subclasses give the pager's adapter.
 */
abstract class FragmentArticleMedia : BaseFragment() {
    protected open var mMedia: ArrayList<IContent> = ArrayList()
    protected open var mPager: ViewPager? = null

    override fun getLayout(): Int = R.layout.timessdk_fragment_article_media

    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        // Only a List from the courier is used, and its items that are not IContent are dropped.
        // Anything else leaves the list empty.
        if (args != null) {
            (ReaderManagerInstance.getInstance()?.courierManager?.obtainObjectFromBundle(args) as? List<*>)?.let { media ->
                mMedia = ArrayList(media.filterIsInstance<IContent>())
            }
        }
    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        // With no pager view in the layout, mPager is null and no adapter is set.
        mPager = rootView?.findViewById(R.id.timessdk_articleMedia_pager)
        mPager?.adapter = createAdapter(mMedia)
    }

    /**
     * Receives the list read in setupArguments, which is empty when the arguments carried none.
     */
    protected abstract fun createAdapter(list: ArrayList<IContent>): FragmentPagerAdapter
}
