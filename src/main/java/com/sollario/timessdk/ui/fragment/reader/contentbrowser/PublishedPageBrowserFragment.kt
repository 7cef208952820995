/*
 * A page browser for published editions whose look is set by its reader through setters before it
 * is shown. Each setter stores one display flag, the page collection or the PageBrowserStyle, for
 * the browser to read.
 */
package com.sollario.timessdk.ui.fragment.reader.contentbrowser

import com.sollario.configlib.model.PageBrowserStyle
import com.sollario.reader_sdk.component.`object`.content.PageCollection

/**
 * The page browser of a published edition, with the look its reader sets.
 */
open class PublishedPageBrowserFragment : TemplatePageBrowserFragment() {
    /**
     * Defaults: dividers, top title, skip buttons, top margin, headline resize and page titles are
     * on. Zipped and item decoration are off.
     */
    protected var mShowDividers = true
    protected var mShowTopTitle = true
    protected var mEnableSkipBtns = true
    protected var mIsZipped = false
    protected var mApplyTopMargin = true
    protected var mApplyItemDecoration = false
    protected var mApplyHeadlineResize = true
    protected var mShowPageTitles = true
    /**
     * Held as given; each setter only stores its value and triggers no redraw.
     */
    protected var mPageCollection: PageCollection? = null
    protected var mStyle: PageBrowserStyle? = null

    fun setShowDividers(show: Boolean) { mShowDividers = show }
    fun setShowTopTitle(show: Boolean) { mShowTopTitle = show }
    fun setEnableSkipBtns(enable: Boolean) { mEnableSkipBtns = enable }
    fun setIsZipped(zipped: Boolean) { mIsZipped = zipped }
    fun setApplyTopMargin(apply: Boolean) { mApplyTopMargin = apply }
    fun setApplyItemDecoration(apply: Boolean) { mApplyItemDecoration = apply }
    fun setApplyHeadlineResize(apply: Boolean) { mApplyHeadlineResize = apply }
    fun setShowPageTitles(show: Boolean) { mShowPageTitles = show }
    fun setPageCollection(pageCollection: PageCollection?) { mPageCollection = pageCollection }
    fun setStyle(style: PageBrowserStyle?) { mStyle = style }
}
