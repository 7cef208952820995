package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import androidx.fragment.app.Fragment

/**
 * The page browser of a template edition.
 */
open class TemplatePageBrowserFragment : Fragment()
