/*
 * Declares the lookups a content host provides: a page index by id, toolbar heights and optional
 * paddings for a template page, the edition as a page collection or published edition, the current
 * section, and configured URLs, icons and short code.
 */
package com.sollario.timessdk.util

import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.timessdk.data.model.PublishedEdition

interface IContentDelegate {
    fun getIndexForPageId(pageId: String?): Int

    fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int
    fun getFooterToolbarHeight(templatePage: TemplatePage?): Int
    fun getTopPadding(templatePage: TemplatePage?): Int?
    fun getBottomPadding(templatePage: TemplatePage?): Int?

    fun getEdition(editionGuid: String? = null): PageCollection?
    fun getPublishedEdition(editionGuid: String? = null): PublishedEdition?

    fun getCurrentSection(): TemplateSection?

    fun getSubscriptionUrl(): String?

    fun getImageGalleryIcon(): String?
    fun getVideoGalleryIcon(): String?

    fun getShortCode(): String?
}
