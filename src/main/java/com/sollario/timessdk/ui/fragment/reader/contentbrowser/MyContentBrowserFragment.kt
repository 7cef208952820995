package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import androidx.fragment.app.Fragment

/**
 * The browser of the reader's own content (downloaded and bookmarked).
 */
open class MyContentBrowserFragment : Fragment()
