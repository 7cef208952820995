/*
 * Drives the Play tab, the web-view puzzle list and My content inside a Compose NavHost that also
 * carries the SDK's own nav graph, with the demo config fetched in setUp. setUp binds the playback
 * service, goes online, installs a fresh SDK manager and a reader SDK whose user has no access,
 * then loads the config. Each test seeds the DAOs or bookmarks it needs, calls show with a start
 * route, and waits through until on what is on screen, the nav route or stored rows. The helpers
 * share the compose rule, config, nav and screen, so changes to config made before show are what
 * the screens receive. tearDown closes the scenario, lets two seconds of wall time pass and
 * unbinds the playback service.
 */
package com.app.parentapp.screens

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.navigation.Screens as AppScreens
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.MyContentItem
import com.sollario.livesdk.appconfig.Mycontent
import com.sollario.livesdk.data.entity.AppConfigEntity
import com.sollario.livesdk.data.entity.DownloadEntity
import com.sollario.livesdk.data.model.PuzzleItem
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.navigation.SollaRioSDKNavGraph
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.mycontent.MyContentScreen
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.reader_sdk.component.security.PSSecurityManager
import com.sollario.readerui.util.DateUtils
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.SdkManager
import java.util.Base64
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The Play tab in the SDK's nav host: the config's media are its tabs and a podcast episode opens in the
 * podcast viewer, where one plays, downloads and is deleted; videos show the paywall only to those without
 * access, and the Games tab shows its web page. Puzzler puzzles of the picked day and web-view puzzles list, open
 * in their viewers and are bookmarked, and gated ones ask for an account. My content lists the bookmarked articles,
 * videos (each on its own page) and puzzles, downloaded podcasts and editions, and a removal of an article or
 * Puzzler puzzle can be undone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PlayTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    /**
     * A getter, so each use reads the SDK's current container instead of one captured when the
     * test object was built.
     */
    private val container get() = SollaRioSdk.sollaRioSdkContainer
    /**
     * Set in setUp. Some tests replace it with a changed copy before show, and the nav graph is
     * composed with whatever value it holds then.
     */
    private lateinit var config: AppConfig
    /**
     * Assigned during show's first composition, so route() and popBackStack work only after show.
     */
    private lateinit var nav: NavHostController
    /**
     * Stays null until show runs, so tearDown closes it only when it was set.
     */
    private var screen: ActivityScenario<ComponentActivity>? = null

    @Before
    fun setUp() {
        PlaybackServiceTesting.bind()
        LoginTesting.online()
        // The app's SDK manager over this test's reader, whose user has no access (an earlier test's manager, with
        // its signed-in user, would lift the puzzles' gate).
        SdkManagerInstance.init(SdkManager())
        // From here on every access check of the reader SDK answers false, until a test calls
        // reader again.
        reader(access = false)
        // The cast throws if the fetch ends in anything other than Resource.Success, which stops
        // the test in setup.
        config = (await { container.getAppConfigUseCase("demo", 1L).last() } as Resource.Success).data!!
    }

    @After
    fun tearDown() {
        // Closed, and the analytics SDK's background sends of this test's events let finish.
        screen?.close()
        // Measured in wall-clock time: pumpUntil keeps pumping until two real seconds have passed.
        val settled = System.currentTimeMillis() + 2_000
        ComposeTesting.pumpUntil { System.currentTimeMillis() > settled }
        PlaybackServiceTesting.unbind()
    }

    /**
     * Each call launches a new scenario and overwrites screen without closing the old one, so a
     * test that shows twice closes the first scenario itself.
     */
    private fun show(start: String) {
        screen = ComposeTesting.launch {
            nav = rememberNavController()
            // Declares the SDK's graph first, then the app's three routes. The start route must be
            // one of these destinations.
            NavHost(nav, startDestination = start) {
                SollaRioSDKNavGraph(nav, config)
                composable(AppScreens.PlayTab.route) { PlayScreen(nav) }
                composable(AppScreens.WebviewPuzzle.route) { WebviewPuzzleScreen(config, nav) }
                composable(AppScreens.MyContentTab.route) { MyContentScreen(nav, config) }
            }
        }
    }

    /** Starts a reader SDK, in place of any other, whose user has paid [access] or not. */
    private fun reader(access: Boolean) {
        // Clears the singleton's private sInstance by reflection, so the init below starts with no
        // instance in place.
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        var ready = false
        // The subclass changes only the security manager, whose hasAccess returns the same value
        // for every access type, edition and publication.
        ReaderManagerInstance.init(object : ReaderManager(ApplicationProvider.getApplicationContext()) {
            override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager = object : PSSecurityManager(readerManager) {
                override fun hasAccess(accessType: String?, isFeedEdition: Boolean?, editionGuid: String?, publicationGuid: String?) = access
            }
        }, "api-key") { ready = true }
        // init reports readiness through its callback, and the main thread is pumped until that
        // has happened.
        ComposeTesting.pumpUntil { ready }
    }

    /** The config as stored by the last fetch, changed by [change]. */
    private fun storeConfig(change: (AppConfigEntity) -> AppConfigEntity) {
        // first() throws when no config row is stored, so setUp's fetch must have run before this.
        val stored = await { container.appConfigDao.getAppConfig() }.first()
        // Only the stored row changes; the config field passed to the nav graph keeps its earlier
        // values.
        await { container.appConfigDao.upsertAppConfig(change(stored)) }
    }

    /** The action events sent while [block] runs. */
    private fun actionsDuring(block: () -> Unit): List<String> {
        val actions = mutableListOf<String>()
        // An Unconfined launch starts collecting on this thread before launch returns, so events
        // from the first line of block are caught. The finally block cancels the collector even if
        // block throws.
        val listening = CoroutineScope(Dispatchers.Unconfined).launch { ActionEventBus.actionEvents().collect { actions += it.event } }
        try { block() } finally { listening.cancel() }
        return actions
    }

    /**
     * Matches only nodes whose text equals the argument exactly. Unlike onNodeWithText, it gives
     * false instead of failing when there are zero or several matches.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Turns an IllegalStateException from pumpUntil into an AssertionError whose message is the
     * printed semantics tree of every root, so the failure shows what the screen held.
     */
    private fun until(done: () -> Boolean) = try { ComposeTesting.pumpUntil(done) } catch (e: IllegalStateException) {
        throw AssertionError(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }

    /**
     * Gives an empty string when nothing is on the back stack, so equality and startsWith checks
     * simply come out false.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route ?: ""

    /** The buttons in the row or card of [name]. */
    private fun actionsOf(name: String) = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText(name)))

    /** The bookmark button in the row of [name]. */
    private fun bookmarkOf(name: String) = actionsOf(name).onFirst()

    /** The day (yyyy/MM/dd) picked for the config's Puzzler list, as the list finds it when it opens. */
    private fun pickPuzzlerDay(day: String) {
        // Either !! throws if the config has no app or no Puzzler URL.
        val url = config.app!!.puzzlerurl!!
        // The day is stored in the reader SDK's preferences under the Puzzler URL and converted to
        // millis by DateUtils. It therefore has to be set before show opens the list.
        ReaderManagerInstance.getInstance().preferenceManager.setDatePickerValue(url, DatePickerSetting(url, DateUtils.convertDateToMillis(day)))
    }

    /** The web views in the screen's window. */
    private fun webViews(): List<WebView> {
        val found = mutableListOf<WebView>()
        // Recurses into every ViewGroup, so web views at any depth are collected in tree order.
        fun walk(view: View) {
            if (view is WebView) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // onActivity runs the walk on the main thread and returns when it finishes, so found is
        // complete when returned.
        screen!!.onActivity { walk(it.window.decorView) }
        return found
    }

    @Test
    fun puzzlerPuzzlesOfThePickedDayAreListedBookmarkedAndOpenInTheViewer() {
        // Picked before show, so the list's first load is for the 13th.
        pickPuzzlerDay("2026/12/13")
        show(AppScreens.PlayTab.route)
        until { shown("Puzzles") }
        compose.onNodeWithText("Puzzles").performClick()
        until { shown("13th December 2026") && shown("Quick Crossword 55") }
        // Only the picked day's puzzles appear. The cryptic crossword, which
        // gatedPuzzlerPuzzlesAskForAnAccount finds on the 12th, is absent.
        assertFalse(shown("Cryptic Crossword 101"))

        bookmarkOf("Quick Crossword 55").performClick()
        // The bookmark is written asynchronously, so the DAO is polled until it holds a row.
        ComposeTesting.pumpUntil { await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.isNotEmpty() }
        assertEquals(listOf("quick-55"), await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.map { it.puzzleid })

        // The viewer's page is the app's asset holding the puzzle's id and its zip as a data URL (read from about:blank).
        compose.onNodeWithText("Quick Crossword 55").performClick()
        // The destination's route string is the viewer pattern with its placeholders still in it,
        // not the filled-in values.
        until { route() == "${Screens.PuzzleViewer.route}/{puzzleId}/{puzzleUrl}" }
        // Waits for the title and for a web view that has been given data, because the page
        // arrives after the navigation.
        until { shown("Quick Crossword 55") && webViews().any { shadowOf(it).lastLoadDataWithBaseURL != null } }
        val page = shadowOf(webViews().single()).lastLoadDataWithBaseURL.data
        // The page's script fills it with the puzzle.
        assertTrue(webViews().single().settings.javaScriptEnabled)
        assertTrue(page.contains("data-puzzle-id=\"quick-55\"") && page.contains("\"data:application/zip;base64,"))
        // Takes the base64 text between the data-URL prefix and the next quote. Decoded, its first
        // zip entry is named after the puzzle id.
        val zip = page.substringAfter("\"data:application/zip;base64,").substringBefore("\"")
        assertEquals("quick-55.json", ZipInputStream(Base64.getDecoder().decode(zip).inputStream()).use { it.nextEntry?.name })
    }

    @Test
    fun webviewPuzzlesOfAPickedDateRangeAreListedOpenedAndBookmarked() {
        // The stand-in's web-view puzzles are those of this puzzle app (the config's own is the XML feed's).
        config = config.copy(app = config.app?.copy(puzzleappguid = "puzzles-riverside-web"))
        show(AppScreens.WebviewPuzzle.route)
        until { shown("Daily") }
        // Opens the range picker and switches it to typed input, so both dates can be entered as
        // digits in the start and end fields.
        compose.onNodeWithContentDescription("Calendar").performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Start date", substring = true)).performTextReplacement("12082026")
        compose.onNode(hasSetTextAction() and hasText("End date", substring = true)).performTextReplacement("12122026")
        compose.onNodeWithText("Okay").performClick()
        until { shown("Weekly Quiz") }
        // The chosen range holds exactly one Weekly Quiz row.
        assertEquals(1, compose.onAllNodesWithText("Weekly Quiz").fetchSemanticsNodes().size)

        bookmarkOf("Weekly Quiz").performClick()
        // Uses until rather than pumpUntil, so a timeout prints the screen.
        until { await { container.webviewPuzzleDao.getBookmarkedPuzzles() }.isNotEmpty() }

        compose.onNodeWithText("Weekly Quiz").performClick()
        until { route().startsWith(Screens.WebviewLoader.route) }
        // The loader gets the quiz's play URL as its url argument.
        assertEquals("https://puzzles-api.sdk-vendor.example/play/quiz-2026-12-11", nav.currentBackStackEntry!!.arguments!!.getString("url"))
    }

    @Test
    fun myContentListsTheBookmarkedArticlesAndARemovalCanBeUndone() {
        // Fetched first, then bookmarked by article id and type; each flow is awaited to its last
        // value.
        await { container.getArticlesForFeedUseCase("feed-news").last() }
        await { container.bookmarkArticleUsecase("news-1002feed-news", "ARTICLE").last() }
        show(AppScreens.MyContentTab.route)
        val headline = "Council approves new library opening hours"
        until { shown("Saved") && shown(headline) }

        // The card's actions end with its bookmark; the snackbar's cancel is the undo.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasText(headline))).onLast().performClick()
        // The snackbar appears once the bookmark button is tapped, and its Cancel undoes the
        // removal.
        until { shown("Removing bookmark…") }
        compose.onNodeWithText("Cancel").performClick()
        ComposeTesting.pumpUntil { !shown("Removing bookmark…") }
        // After the undo, the bookmark table holds the article again and nothing else.
        assertEquals(listOf("news-1002feed-news"), await { container.bookmarkDao.getAllBookmarks() }.map { it.articleId })
    }

    @Test
    fun myContentsBookmarkedPuzzlerPuzzleIsRemovedWithUndo() {
        // Stores the puzzle directly with its boolean argument set true, so My content lists it
        // without the Puzzler list being opened.
        await { container.puzzlerPuzzlesDao.upsertPuzzle(PuzzleItem("Quick Crossword 55", "quick-55", null, null, null, true, "2026-12-14")) }
        // My content is limited to one Saved group with a Puzzles page, so this puzzle is the only
        // row.
        config = config.copy(mycontent = listOf(Mycontent("Saved", listOf(MyContentItem("Puzzles", "puzzles")))))
        show(AppScreens.MyContentTab.route)
        until { shown("Quick Crossword 55") }

        // The snackbar's cancel is the undo: the puzzle is bookmarked again and listed. (The row's 120dp leave the
        // bookmark icon under the date no height, so it is clicked by its action.)
        bookmarkOf("Quick Crossword 55").performSemanticsAction(SemanticsActions.OnClick)
        // Acting on the bookmark shows the removal snackbar; the undo below must restore both the
        // row and the stored bookmark.
        until { shown("Removing puzzle…") }
        compose.onNodeWithText("Cancel").performClick()
        until { !shown("Removing puzzle…") && shown("Quick Crossword 55") }
        ComposeTesting.pumpUntil { await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.isNotEmpty() }
        // Only quick-55 is bookmarked again, as it was before the removal.
        assertEquals(listOf("quick-55"), await { container.puzzlerPuzzlesDao.getBookmarkedPuzzles() }.map { it.puzzleid })
    }

    @Test
    fun thePlayTabsPodcastListsItsEpisodesAndOneOpensInTheViewer() {
        show(AppScreens.PlayTab.route)
        until { shown("Podcasts") && shown("Puzzles") && shown("Games") }
        compose.onNodeWithText("Podcasts").performClick()
        // The feed's header, then a row for each episode, the newest first.
        until { shown("A short look back at the week in town (made-up content).") && shown("The bridge question") }
        // Reads podcast 1L's stored episodes as (id, title) pairs, used to check they survive a
        // reload unchanged.
        fun rows() = await { container.podcastRepository.getPodcastEpisodesByPodcast(1L) }.map { it.episodeId to it.title }
        val firstRows = rows()
        val next = firstRows.single { it.second == "The bridge question" }.first!!
        // A view model made straight from the factory; later its state is compared by identity to
        // see that a new state was emitted.
        val lists = container.podcastViewerViewModelFactory.create()
        val firstShowing = lists.podcastViewerState.value

        // Each viewer shows its own episode's download state: this one's file is stored, the next one's not.
        await { container.downloadsDao.insertDownload(DownloadEntity(uri = "file:///downloads/ep-3.mp3", fileName = "Ready for the storms", description = null,
            status = 8, downloadType = "audio_podcast", author = null, downloadUrl = "https://feeds.megaphone.fm/riverside-weekly/ep-3.mp3")) }
        // Opens the episode whose download row was inserted just above.
        compose.onNodeWithText("Ready for the storms").performClick()
        until { route().startsWith(Screens.PodcastViewer.route) }
        assertEquals("Riverside Weekly", nav.currentBackStackEntry!!.arguments!!.getString("podcastTitle"))
        // The viewer counts as shown once the list's other title has gone and the stored episode's
        // Delete Download button is present.
        until { !shown("The bridge question") && compose.onAllNodesWithContentDescription("Delete Download").fetchSemanticsNodes().isNotEmpty() }
        // Back: the list is shown and its feed stored again, its rows as they were; the id of the first showing opens one not stored.
        screen!!.onActivity { nav.popBackStack() }
        // A new state object with podcasts in it means the feed was loaded again after going back.
        until { shown("The bridge question") && lists.podcastViewerState.value.let { it !== firstShowing && it.podcasts.isNotEmpty() } }
        // Reloading the feed leaves every row, ids included, as it was.
        assertEquals(firstRows, rows())
        // Opens the next episode by its stored id through the SDK entry point rather than by a
        // tap.
        SollaRioSdk.podcastEpisodePressed(next, "Riverside Weekly", " ")
        until { route().startsWith(Screens.PodcastViewer.route) && !shown("Ready for the storms") && shown("The bridge question") &&
            compose.onAllNodesWithContentDescription("Download").fetchSemanticsNodes().isNotEmpty() }
        // No download row exists for this episode, so its viewer offers Download and never Delete
        // Download.
        assertTrue(compose.onAllNodesWithContentDescription("Delete Download").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aPodcastEpisodePlaysDownloadsAndIsDeleted() {
        show(AppScreens.PlayTab.route)
        until { shown("Podcasts") }
        compose.onNodeWithText("Podcasts").performClick()
        until { shown("Library late nights") }
        val enclosure = "https://feeds.megaphone.fm/riverside-weekly/ep-2.mp3"

        // The row's buttons: listen, then download.
        val before = SollaRioSdk.audioButtonPressedEvent.value
        actionsOf("Library late nights")[0].performClick()
        until { SollaRioSdk.audioButtonPressedEvent.value !== before }
        // The event carries the episode's enclosure URL.
        assertEquals(enclosure, (SollaRioSdk.audioButtonPressedEvent.value as AudioItem).audio)

        // Each download keeps its own row.
        actionsOf("Library late nights")[1].performClick()
        // After the first download, one Delete Download button is present.
        until { compose.onAllNodesWithContentDescription("Delete Download").fetchSemanticsNodes().isNotEmpty() }
        actionsOf("The bridge question")[1].performClick()
        until { compose.onAllNodesWithContentDescription("Delete Download").fetchSemanticsNodes().size == 2 }
        // Downloads are stored in the order tapped: episode 2, then episode 1, whose URL is
        // episode 2's with "ep-2" replaced.
        assertEquals(listOf(enclosure, enclosure.replace("ep-2", "ep-1")), await { container.downloadsDao.getAllDownloads() }.map { it.downloadUrl })

        // The same button on a downloaded row deletes it, leaving only the other episode's
        // download.
        actionsOf("Library late nights")[1].performClick()
        until { await { container.downloadsDao.getAllDownloads() }.size == 1 }
    }

    @Test
    fun gatedPuzzlerPuzzlesAskForAnAccount() {
        pickPuzzlerDay("2026/12/12")
        // Turns on the puzzles paywall in the stored config row only; the config field used by the
        // nav graph is untouched.
        storeConfig { it.copy(subscriptions = it.subscriptions?.copy(puzzlespaywall = true)) }
        show(AppScreens.PlayTab.route)
        until { shown("Puzzles") }
        compose.onNodeWithText("Puzzles").performClick()
        until { shown("Cryptic Crossword 101") }
        // The gate is read from the stored config once the day's puzzles are asked for.
        val settled = System.currentTimeMillis() + 500
        // Gives half a second of wall time for that read before the tap.
        ComposeTesting.pumpUntil { System.currentTimeMillis() > settled }

        val actions = actionsDuring {
            compose.onNodeWithText("Cryptic Crossword 101").performClick()
            compose.waitForIdle()
        }
        // A gated puzzle sends exactly one MYACCOUNT event and stays on the Play tab rather than
        // opening the viewer.
        assertEquals(listOf("MYACCOUNT"), actions)
        assertEquals(AppScreens.PlayTab.route, route())
    }

    @Test
    fun videosShowThePaywallOnlyToThoseWithoutAccess() {
        // Stores the videos paywall flag, which stays set for the second half of this test.
        storeConfig { it.copy(subscriptions = it.subscriptions?.copy(videospaywall = true)) }
        show(AppScreens.PlayTab.route)
        until { shown("Bridge repairs close river crossing for a week") && shown("Subscribe Now") }
        val actions = actionsDuring {
            compose.onAllNodesWithText("Subscribe Now").onFirst().performClick()
            compose.waitForIdle()
        }
        // Tapping Subscribe Now sends exactly one MYACCOUNT event.
        assertEquals(listOf("MYACCOUNT"), actions)
        // Closed before show runs again, because show launches a new scenario.
        screen?.close()

        // A new reader SDK whose user has access; with the same stored paywall flag, only access
        // differs from the first half.
        reader(access = true)
        show(AppScreens.PlayTab.route)
        until { shown("Bridge repairs close river crossing for a week") }
        assertFalse(shown("Subscribe Now"))
    }

    @Test
    fun theGamesTabShowsItsWebPage() {
        show(AppScreens.PlayTab.route)
        until { shown("Games") }
        compose.onNodeWithText("Games").performClick()
        // The page's web view joins the window once Compose is idle.
        compose.waitForIdle()
        // A web view given data rather than a URL has a null lastLoadedUrl and is dropped by
        // mapNotNull, so the assertion requires exactly one URL load.
        assertEquals(listOf("https://puzzles-api.sdk-vendor.example/play/games"), webViews().mapNotNull { shadowOf(it).lastLoadedUrl })
    }

    @Test
    fun myContentListsBookmarkedVideosPuzzlesAndPagesAndDownloadedPodcastsAndEditions() {
        await { container.getArticlesForFeedUseCase("feed-news").last() }
        // A video and an article are bookmarked from the fetched feed, each with its own type, so
        // that the Videos and Articles pages can be told apart.
        await { container.bookmarkArticleUsecase("news-1003feed-news", "VIDEO").last() }
        await { container.bookmarkArticleUsecase("news-1002feed-news", "ARTICLE").last() }
        await { container.puzzlerPuzzlesDao.upsertPuzzle(PuzzleItem("Quick Crossword 55", "quick-55", null, null, null, true, "2026-12-14")) }
        await {
            container.downloadsDao.insertDownload(DownloadEntity(uri = "file:///downloads/ep-1.mp3", fileName = "The bridge question",
                description = null, status = 8, downloadType = "audio_podcast", author = "Riverside Gazette",
                downloadUrl = "https://feeds.megaphone.fm/riverside-weekly/ep-1.mp3"))
        }
        // One flag serves both reader SDK calls. It is set by either callback, success or failure,
        // and reset between them, so each wait only ensures the call has answered.
        var stored = false
        // The edition is inserted already marked as downloaded, which is what the Editions page
        // lists.
        ReaderManagerInstance.getInstance().contentManager.insertEdition(ReaderEdition().apply {
            editionGuid = "rep-1"; name = "Riverside Gazette, 14 December"; isDownloaded = true
        }, object : IContentManager.IContentListener<PageCollection> {
            override fun deliverContent(content: PageCollection?) { stored = true }
            override fun failed(ex: ContentException?) { stored = true }
        })
        ComposeTesting.pumpUntil { stored }
        stored = false
        // A template page of that edition carrying one article; the Pages list shows its headline.
        val page = TemplatePage().apply {
            id = "p1"; editionGuid = "rep-1"; pageNum = 1
            fullArticles = listOf(TemplateArticle().apply { articleGuid = "a1"; headline = "Bridge works begin on Monday" })
        }
        ReaderManagerInstance.getInstance().bookmarkManager.addBookmark(page, null, false, object : IContentManager.IContentListener<BaseReaderPage> {
            override fun deliverContent(content: BaseReaderPage?) { stored = true }
            override fun failed(ex: ContentException?) { stored = true }
        })
        ComposeTesting.pumpUntil { stored }
        // Two My content groups, each page tied to a content kind by its second string; the taps
        // below visit them in order.
        config = config.copy(mycontent = listOf(
            Mycontent("Saved", listOf(MyContentItem("Articles", "liveBookmarks"), MyContentItem("Videos", "videos"), MyContentItem("Puzzles", "puzzles"),
                MyContentItem("Pages", "editionBookmarks"))),
            Mycontent("Downloads", listOf(MyContentItem("Podcasts", "podcasts"), MyContentItem("Editions", "editionDownloads")))
        ))
        show(AppScreens.MyContentTab.route)
        until { shown("Council approves new library opening hours") }
        // Each page lists its own kind: the videos' page not the saved articles.
        compose.onNodeWithText("Videos").performClick()
        // The Videos page shows the bookmarked video and hides the saved article.
        until { shown("Flood defences tested ahead of winter storms") && !shown("Council approves new library opening hours") }
        compose.onNodeWithText("Puzzles").performClick()
        until { shown("Quick Crossword 55") }
        compose.onNodeWithText("Pages").performClick()
        until { shown("Bridge works begin on Monday") }
        // Switching to the Downloads group shows its first page, the podcasts.
        compose.onNodeWithText("Downloads").performClick()
        until { shown("The bridge question") }
        compose.onNodeWithText("Editions").performClick()
        until { shown("Riverside Gazette, 14 December") }

        // A downloaded episode's buttons: play, then delete.
        compose.onNodeWithText("Podcasts").performClick()
        until { shown("The bridge question") }
        // The last of the row's buttons deletes, so the wait is for the downloads table to become
        // empty.
        actionsOf("The bridge question").onLast().performClick()
        until { await { container.downloadsDao.getAllDownloads() }.isEmpty() }
    }
}
