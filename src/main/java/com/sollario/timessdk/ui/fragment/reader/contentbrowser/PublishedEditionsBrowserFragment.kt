package com.sollario.timessdk.ui.fragment.reader.contentbrowser

/**
 * The editions browser of published editions.
 */
open class PublishedEditionsBrowserFragment : EditionsBrowserFragment()
