package com.sollario.timessdk.ui.adapter.pages

import androidx.fragment.app.FragmentManager
import com.sollario.timessdk.util.IContentDelegate

/**
 * Pages of a published (feed) edition.
 */
open class SdkPublishedTemplatesPagesAdapter(fragmentManager: FragmentManager, delegate: IContentDelegate?) :
    SdkTemplatesPagesAdapter(fragmentManager, delegate)
