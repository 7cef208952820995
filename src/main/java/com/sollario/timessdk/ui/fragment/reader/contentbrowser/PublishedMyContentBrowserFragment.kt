package com.sollario.timessdk.ui.fragment.reader.contentbrowser

/**
 * The my-content browser of published editions.
 */
open class PublishedMyContentBrowserFragment : MyContentBrowserFragment()
