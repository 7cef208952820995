/*
 * Runs the published-editions feature end to end against a local test content server. It covers
 * fetching, caching and storing the edition list and downloading an edition in two stages. It also
 * covers opening an edition offline, deleting it, refusing downloads off Wi-Fi, and the reader,
 * bookmark and share flows built on downloaded editions. Before each test the content host
 * property is pointed at the server and the SDK is started and awaited; after each test the server
 * is set to publish every edition again. fetchList and storedTemplateEditions turn callback APIs
 * into blocking calls with waitOnMain, and the Download listener records a download's events as
 * strings so their order can be checked.
 */
package com.sollario.timessdk.sdk.published

import android.app.Application
import android.net.ConnectivityManager
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sollario.timessdk.ui.fragment.withtoolbar.PublishedEditionsWithToolbarFragment
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.livesdk.data.inMemoryDatabase
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.repository.AppConfigRepositoryImpl
import com.sollario.livesdk.ui.fragment.LivePublishedTemplateReader
import com.sollario.livesdk.usecases.GetAppConfigResponseUseCase
import com.sollario.livesdk.viewmodels.BookmarkedPagesViewModel
import com.sollario.livesdk.viewmodels.EditionsListViewModel
import com.sollario.timessdk.R
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplateWebViewFragment
import android.webkit.WebView
import android.os.Looper
import java.time.Duration
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import org.robolectric.Robolectric
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.Listeners
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublishedEditionsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One server object serves every test, and its publish limit stays set from one test to the
     * next, which is why the After method resets it.
     */
    private val server = ContentServerTesting.server
    private lateinit var sdk: SdkManager
    private val account = "acct-riverside-0001"
    private val application = "app-riverside-0001"

    @Before
    fun startSdk() {
        // The content host property is set before the SDK starts, so it names the test server from
        // the first request on.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        sdk = SdkManagerInstance.getInstance()
        var verdict: Boolean? = null
        sdk.initSdk(app, "api-key") { verdict = it }
        waitOnMain { verdict != null }
    }

    @After
    fun allEditionsPublished() {
        // Null lifts the publish limit, so the server offers every edition again.
        server.setPublishedUpTo(null)
    }

    /**
     * Blocks until the list download answers. With shouldSaveRecord set, the editions are also
     * saved, which storedTemplateEditions relies on. A failure with a null exception becomes an
     * UNKNOWN one, so that it still ends the wait and then fails assertNull.
     */
    private fun fetchList(manager: IPublishedEditionsManager): PublishedEditionsModel {
        var model: PublishedEditionsModel? = null
        var failure: ContentException? = null
        manager.downloadPublishedEditions(null, account, application, ContentOptions().apply { shouldSaveRecord = true },
            object : PublishedEditionsListener {
                override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) { model = publishedEditionsModel }
                override fun failed(exception: ContentException?) { failure = exception ?: ContentException(ContentException.Reason.UNKNOWN) }
            })
        waitOnMain { model != null || failure != null }
        assertNull(failure)
        return model!!
    }

    /**
     * Reads the stored editions of page type template from the reader's database; a failure maps
     * to an empty list, so the wait ends and checks such as any or none still give an answer.
     */
    private fun storedTemplateEditions(): List<PageCollection> {
        var stored: List<PageCollection>? = null
        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(null, false,
            object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) { stored = content }
                override fun failed(exception: ContentException?) { stored = emptyList() }
            }, ContentOptions().apply { pageType = "template" })
        waitOnMain { stored != null }
        return stored!!
    }

    @Test
    fun editionsListIsFetchedCachedAndStoredAndARefreshAnnouncesTheNewEdition() {
        val manager = sdk.publishedEditionsManager!!
        // With the limit set, only the older edition is published, so the fetched list holds that
        // one GUID, and the manager's cached model for the application is the same object the
        // listener received.
        server.setPublishedUpTo("2026-12-07")
        val model = fetchList(manager)
        assertEquals(listOf("ed-2026-12-07"), model.flattenedList.map { it.editionGUID })
        assertSame(model, manager.getPublishedEditions(application))
        assertTrue(storedTemplateEditions().any { it.editionGuid == "ed-2026-12-07" })

        val actions = ArrayList<Action>()
        // Every action the reader's action manager sends is collected, and the observer returns
        // false each time.
        ReaderManagerInstance.getInstance().actionManager.addObserver(IActionListener { actions.add(it!!); false })
        server.setPublishedUpTo(null)
        // After the limit is lifted, a refresh passing the older edition's GUID leads to an
        // OPEN_CUSTOM_VIEW action for the editionUpdate view naming the newer edition. The cached
        // list then holds the newer edition ahead of the older one.
        manager.refreshEditionList(application, null, "ed-2026-12-07", true)
        waitOnMain { actions.any { it.name == Action.ActionName.OPEN_CUSTOM_VIEW } }
        val update = actions.first { it.name == Action.ActionName.OPEN_CUSTOM_VIEW }
        assertEquals("editionUpdate", update.params[Action.ActionParam.CUSTOM_VIEW])
        assertEquals("ed-2026-12-14", update.params[Action.ActionParam.EDITION_GUID])
        assertEquals(listOf("ed-2026-12-14", "ed-2026-12-07"), manager.getPublishedEditions(application)!!.flattenedList.map { it.editionGUID })
    }

    /** What a download tells its listener. */
    private class Download : IPublishedEditionListener {
        val events = ArrayList<String>()
        var failure: ContentException? = null
        var done = false
        override fun downloadedFileList(fileList: PublishedEditionContentModel) { events.add("files ${fileList.size}") }
        override fun firstStageComplete(publishedEditionContentModel: PublishedEditionContentModel?) { events.add("first stage") }
        /**
         * Progress is recorded as stage and stage total, then current and total; for example,
         * stage 1/2 0/1 marks the start of stage one before the file list arrives.
         */
        override fun progressUpdate(editionGuid: String, stageProgress: Int, stageTotal: Int, current: Int, total: Int) {
            events.add("stage $stageProgress/$stageTotal $current/$total")
        }
        /**
         * done is set only by the second-stage callback, so waiting on done or failure waits for
         * the whole download or its first failure.
         */
        override fun secondStageComplete() { events.add("second stage"); done = true }
        override fun failed(exception: ContentException?) { failure = exception }
    }

    @Test
    fun editionDownloadsInTwoStagesWithProgressAndIsDeleted() {
        val manager = sdk.publishedEditionsManager!!
        val edition = fetchList(manager).flattenedList.first()
        var created: TemplateEdition? = null
        val download = Download()
        // The call is asserted to return true, and its trailing lambda receives the built
        // TemplateEdition, kept in created for the checks below.
        assertTrue(manager.downloadPublishedEdition(edition, download) { created = it })
        waitOnMain { download.done || download.failure != null }
        assertNull(download.failure)
        // Stage one reports 0/1, receives a file list of five files, then reports 1/1. Stage two
        // counts up to 5/5 over those files, and second stage is the very last event.
        assertEquals(listOf("stage 1/2 0/1", "files 5", "stage 1/2 1/1"), download.events.take(3))
        assertTrue(download.events.containsAll(listOf("first stage", "stage 2/2 5/5")))
        assertEquals("second stage", download.events.last())
        assertEquals("ed-2026-12-14", created!!.editionGuid)
        assertEquals(3, created!!.pages.size)
        // Page URLs are local file paths, and the first page's file still holds the raw
        // triple-brace placeholder rather than filled-in text.
        assertTrue(File(created!!.pages[0].url).readText().contains("{{{Articles.Headline.1}}}"))

        // The finished download shows up both in the manager's isEditionDownloaded lookup and in
        // the reader database, marked downloaded in each.
        val stored = manager.isEditionDownloaded("ed-2026-12-14")
        assertNotNull(stored)
        assertTrue(stored!!.isDownloaded)
        assertTrue(storedTemplateEditions().first { it.editionGuid == "ed-2026-12-14" }.isDownloaded)

        var deleted: Boolean? = null
        // Deletion clears both places: the manager lookup returns null, and the database list no
        // longer contains the GUID.
        manager.deleteEdition(app, "ed-2026-12-14", object : Listeners.CompleteFailedListener {
            override fun complete() { deleted = true }
            override fun failed() { deleted = false }
        })
        waitOnMain { deleted != null }
        assertEquals(true, deleted)
        assertNull(manager.isEditionDownloaded("ed-2026-12-14"))
        assertTrue(storedTemplateEditions().none { it.editionGuid == "ed-2026-12-14" })
    }

    @Test
    fun aDownloadedEditionOpensWhenItsFileListCannotBeFetched() {
        val manager = sdk.publishedEditionsManager!!
        val edition = fetchList(manager).flattenedList.first()
        val download = Download()
        // The edition is downloaded first, before the network is changed and the Wi-Fi restriction
        // is set.
        manager.downloadPublishedEdition(edition, download)
        waitOnMain { download.done || download.failure != null }
        // Wi-Fi only on a mobile network: the file list is refused.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network is given cellular transport and internet capability, so a connection
        // exists but it is not Wi-Fi.
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        manager.setDownloadOnWifiOnly(true)

        var answered = false
        var opened: TemplateEdition? = null
        // answered is set apart from opened, so a null edition also ends the wait; the GUID check
        // then shows that the stored copy still opens.
        manager.loadDownloadedPublishedEdition(edition) { opened = it; answered = true }
        waitOnMain { answered }
        assertEquals("ed-2026-12-14", opened?.editionGuid)
    }

    @Test
    fun downloadedEditionIsListedOpensInTheReaderAndItsPageIsBookmarkedAndSharedWithTheConfigTemplate() {
        val manager = sdk.publishedEditionsManager!!
        for (edition in fetchList(manager).flattenedList) { // the 14th and the 7th
            val download = Download()
            manager.downloadPublishedEdition(edition, download)
            waitOnMain { download.done || download.failure != null }
        }
        // The share template uses HEADLINE and EDITION_NAME placeholders, and the short name set
        // here is what the shared link must carry as its s parameter.
        sdk.configModel = ConfigModel(app = App(account, popOverArticleMessageTemplate = "Read {{{HEADLINE}}} in {{{EDITION_NAME}}}", shortName = "demo"))
        val db = inMemoryDatabase()
        // The view models read the app config through a use case backed by an in-memory database
        // and an API client for this application context.
        val config = GetAppConfigResponseUseCase(AppConfigRepositoryImpl(db.appConfigDao(), SollaRioApi(app), AppConfigEntityMapper()))

        val editions = EditionsListViewModel(config)
        // The downloaded list fills asynchronously, so the test waits until both downloaded GUIDs
        // are in it.
        waitOnMain { editions.downloadedItemsFlow.value.map { it.editionGuid }.containsAll(listOf("ed-2026-12-14", "ed-2026-12-07")) }
        val listed = editions.downloadedItemsFlow.value.first { it.editionGuid == "ed-2026-12-14" }
        assertEquals("14 Dec 2026", editions.getEditionSubTitle(listed))

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // loadEdition only starts an activity; Robolectric records the intent, which is then used
        // to build and set up the real reader activity.
        editions.loadEdition(host, listed)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(PublishedEditionReaderActivity::class.java.name, opened.component!!.className)
        val reader = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, opened).setup().get()
        // The reader activity places a toolbar fragment in the reader target, and that fragment
        // places the template reader in its own child container under the same id.
        val toolbars = reader.supportFragmentManager.findFragmentById(com.sollario.reader_sdk.R.id.reader_fragment_target) as PublishedEditionsWithToolbarFragment
        var fragment: Fragment? = null
        // The inner fragment is looked up again on each poll because it appears after the outer
        // one, and the wait needs its view to exist before the pager can be found.
        waitOnMain { fragment = toolbars.childFragmentManager.findFragmentById(com.sollario.reader_sdk.R.id.reader_fragment_target); fragment?.view != null }
        assertTrue(fragment is LivePublishedTemplateReader)
        val pager = fragment!!.requireView().findViewById<ViewPager>(R.id.readerPager)!!
        // Waits until the adapter holds three pages and has created the fragment for page 0, so
        // the type check on that fragment has something to inspect.
        waitOnMain { (pager.adapter?.count ?: 0) == 3 && (pager.adapter as SdkTemplatesPagesAdapter).getExistingFragment(0) != null }
        assertTrue((pager.adapter as SdkTemplatesPagesAdapter).getExistingFragment(0) is TemplatePageFragment)

        // The header bar's items: Bookmark marks the page on screen (pages 1 and 2), which Saved › Pages then lists.
        val header = toolbars.requireView().findViewById<ViewGroup>(R.id.navigationBar)!!
        // Picks the header child whose text equals the given string resource; single throws if no
        // item or more than one matches.
        fun tap(item: Int) = (0 until header.childCount).map { header.getChildAt(it) as TextView }.single { it.text == app.getString(item) }.performClick()
        var bookmarked = 0
        // Counts only BOOKMARK_ADDED actions, so each tap below can be awaited by its running
        // total.
        ReaderManagerInstance.getInstance().actionManager.addObserver(IActionListener {
            if (it?.name == Action.ActionName.BOOKMARK_ADDED) bookmarked++; false
        })
        tap(R.string.bookmark)
        waitOnMain { bookmarked == 1 }
        // Moving the pager to page index 1 makes the next tap bookmark that page rather than the
        // first.
        pager.currentItem = 1
        tap(R.string.bookmark)
        waitOnMain { bookmarked == 2 }
        pager.currentItem = 0
        val bookmarks = BookmarkedPagesViewModel(config)
        bookmarks.getBookmarkedPages()
        waitOnMain { bookmarks.bookmarkedPagesFlow.value.size == 2 }
        val listedPage = bookmarks.bookmarkedPagesFlow.value[1] // the older one: the reader opens on it, not on the newest
        assertEquals("Bridge repairs close river crossing", bookmarks.getBookmarkTitle(listedPage))
        // Opening a bookmark from the list starts the bookmarks reader; its intent is kept and
        // launched near the end of the test.
        bookmarks.loadBookmark(reader, listedPage)
        val bookmarksIntent = shadowOf(reader).nextStartedActivity
        assertEquals(BookmarkedEditionReaderActivity::class.java.name, bookmarksIntent.component!!.className)

        // Shared: the page's headline, its edition's name and a link with the app's short code.
        tap(R.string.toolbar_share)
        val chooser = shadowOf(reader).nextStartedActivity
        // The share goes out through a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Read Bridge repairs close river crossing in Monday 14 December 2026"))
        // The link contains the edition GUID, then the page id formed from that GUID and p1, then
        // the s parameter with the short name demo.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/ed-2026-12-14/ed-2026-12-14-p1?s=demo"))
        // The header's bookmarks item also starts the bookmarks reader.
        tap(R.string.ps_library_bookmarks)
        assertEquals(BookmarkedEditionReaderActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)

        // The 7th is read and closed; the bookmarks reader the list opens then shows both bookmarked pages, is on the one
        // tapped and renders its page, headed by its own edition.
        editions.loadEdition(host, editions.downloadedItemsFlow.value.first { it.editionGuid == "ed-2026-12-07" })
        // The older edition's reader is fully set up, awaited until its pager holds three pages,
        // then paused, stopped and destroyed, so the bookmarks reader opens after another reader
        // has been torn down.
        val other = Robolectric.buildActivity(PublishedEditionReaderActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        waitOnMain { other.get().findViewById<ViewPager>(R.id.readerPager)?.adapter?.count == 3 }
        other.pause().stop().destroy()
        val bookmarksReader = Robolectric.buildActivity(BookmarkedEditionReaderActivity::class.java, bookmarksIntent).setup().get()
        val bookmarkReader = bookmarksReader.supportFragmentManager
            .findFragmentById(com.sollario.reader_sdk.R.id.reader_fragment_target) as BookmarkReader
        val bookmarkPager = bookmarkReader.requireView().findViewById<ViewPager>(R.id.readerPager)!!
        waitOnMain { bookmarkReader.getCurrentPage() != null }
        // The bookmarks reader shows exactly the two bookmarked pages, and its current page is the
        // one taken from index 1 of the list, not the first.
        assertEquals(2, bookmarkPager.adapter!!.count)
        assertEquals(listedPage.id, bookmarkReader.getCurrentPage()!!.id)
        var web: WebView? = null
        waitOnMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the page builds its HTML 333 ms after it loads
            // Each poll advances fake time by 100 ms, so a build delayed by 333 ms has run after
            // four polls; the check passes once the shown page's web view has loaded data.
            val shown = (bookmarkPager.adapter as SdkTemplatesPagesAdapter).getExistingFragment(bookmarkPager.currentItem)
            web = shown?.childFragmentManager?.fragments?.filterIsInstance<TemplateWebViewFragment>()?.firstOrNull()?.webView
            web != null && shadowOf(web).lastLoadDataWithBaseURL != null
        }
        // The rendered HTML holds the bookmarked page's headline and a paragraph naming the newer
        // edition, the page's own edition, not the older one read just before.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Bridge repairs close river crossing"))
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("<p>Monday 14 December 2026</p>"))
    }

    @Test
    fun withWifiOnlySetAndNoWifiTheDownloadIsRefused() {
        val manager = sdk.publishedEditionsManager!!
        val edition = fetchList(manager).flattenedList.first()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        // Wi-Fi-only is switched on while the active network is cellular, so the download below
        // meets the restriction.
        manager.setDownloadOnWifiOnly(true)
        val download = Download()
        manager.downloadPublishedEdition(edition, download)
        waitOnMain { download.failure != null || download.done }
        // The refused download fails with CONNECTION_ERROR before any progress or stage event, and
        // nothing is recorded as downloaded.
        assertEquals(ContentException.Reason.CONNECTION_ERROR, download.failure!!.error)
        assertTrue(download.events.isEmpty())
        assertNull(manager.isEditionDownloaded(edition.editionGUID))
    }
}
