/*
 * Hosts the bookmarks reader and acts as its content delegate. On first creation it passes the
 * intent extras to the reader. Each page's edition and published edition are looked up through the
 * SDK's published editions manager; the layout hooks return zero or null.
 */
package com.sollario.timessdk.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.util.IContentDelegate

/**
 * Shows the bookmarked template pages in the bookmarks reader, opened at the page the intent names
 * (currentpageid). It is the reader's delegate: each page gets its own (downloaded) edition.
 */
open class BookmarkedEditionReaderActivity : AppCompatActivity(), IContentDelegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_sdk_activity_fragment_holder)
        // Only on first creation, when there is no saved state. After a recreation the fragment
        // manager brings back the existing reader instead of a new one.
        if (savedInstanceState == null) {
            val reader = BookmarkReader()
            reader.arguments = intent.extras
            reader.mDelegate = this
            supportFragmentManager.beginTransaction().replace(R.id.reader_fragment_target, reader).commit()
        }
    }

    /**
     * The downloaded edition for this GUID, or null when the SDK instance or its manager is
     * missing.
     */
    override fun getEdition(editionGuid: String?): PageCollection? =
        SdkManagerInstance.getInstance()?.publishedEditionsManager?.isEditionDownloaded(editionGuid)

    /**
     * Searches the flattened editions list, fetched with a null first argument, for the first
     * edition whose GUID matches. It returns null when there is none.
     */
    override fun getPublishedEdition(editionGuid: String?): PublishedEdition? =
        SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(null, editionGuid)?.flattenedList?.firstOrNull { it.editionGUID == editionGuid }

    /**
     * Always -1: this delegate resolves no page index.
     */
    override fun getIndexForPageId(pageId: String?): Int = -1

    /**
     * No header or footer toolbar space is reserved for any page.
     */
    override fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int = 0

    override fun getFooterToolbarHeight(templatePage: TemplatePage?): Int = 0

    /**
     * Null for both paddings, meaning this delegate gives no value.
     */
    override fun getTopPadding(templatePage: TemplatePage?): Int? = null

    override fun getBottomPadding(templatePage: TemplatePage?): Int? = null

    override fun getCurrentSection(): TemplateSection? = null

    /**
     * The subscribe URL from the login page configuration, or null at any missing level.
     */
    override fun getSubscriptionUrl(): String? = SdkManagerInstance.getInstance()?.configModel?.subscriptionsConfig?.loginpage?.subscribeurl

    override fun getImageGalleryIcon(): String? = null

    override fun getVideoGalleryIcon(): String? = null

    override fun getShortCode(): String? = SdkManagerInstance.getInstance()?.configModel?.app?.shortName
}
