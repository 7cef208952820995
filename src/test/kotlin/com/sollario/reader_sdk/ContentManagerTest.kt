/*
 * Drives ReaderManager's content manager through its callback API: each call takes a listener, and
 * Answer records the content or the failure and waits on the main thread until one arrives. Tests
 * store a template edition with two pages and read it back as an edition, as a single page and as
 * articles by guid. They list editions by download flag and page type, delete the cached editions
 * and then one edition, and fetch bytes and text from the stub content server, including the
 * failures for a missing file and a malformed URL.
 */
package com.sollario.reader_sdk

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sollario.stubs.ContentServer
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticleStub
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentManagerTest {
    private val contentManager = ReaderManager(ApplicationProvider.getApplicationContext<Application>()).contentManager

    /** What a content manager call answers: the content, or the failure. */
    private class Answer<T> : IContentManager.IContentListener<T>, IContentManager.IContentListListener<T> {
        /**
         * Each Answer serves one call; answered is set by either callback, so await returns
         * whether the call succeeded or failed.
         */
        var content: T? = null
        var failure: ContentException? = null
        var answered = false
        override fun deliverContent(content: T?) { this.content = content; answered = true }
        override fun failed(exception: ContentException?) { failure = exception; answered = true }
        /**
         * Returns itself, so a call can be chained as also { … }.await().
         */
        fun await(): Answer<T> { waitOnMain { answered }; return this }
    }

    /**
     * Pages p1 and p2; only p1 has article stubs and full articles, with guids a1 then a2.
     */
    private fun templateEdition() = TemplateEdition().apply {
        editionGuid = "ed-1"
        pubGuid = "pub-1"
        name = "Morning edition"
        // Checked unchanged after the round trip through the store.
        cache = 1_700_000_000L
        pages = listOf(
            TemplatePage().apply {
                id = "p1"; templateName = "front"; section = "News"; pageNum = 1
                articles = listOf(TemplateArticleStub("a1"), TemplateArticleStub("a2"))
                fullArticles = listOf(TemplateArticle().apply { articleGuid = "a1"; headline = "First" },
                    TemplateArticle().apply { articleGuid = "a2"; headline = "Second" })
            },
            TemplatePage().apply { id = "p2"; templateName = "sport"; section = "Sport"; pageNum = 2 })
    }

    @Test
    fun editionAndPagesAreStoredAndReadBack() {
        val stored = Answer<PageCollection>()
        contentManager.insertEdition(templateEdition(), stored)
        // A null failure means the insert succeeded; the content it delivers is not checked.
        assertEquals(null, stored.await().failure)

        val edition = Answer<PageCollection>().also { contentManager.getEdition("ed-1", ContentOptions(), it) }.await().content
        // The edition comes back as the subtype it was stored as, so template fields such as cache
        // survive.
        assertTrue(edition is TemplateEdition)
        assertEquals("Morning edition", edition!!.name)
        assertEquals(1_700_000_000L, (edition as TemplateEdition).cache)
        assertEquals(listOf("p1", "p2"), edition.pages.map { it.id })
        val front = edition.pages[0] as TemplatePage
        assertEquals(listOf("a1", "a2"), front.articles!!.map { it.articleGuid })

        // Looks up one page by edition guid, page id and page type.
        val page = Answer<BaseReaderPage>().also { contentManager.getPageFromDb("ed-1", "p2", "template", it) }.await().content
        assertEquals("Sport", (page as TemplatePage).section)

        val articles = Answer<List<TemplateArticle>>()
        // Asks for a2, a1 and an unknown guid; only the two stored articles come back, in the
        // requested order, and the unknown guid is left out without failing the call.
        contentManager.getTemplateArticlesFromDb(listOf("a2", "a1", "missing"), ContentOptions(), articles)
        assertEquals(listOf("Second", "First"), articles.await().content!!.map { it.headline })
    }

    @Test
    fun editionListsAndDeletion() {
        // A template edition with its page type set, a downloaded reader edition and one not
        // downloaded; all inserts start before any is awaited.
        listOf(templateEdition().apply { pageType = "template" },
            ReaderEdition().apply { editionGuid = "rep-1"; isDownloaded = true },
            ReaderEdition().apply { editionGuid = "rep-2" }
        ).map { edition -> Answer<PageCollection>().also { contentManager.insertEdition(edition, it) } }.forEach { it.await() }

        // Lists the stored guids sorted, since the store's order isn't asserted; a null page type
        // applies no type filter, as the first assertion shows.
        fun guids(downloadedOnly: Boolean, pageType: String? = null) = Answer<List<PageCollection>>().also {
            contentManager.getEditionListFromDb(null, downloadedOnly, it, ContentOptions().apply { this.pageType = pageType })
        }.await().content!!.map { it.editionGuid }.sorted()

        assertEquals(listOf("ed-1", "rep-1", "rep-2"), guids(false))
        assertEquals(listOf("rep-1"), guids(true))
        assertEquals(listOf("ed-1"), guids(false, "template"))

        // Deleting cached editions removes and returns the two that were not marked downloaded;
        // rep-1 stays until it is deleted by guid below.
        val cached = Answer<List<PageCollection>>().also { contentManager.deleteCachedEditions(it) }.await()
        assertEquals(listOf("ed-1", "rep-2"), cached.content!!.map { it.editionGuid }.sorted())
        val deleted = Answer<PageCollection>().also { contentManager.deleteEdition(ReaderEdition().apply { editionGuid = "rep-1" }, it) }.await()
        assertEquals(null, deleted.failure)
        assertEquals(emptyList<String>(), guids(false))

        // Reading a deleted edition fails with CACHE_ERROR instead of delivering null.
        val missing = Answer<PageCollection>().also { contentManager.getEdition("rep-1", it) }.await()
        assertEquals(ContentException.Reason.CACHE_ERROR, missing.failure?.error)
    }

    @Test
    fun bytesAndTextComeBackFromAUrl() {
        val server = ContentServer.start(0)
        try {
            val imageUrl = server.baseUrl() + "/edition.sdk-vendor.example/images/cover.png"
            val bytes = Answer<ByteContent>().also { contentManager.getBytesFromUrl(imageUrl, it) }.await()
            // Bytes 1 to 3 of a PNG file spell its signature letters in ASCII, so this checks the
            // bytes are the image file's.
            assertEquals("PNG", String(bytes.content!!.content, 1, 3, Charsets.US_ASCII))
            assertEquals(imageUrl, bytes.content!!.url)

            val editionsUrl = server.baseUrl() + "/edition.sdk-vendor.example/editions/pub-riverside-daily.json"
            val text = Answer<String>().also { contentManager.getStringFromUrl(editionsUrl, it) }.await()
            // The text is checked by a substring of the edition list's JSON instead of being
            // parsed.
            assertTrue(text.content!!.contains("\"eid\":\"ed-2026-12-14\""))

            val notThere = Answer<ByteContent>().also { contentManager.getBytesFromUrl(server.baseUrl() + "/edition.sdk-vendor.example/editions/none.json", it) }.await()
            // A file the server does not have is reported as CONNECTION_ERROR.
            assertEquals(ContentException.Reason.CONNECTION_ERROR, notThere.failure?.error)
            val bad = Answer<ByteContent>().also { contentManager.getBytesFromUrl("not a url", it) }.await()
            assertEquals(ContentException.Reason.INVALID_URL, bad.failure?.error)
        } finally {
            // Stopped in finally, so a failed assertion still frees the server.
            server.stop()
        }
    }
}
