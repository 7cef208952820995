/*
 * Supplies the media popover it extends with a ContainerArticleMediaAdapter built from the
 * optional app config.
 */
package com.sollario.livesdk.ui.fragment

import com.sollario.livesdk.adapter.ContainerArticleMediaAdapter
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.reader_sdk.adapter.FragmentPagerAdapter
import com.sollario.reader_sdk.component.`object`.content.IContent
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia

/**
 * A null config, the default, is passed to the adapter as is; subclasses may override it.
 */
open class ContainerArticleMediaFragment(protected open val appConfig : AppConfigEntity? = null) : FragmentArticleMedia() {

    override fun createAdapter(list: ArrayList<IContent>): FragmentPagerAdapter {
        // Hands over this fragment's child fragment manager and the content list unchanged.
        return ContainerArticleMediaAdapter(appConfig, childFragmentManager, list)
    }
}
