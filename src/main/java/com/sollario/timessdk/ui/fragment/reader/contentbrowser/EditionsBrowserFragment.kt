package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import androidx.fragment.app.Fragment

/**
 * The browser of the editions a reader can open.
 */
open class EditionsBrowserFragment : Fragment()
