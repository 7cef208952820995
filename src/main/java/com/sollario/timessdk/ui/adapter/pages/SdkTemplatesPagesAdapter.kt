/*
 * Gives the pager one template page fragment per page group in contents. Each fragment receives
 * its group through the courier and its edition GUID as an argument, plus this adapter's delegate.
 */
package com.sollario.timessdk.ui.adapter.pages

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.adapter.reader.PagesAdapter
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.util.IContentDelegate

/**
 * Pages of a template edition: a template page fragment for each page group, handed its group by
 * the courier.
 */
open class SdkTemplatesPagesAdapter(fragmentManager: FragmentManager, protected val mDelegate: IContentDelegate?) :
    PagesAdapter(fragmentManager) {
    /**
     * Replacing this does not refresh the pager: the owner must call notifyDataSetChanged
     * afterwards, as TemplateReader does.
     */
    open var contents: PageGroups = PageGroups()

    override fun getCount(): Int = contents.size

    /**
     * Builds a new fragment on every call, so the group and the delegate are attached here each
     * time.
     */
    override fun getItem(position: Int): Fragment {
        val group = contents[position]
        val fragment = createPageFragment()
        val bundle = Bundle()
        bundle.putString("arg_edition_id", group.page?.editionGuid)
        // Stored under a position key, so each page's bundle carries its own group.
        ReaderManagerInstance.getInstance().courierManager.passObjectViaBundle(bundle, group, "page_$position")
        fragment.arguments = bundle
        // Set directly, not through the bundle, so it is lost if the fragment is later recreated
        // from its arguments alone.
        fragment.mDelegate = mDelegate
        return fragment
    }

    protected open fun createPageFragment(): TemplatePageFragment = TemplatePageFragment()
}
