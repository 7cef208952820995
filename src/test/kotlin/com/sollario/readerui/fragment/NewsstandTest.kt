/*
 * Drives the newsstand screens end to end under Robolectric against the shared test content
 * server. It covers the publication tabs, the library's downloads and bookmarks, the page browser,
 * settings and search. Before each test the test key store is installed, the content host property
 * is pointed at the server and the SDK manager is initialised. Helpers then sign in, download the
 * older edition from the archive, bookmark its second page and open page browsers from the intents
 * the screens start. Every activity built is kept in built and torn down after the test. Lists
 * fill asynchronously, so every check polls the main looper, some with the looper clock advanced.
 */
package com.sollario.readerui.fragment

import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.TestKeyStore
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.waitOnMain
import com.sollario.readerui.R
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.timessdk.SdkManagerInstance
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.activity.PSSearchActivity
import com.sollario.psreadersdk.activity.pagebrowser.PSPageBrowserActivity
import com.sollario.psreadersdk.activity.bookmarks.PSBookmarksContainerActivity
import com.sollario.psreadersdk.activity.bookmarks.PSDownloadsContainerActivity
import com.sollario.readerui.activity.PSArchiveActivity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.SearchAdapter
import com.sollario.readerui.component.adapter.SettingsAdapter
import com.sollario.readerui.fragment.settings.DownloadSettingsFragment
import com.sollario.readerui.widget.PSTitledContentRecycler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import kotlinx.coroutines.flow.last
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsstandTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Its guid is the publication whose editions the server serves, and the archive screen's
     * intent is expected to carry it.
     */
    private val publication = PublicationModel("pub-riverside-daily", "Riverside Gazette", null, null)

    /**
     * A bare host activity: an AppCompat theme without an action bar is set before super.onCreate,
     * and a frame with its own id is made for fragments.
     */
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            // android.R.id.content + 1 only needs to differ from the platform's content id; show
            // replaces fragments into this frame.
            setContentView(FrameLayout(this).apply { id = android.R.id.content + 1 })
        }
    }

    @Before
    fun startSdk() {
        TestKeyStore.install()
        // Set before the SDK starts, so its endpoints use the test server from the first request.
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        // The wait ends on either verdict, so a failed start-up shows only in the later checks.
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { verdict = it }
        waitOnMain { verdict != null }
    }

    /**
     * Controllers of every activity a test builds, for closeActivities to tear down.
     */
    private val built = ArrayList<ActivityController<*>>()

    /** An activity left running is made again by a later test's night-mode switch (AppCompat's own list). */
    @After
    fun closeActivities() = built.forEach { it.pause().stop().destroy() }

    private fun show(fragment: androidx.fragment.app.Fragment): HostActivity {
        // setup() takes the activity through create, start and resume. The controller is kept so
        // the activity is destroyed after the test.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().also { built += it }.get()
        // commitNow adds the fragment synchronously, so its views exist when show returns.
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content + 1, fragment).commitNow()
        return activity
    }

    /**
     * The lookup is nullable, so waits can poll before the fragment has inflated its archive list.
     */
    private fun archiveOf(activity: android.app.Activity): RecyclerView? =
        activity.findViewById<RecyclerView?>(R.id.ps_newsstand_archiveContainer)

    @Test
    fun publicationTabListsItsEditionsFromTheContentServer() {
        val tabs = MultiPublicationFragment(null, null, null, null)
        val activity = show(tabs)
        tabs.setPublicationsList(arrayListOf(publication))
        // The adapter fills once the editions arrive from the server; the wait ends on the first
        // item.
        waitOnMain { (archiveOf(activity)?.adapter?.itemCount ?: 0) > 0 }

        val archive = archiveOf(activity)!!
        val adapter = archive.adapter as com.sollario.readerui.component.adapter.BasicNewsstandAdapter
        // The server's editions are expected newest first.
        assertEquals(listOf("ed-2026-12-14", "ed-2026-12-07"), adapter.items.map { it.editionGuid })
        // measure(0, 0) is unspecified in both directions; layout gives the list a real size,
        // without which it makes no rows.
        archive.measure(0, 0); archive.layout(0, 0, 1080, 4000)
        waitOnMain { archive.childCount == 2 }
        // The row title is the edition's date written out in words, not its guid.
        assertEquals("Monday 14 December 2026", archive.getChildAt(0).findViewById<android.widget.TextView>(R.id.ps_item_title)!!.text.toString())
    }

    /**
     * Measures at 1080 by 4000 exactly and lays out again on every poll until there are exactly
     * rows children. Items that arrive late are bound only on a later layout.
     */
    private fun laidOut(recycler: RecyclerView, rows: Int): RecyclerView {
        waitOnMain {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 4000)
            recycler.childCount == rows
        }
        return recycler
    }

    /**
     * Guids of downloaded editions. A failure counts as none downloaded, so waits keep polling
     * instead of throwing.
     */
    private fun downloaded(): List<String> {
        var guids: List<String>? = null
        ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
            override fun deliverContent(content: List<PageCollection>?) { guids = content.orEmpty().map { it.editionGuid } }
            override fun failed(exception: ContentException?) { guids = emptyList() }
        })
        waitOnMain { guids != null }
        return guids!!
    }

    /** Waits while the main looper's clock runs on (the library reloads its lists 333 ms after a change). */
    private fun waitWithClock(done: () -> Boolean) =
        waitOnMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * A signed-in reader on Wi-Fi downloads the older edition from the publication tab's archive; the page browser
     * is the reader's page screen, as AppCodeActivity.initReaderSdk names it.
     */
    private fun downloadFromArchive() {
        // The sign-in finishes before anything else runs, so the download below is made by a
        // signed-in reader.
        val security = LoginTesting.startAppSdk()
        Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
        // Set before any tap, because the intents that open editions name this class.
        ReaderManagerInstance.getInstance().classManager.pageBrowserClass = PSPageBrowserActivity::class.java
        val tabs = MultiPublicationFragment(null, null, null, null)
        val activity = show(tabs)
        tabs.setPublicationsList(arrayListOf(publication))
        // Exactly two editions must be listed, so child 1 below is the older one.
        waitOnMain { (archiveOf(activity)?.adapter?.itemCount ?: 0) == 2 }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network is given Wi-Fi with internet access, so the download is not held back
        // for a cellular network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // laidOut makes sure both rows exist before the second row's download button is tapped.
        laidOut(archiveOf(activity)!!, 2).getChildAt(1).findViewById<View>(R.id.ps_downloadButton_image)!!.performClick()
        // Done only once the database lists that single edition as downloaded.
        waitOnMain { downloaded() == listOf("ed-2026-12-07") }
    }

    /** The page browser the tap started, with the edition and page it opens. */
    private fun pageBrowserOpened(host: android.app.Activity): Pair<String?, Int> {
        // !! fails the test when the tap started no activity.
        val intent = shadowOf(host).nextStartedActivity!!
        assertEquals(PSPageBrowserActivity::class.java.name, intent.component?.className)
        // -1 is the default when no page number was passed, as when an edition opens at its start.
        return intent.getStringExtra("arg_edition_id") to intent.getIntExtra("arg_page_num", -1)
    }

    /** A page of the downloaded edition, bookmarked as the reader's bookmark button does it. */
    private fun bookmarkPageTwo() {
        // The page id is what the page's image name is built from; shown() later looks for it in
        // the image url.
        val page = ReaderPage().apply { editionGuid = "ed-2026-12-07"; pageId = "ed-2026-12-07-p2"; pageNum = 2; displayName = "2" }
        var done = false
        // done flips once the bookmark is stored, and only deliverContent is overridden.
        ReaderManagerInstance.getInstance().bookmarkManager.addBookmark(page, null, true, object : IContentManager.IContentListener<BaseReaderPage> {
            override fun deliverContent(content: BaseReaderPage?) { done = true }
        })
        waitOnMain { done }
    }

    /**
     * The page browser a bookmark of page 2 opens: the edition's page images from page 2, turning to page 3, and the
     * screens AppCodeActivity.initReaderSdk registers opened from its bar (the bookmarks screen lists the bookmark, the
     * archive screen opens the edition tapped).
     */
    private fun browsePages(opened: Intent) {
        // The bar's screens are registered before the browser is built, because the intents the
        // bar starts name these classes.
        val classes = ReaderManagerInstance.getInstance().classManager
        classes.searchClass = PSSearchActivity::class.java
        classes.archiveClass = PSArchiveActivity::class.java
        classes.bookmarksClass = PSBookmarksContainerActivity::class.java
        classes.downloadsClass = PSDownloadsContainerActivity::class.java
        val browser = Robolectric.buildActivity(PSPageBrowserActivity::class.java, opened).setup().also { built += it }.get()
        val pager = browser.findViewById<ViewPager>(R.id.ps_pageBrowser_pager)!!
        // Finds the pager child whose image url tag names that page's image. The pager keeps only
        // nearby pages as children, so the result can be null.
        fun shown(pnum: Int) = (0 until pager.childCount).map { pager.getChildAt(it) as ImageView }
            .firstOrNull { it.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl).toString().contains("ed-2026-12-07-p$pnum.png") }
        // The edition has three pages, and page 2 must show its bitmap before anything is checked.
        waitOnMain { pager.adapter?.count == 3 && shown(2)?.drawable is BitmapDrawable }
        // Item index 1 is page 2, since items count from 0.
        assertEquals(1, pager.currentItem)
        // One arrow scroll moves one page to the right, to page 3.
        pager.arrowScroll(View.FOCUS_RIGHT)
        waitOnMain { pager.currentItem == 2 && shown(3)?.drawable is BitmapDrawable }

        val bar = browser.findViewById<Toolbar>(R.id.ps_pageBrowser_toolbar)!!
        // Each intent is read right after its menu item is tapped, so the intents follow the order
        // of this list.
        val started = listOf(R.string.search_tab, R.string.ps_newsstand_archive, R.string.ps_library_downloads, R.string.ps_library_bookmarks)
            .map { bar.menu.performIdentifierAction(it, 0); shadowOf(browser).nextStartedActivity!! }
        assertEquals(listOf(PSSearchActivity::class.java.name, PSArchiveActivity::class.java.name, PSDownloadsContainerActivity::class.java.name,
            PSBookmarksContainerActivity::class.java.name), started.map { it.component?.className })
        // Search opens on the edition being shown, and the archive opens on its publication.
        assertEquals("ed-2026-12-07", started[0].getStringExtra("arg_edition_id"))
        assertEquals("pub-riverside-daily", started[1].getStringExtra("publicationGuid"))
        // Built from the intent the bar started, so the bookmarks screen gets the same extras.
        val screen = Robolectric.buildActivity(PSBookmarksContainerActivity::class.java, started[3]).setup().also { built += it }.get()
        waitWithClock { screen.findViewById<PSTitledContentRecycler>(R.id.ps_library_bookmarksContainer)?.mRecyclerView?.adapter?.itemCount == 1 }
        // The archive screen's rows are named as the stored config has them (archiveDateAsEditionName) and open their edition.
        ContentServerTesting.await { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() }
        // The app config is fetched and stored just before this, because it decides how the
        // archive rows are named.
        val archive = Robolectric.buildActivity(PSArchiveActivity::class.java, started[1]).setup().also { built += it }.get()
        waitOnMain { archiveOf(archive)?.adapter?.itemCount == 2 }
        val row = laidOut(archiveOf(archive)!!, 2).getChildAt(1)
        assertEquals("Monday 7 December 2026", row.findViewById<TextView>(R.id.ps_item_title)!!.text.toString())
        row.performClick()
        // The archive opens the tapped edition at its start, so no page number is passed.
        assertEquals("ed-2026-12-07" to -1, pageBrowserOpened(archive))
    }

    @Test
    fun libraryListsTheDownloadedEditionAndItsBookmarksOpensThemAndDeletesTheEdition() {
        downloadFromArchive()
        // The manager is set before the fragment is shown, so it is there when the fragment's
        // views are made.
        val library = LibraryFragment().apply { mNewsstandManager = NewsstandManager(app) }
        val host = show(library)
        // The library is given no publication groups; its downloads and bookmarks lists are
        // expected to fill from what is stored.
        library.loadPublicationGroups(HashMap())
        val downloads = host.findViewById<PSTitledContentRecycler>(R.id.ps_library_downloadsContainer)!!.mRecyclerView!!
        waitWithClock { (downloads.adapter?.itemCount ?: 0) == 1 }
        val row = laidOut(downloads, 1).getChildAt(0)
        assertEquals("Monday 7 December 2026", row.findViewById<TextView>(R.id.ps_item_title)!!.text.toString())
        row.performClick()
        // Tapping a downloaded edition opens it at its start.
        assertEquals("ed-2026-12-07" to -1, pageBrowserOpened(host))

        bookmarkPageTwo()
        val bookmarks = host.findViewById<PSTitledContentRecycler>(R.id.ps_library_bookmarksContainer)!!.mRecyclerView!!
        waitWithClock { bookmarks.adapter?.itemCount == 1 }
        val mark = laidOut(bookmarks, 1).getChildAt(0)
        assertEquals("Page 2", mark.findViewById<TextView>(R.id.ps_item_title)!!.text.toString())
        mark.performClick()
        // peek leaves the intent queued, so pageBrowserOpened can take it and bookmarked still
        // holds it.
        waitOnMain { shadowOf(host).peekNextStartedActivity() != null }
        val bookmarked = shadowOf(host).peekNextStartedActivity()
        assertEquals("ed-2026-12-07" to 2, pageBrowserOpened(host))
        // The same intent then builds the browser, so the bookmark is followed to its page.
        browsePages(bookmarked)

        // row is the downloads row found earlier; tapping its download button again deletes the
        // download.
        row.findViewById<View>(R.id.ps_downloadButton_image)!!.performClick()
        waitWithClock { downloads.adapter?.itemCount == 0 }
        // The database must agree with the emptied list.
        assertEquals(emptyList<String>(), downloaded())
    }

    /**
     * A downloaded template (published) edition's page, bookmarked as its reader's bar does it: the library titles it by
     * its number and opens it in the page browser, which shows the edition's page thumbnails at that page.
     */
    @Test
    fun aTemplateEditionsBookmarkInTheLibraryOpensItsPagesInThePageBrowser() {
        // Fetches the account's published editions and keeps the first of the flattened list.
        val manager = SdkManagerInstance.getInstance().publishedEditionsManager!!
        var edition: com.sollario.timessdk.data.model.PublishedEdition? = null
        manager.downloadPublishedEditions(null, app.getString(com.sollario.timessdk.R.string.accountGuid), app.getString(com.sollario.timessdk.R.string.applicationGuid),
            null, object : com.sollario.timessdk.util.PublishedEditionsListener {
                override fun deliverContent(model: com.sollario.timessdk.data.model.PublishedEditionsModel?) { edition = model!!.flattenedList.first() }
                // A failed fetch is ignored, so it shows up only as a wait timeout.
                override fun failed(exception: ContentException?) {}
            })
        waitOnMain { edition != null }
        var stored: PageCollection? = null
        manager.downloadPublishedEdition(edition!!, null) { stored = it }
        // Waits for both the callback and the manager reporting the edition as downloaded.
        waitOnMain { stored != null && manager.isEditionDownloaded(stored!!.editionGuid) != null }
        var done = false
        // pages[1] is the second page, the one the library titles Page 2; the stored edition is
        // passed along with it.
        ReaderManagerInstance.getInstance().bookmarkManager.addBookmark(stored!!.pages[1], stored, true, object : IContentManager.IContentListener<BaseReaderPage> {
            override fun deliverContent(content: BaseReaderPage?) { done = true }
        })
        waitOnMain { done }
        ReaderManagerInstance.getInstance().classManager.pageBrowserClass = PSPageBrowserActivity::class.java

        val library = LibraryFragment().apply { mNewsstandManager = NewsstandManager(app) }
        val host = show(library)
        library.loadPublicationGroups(HashMap())
        val bookmarks = host.findViewById<PSTitledContentRecycler>(R.id.ps_library_bookmarksContainer)!!.mRecyclerView!!
        waitWithClock { bookmarks.adapter?.itemCount == 1 }
        val mark = laidOut(bookmarks, 1).getChildAt(0)
        assertEquals("Page 2", mark.findViewById<TextView>(R.id.ps_item_title)!!.text.toString())
        mark.performClick()
        waitOnMain { shadowOf(host).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue to build the browser from it.
        val browser = Robolectric.buildActivity(PSPageBrowserActivity::class.java, shadowOf(host).nextStartedActivity).setup().also { built += it }.get()
        val pager = browser.findViewById<ViewPager>(R.id.ps_pageBrowser_pager)!!
        fun shown(pnum: Int) = (0 until pager.childCount).map { pager.getChildAt(it) as ImageView }
            .firstOrNull { "${it.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl)}".contains("${stored!!.editionGuid}-p$pnum.png") }
        // Three pages, with the bookmarked page 2 shown first at index 1.
        waitOnMain { pager.adapter?.count == 3 && shown(2)?.drawable is BitmapDrawable }
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun settingsSetDownloadsAndCleanUpThenClearTheCacheAndDeleteEverything() {
        downloadFromArchive()
        bookmarkPageTwo()
        // Stored without the downloaded flag, so it counts as cache only; the soft delete below is
        // expected to remove it and keep the download.
        val cached = ReaderEdition().apply { editionGuid = "ed-cached"; publicationId = publication.pubGuid }
        var stored = false
        ReaderManagerInstance.getInstance().contentManager.insertEdition(cached, object : IContentManager.IContentListener<PageCollection> {
            override fun deliverContent(content: PageCollection?) { stored = true }
        })
        waitOnMain { stored }

        val settings = SettingsFragment()
        val activity = show(settings)
        // The settings list must lay out all five rows before any of them is tapped.
        val rows = laidOut(activity.findViewById<RecyclerView>(R.id.ps_settings_recyclerView)!!, 5)
        val items = (rows.adapter as SettingsAdapter).items
        // Finds a row by its item's position in the adapter. This matches the child index only
        // while all rows are laid out.
        fun row(id: Int) = rows.getChildAt(items.indexOfFirst { it.mId == id })
        // Taps a button of the latest alert dialog, then idles the looper so its click handler
        // runs.
        fun answer(button: Int) {
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        row(R.id.ps_settings_allowDownloadOnCellular).findViewById<CompoundButton>(R.id.ps_setting_toggle)!!.performClick()
        // A new NewsstandManager reads the stored status, so the toggle must have persisted it.
        assertTrue(NewsstandManager(app).downloadsAllowedOnCellularStatus)
        // Auto-download is switched on; the download settings check at the end expects it still
        // on.
        row(R.id.ps_settings_autoDownload).findViewById<CompoundButton>(R.id.ps_setting_toggle)!!.performClick()

        // clean-up interval: the second choice after "never" is kept by the auto-cleaner and shown on the row
        val days = app.resources.getIntArray(R.array.forceClear_intValues)[2]
        row(R.id.ps_settings_downloadCleanup).performClick()
        // The radio buttons carry their index as their tag, so tag 2 matches index 2 of the values
        // array read above.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<android.widget.RadioButton>(2)!!.performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(days, ReaderManagerInstance.getInstance().autoCleaner.selectedInterval)
        // Laid out again so that the row shows its new text.
        laidOut(rows, 5)
        assertEquals("$days ${app.getString(R.string.ps_settings_days)}", row(R.id.ps_settings_downloadCleanup).findViewById<TextView>(R.id.ps_setting_customText)!!.text.toString())

        // clearing the cache drops the edition that was only looked at and keeps the download
        row(R.id.ps_settings_softDeleteCache).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        fun stored(): List<String> {
            var left: List<String>? = null
            // false lists every stored edition, not only downloaded ones.
            ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(false, object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) { left = content.orEmpty().map { it.editionGuid } }
                override fun failed(exception: ContentException?) { left = emptyList() }
            })
            waitOnMain { left != null }
            return left!!
        }
        // Only the downloaded edition remains after the cache is cleared.
        waitOnMain { stored() == listOf("ed-2026-12-07") }

        // delete all: the bookmarks and the downloaded editions go
        row(R.id.ps_settings_deleteAllCache).performClick()
        // Deleting everything needs the dialog's confirmation as well.
        answer(DialogInterface.BUTTON_POSITIVE)
        waitOnMain { stored().isEmpty() }
        var bookmarks: List<BaseReaderPage>? = null
        // Asks for the bookmarks again on each poll until the list comes back empty.
        waitOnMain {
            ReaderManagerInstance.getInstance().bookmarkManager.getAllBookmarks(object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                override fun deliverContent(content: List<BaseReaderPage>?) { bookmarks = content.orEmpty() }
                override fun failed(exception: ContentException?) {}
            })
            bookmarks?.isEmpty() == true
        }

        // A fresh fragment reads the stored settings: the cellular and auto-download rows are on,
        // and the clean-up row reads false.
        val downloadSettings = show(DownloadSettingsFragment())
        val downloadRows = (downloadSettings.findViewById<RecyclerView>(R.id.ps_settings_recyclerView)!!.adapter as SettingsAdapter).items
        assertEquals(listOf(R.id.ps_settings_allowDownloadOnCellular, R.id.ps_settings_autoDownload, R.id.ps_settings_downloadCleanup), downloadRows.map { it.mId })
        assertEquals(listOf(true, true, false), downloadRows.map { it.isToggled })
    }

    @Test
    fun searchActivityFindsThePagesOfTheDownloadedEditionAndOpensOne() {
        downloadFromArchive()
        // The search is limited to the downloaded edition by its id.
        val intent = Intent(app, PSSearchActivity::class.java).putExtra("arg_edition_id", "ed-2026-12-07")
        val activity = Robolectric.buildActivity(PSSearchActivity::class.java, intent).setup().also { built += it }.get()
        // The query field may appear after setup, so the wait polls until it exists.
        waitOnMain { activity.findViewById<EditText?>(R.id.ps_search_query) != null }
        val query = activity.findViewById<EditText>(R.id.ps_search_query)!!
        query.setText("the")
        // onEditorAction with the search action runs the query as the keyboard's search key would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = activity.findViewById<RecyclerView>(R.id.ps_search_results)!!
        waitOnMain { (results.adapter?.itemCount ?: 0) > 0 }
        // Pages one and two contain the query, listed in page order.
        assertEquals(listOf(1, 2), (results.adapter as SearchAdapter).items.map { it.pageNum })

        // Tapping the second result opens the page browser at that result's page.
        laidOut(results, 2).getChildAt(1).performClick()
        assertEquals("ed-2026-12-07" to 2, pageBrowserOpened(activity))
    }
}
