/*
 * Drives the SDK's navigation graph end to end under Robolectric. Each test builds its config with
 * config(), launches the graph with start(), then taps, swipes or navigates with go(). It then
 * polls with pumpUntil until the expected text, route, bookmark rows, web view content or bus
 * events appear. The SDK container is read from SollaRioSdk and outlives each test. For that
 * reason the reader SDK singleton, the playback service binding and the followed topics are reset
 * in the @Before and @After methods. Some tests render one composable directly (DragDropList,
 * HelperScreens) instead of the graph. The nav-based helpers need start() first, because nav and
 * screen are lateinit.
 */
package com.sollario.livesdk.navigation

import android.app.Application
import android.content.Intent
import android.util.Base64
import com.google.gson.Gson
import android.view.View
import android.view.ViewGroup
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.printToString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.logins.LoginTesting
import com.comscore.Analytics
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.TrackingEvent
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.app.parentapp.logins.LoginTesting.Answer
import com.sollario.livesdk.SollaRioSdk
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.TabItems
import com.sollario.livesdk.appconfig.TabItemsData
import com.sollario.livesdk.appconfig.TabsItem
import com.sollario.livesdk.appconfig.TabsItemObj
import com.sollario.livesdk.appconfig.DataCaptureForm
import com.sollario.livesdk.appconfig.DataCaptureFormItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.util.LiveSDKPreferences
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.storeTopics
import com.sollario.livesdk.data.FollowingSectionData
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.ui.shared.HelperScreens
import unnamed.DragDropList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The SDK's reading screens through its nav graph, as the app hosts it, on
 * the container the Application creates and the demo config from the content server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SDKNavGraphTest {
    /**
     * An empty rule launches no activity. Activities come from ComposeTesting.launch, and this
     * rule only queries and drives whatever semantics tree is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    /**
     * Both getters read anew on every access, so each call sees what ApplicationProvider and
     * SollaRioSdk hold at that moment.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val container get() = SollaRioSdk.sollaRioSdkContainer
    /**
     * Set by start() on first composition, inside the launched content. It is read by route(),
     * go() and the back-stack checks.
     */
    private lateinit var nav: NavHostController
    /**
     * tearDown checks isInitialized, so a test that fails before launching does not throw a second
     * error while closing.
     */
    private lateinit var screen: ActivityScenario<ComponentActivity>

    /** The demo config fetched and stored as the app's start does; [change] alters it before it is stored. */
    private fun config(change: (AppConfig) -> AppConfig = { it }): AppConfig {
        // Takes the last emission of the use case's flow. A final Resource other than Success
        // makes the cast throw, which fails the test during setup.
        val fetched = (ContentServerTesting.await { container.getAppConfigUseCase("demo", 1L).last() } as Resource.Success<AppConfig>).data!!
        val config = change(fetched)
        // Identity check: the default change returns the fetched object, so nothing is written.
        // Any copy that change returns is upserted, so screens that read the DAO see it. For
        // example, the extra "Match reports" sub-section is stored this way.
        if (config !== fetched) awaitWithMainLooper { container.appConfigDao.upsertAppConfig(AppConfigEntityMapper().mapModelToEntity(config)) }
        return config
    }

    /** The SDK's nav graph opened on the Live tab, its first feed shown. */
    private fun start(config: AppConfig = config()) {
        // Bound before the activity launches and unbound in tearDown, after the screen closes.
        PlaybackServiceTesting.bind()
        screen = ComposeTesting.launch {
            nav = rememberNavController()
            NavHost(nav, startDestination = "SDKROUTE") {
                SollaRioSDKNavGraph(nav, config)
            }
        }
        // Polls until the first feed's card for this headline is in the semantics tree, so each
        // test starts with the Live tab loaded.
        pumpUntil { shown("Council approves new library opening hours") }
    }

    /** Each test starts signed out, without the reader SDK (an earlier test class may have left it set up and signed in). */
    @Before
    fun withoutTheReaderSdk() {
        // Resets both SDK singletons so the test runs signed out. sInstance is a private static
        // field, so it is cleared by reflection.
        SdkManagerInstance.init(null)
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // The screen is closed before the playback service is unbound, in the reverse order of
        // start().
        if (::screen.isInitialized) screen.close()
        PlaybackServiceTesting.unbind()
        // The followed topics are kept in a DataStore that lives as long as the process: the next test starts without.
        storeTopics("")
    }

    /**
     * ComposeTesting.pumpUntil throws IllegalStateException when it gives up. This wrapper first
     * prints the whole semantics tree, to a depth of 100, so the log shows what was on screen,
     * then rethrows.
     */
    private fun pumpUntil(done: () -> Boolean) = try { ComposeTesting.pumpUntil(done) } catch (e: IllegalStateException) {
        println(compose.onRoot().printToString(maxDepth = 100)); throw e
    }

    /**
     * Uses fetchSemanticsNodes rather than an assertion, so it returns false instead of throwing.
     * That makes it usable as a pumpUntil condition. It matches by substring.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Null until the controller has a back-stack entry.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route

    /**
     * Navigates on the activity's thread through onActivity.
     */
    private fun go(route: String) = screen.onActivity { nav.navigate(route) }

    /**
     * Reads every bookmark row through the DAO and keeps only the article ids, which the
     * assertions compare as lists.
     */
    private fun bookmarks() = awaitWithMainLooper { container.bookmarkDao.getAllBookmarks() }.map { it.articleId }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only activities started
     * since the last call. The text is read from the wrapped intent in EXTRA_INTENT. Null when
     * nothing was started.
     */
    private fun sharedText(): String? =
        shadowOf(app).nextStartedActivity?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT)

    /** Pulled down, the Live tab's feed is fetched again: the screen's view model (the factory's one) refreshes and is done. */
    private fun pullToRefresh() {
        val refreshing = mutableListOf<Boolean>()
        // Collection starts before the swipe, on an unconfined dispatcher, so every isRefreshing
        // value is recorded, including the true value emitted during the swipe.
        val watching = CoroutineScope(Dispatchers.Unconfined).launch { container.liveScreenViewModelFactory.create().isRefreshing.collect { refreshing.add(it) } }
        compose.onNodeWithText("Bridge repairs close river crossing for a week").performTouchInput { swipeDown() }
        // Needs a true somewhere and a false at the end. Checking only for false would pass before
        // the refresh had started.
        pumpUntil { true in refreshing && !refreshing.last() }
        // Stops the collector so it does not outlive this refresh.
        watching.cancel()
    }

    @Test
    fun theLiveTabSwitchesSectionsByTapAndSwipeRefreshesAndACardOpensItsArticle() {
        start()
        // The section tab exists only after the config's sections are drawn, so the click waits
        // for it.
        pumpUntil { compose.onAllNodesWithText("Sport").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Sport").performClick()
        pumpUntil { shown("Rowing club wins regional title on the river") }
        // Swiping right from Sport goes back to the previous section, whose feed shows the Council
        // headline again.
        compose.onNodeWithText("Rowing club wins regional title on the river").performTouchInput { swipeRight() }
        pumpUntil { shown("Council approves new library opening hours") }

        pullToRefresh()

        compose.onNodeWithText("Council approves new library opening hours").performClick()
        pumpUntil { route()?.startsWith(Screens.ArticleScreen.route) == true }
        val args = nav.currentBackStackEntry!!.arguments!!
        // The tapped card is the second in feed-news, after the Bridge repairs card. Its index
        // argument is therefore the string "1".
        assertEquals(listOf("feed-news", "1"), listOf("feedguid", "index").map { args.getString(it) })
    }

    // A tall screen, so the chips and the first feed's first cards are laid out.
    @Config(qualifiers = "w400dp-h2000dp")
    @Test
    fun aSectionsSubSectionChipsShowTheirFeeds() {
        // Adds a sub-section to the first section: a copy of its first entry, renamed "Match
        // reports" and pointed at feed-sport with the list template. The other sections stay as
        // they were.
        start(config { config ->
            val news = config.sections!![0]!!
            config.copy(sections = listOf(news.copy(data = news.data!! + news.data!![0].copy(name = "Match reports", feedguid = "feed-sport", template = "list"))) + config.sections!!.drop(1))
        })
        pumpUntil { shown("Match reports") }
        compose.onNodeWithText("Match reports").performClick()
        pumpUntil { shown("United held to a draw in the rain") }
        // "Latest" is the first section's original sub-section, so tapping it brings back the
        // feed-news cards.
        compose.onNodeWithText("Latest").performClick()
        pumpUntil { shown("Council approves new library opening hours") }
    }

    @Test
    fun aCardIsBookmarkedWithUndoAndShared() {
        start()
        // The first card shows share and bookmark icons.
        val icons = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))
        // Clickable nodes with an empty content description are listed in tree order. On the first
        // card, [1] is bookmark and [0] is share.
        compose.onAllNodes(icons)[1].performClick()
        // The row is stored before the Undo snackbar appears, and Undo deletes it again.
        pumpUntil { bookmarks().isNotEmpty() }
        assertEquals(listOf("news-1001feed-news"), bookmarks())
        pumpUntil { shown("Undo") }
        compose.onNodeWithText("Undo").performClick()
        pumpUntil { bookmarks().isEmpty() }

        compose.onAllNodes(icons)[0].performClick()
        // sharedText reads the chooser this click started. The text carries the first card's
        // headline.
        assertTrue(sharedText()!!.contains("Bridge repairs close river crossing for a week"))
    }

    @Test
    fun aSignedInReaderListensToACard() {
        val security = LoginTesting.startAppSdk()
        try {
            // Blocks until the login answer arrives, so start() launches the graph already signed
            // in.
            Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
            start()
            // The first card shows listen, share and bookmark icons; it has no audio file, so it is read by text-to-speech.
            val icons = hasClickAction() and SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))
            // Signed in, the first card's icons begin with listen, so [0] is listen here rather
            // than share.
            compose.onAllNodes(icons)[0].performClick()
            // Passes only once the pressed-audio event holds a TTSData for this card.
            pumpUntil { (SollaRioSdk.audioButtonPressedEvent.value as? TTSData)?.title == "Bridge repairs close river crossing for a week" }
        } finally {
            // Runs even if the test fails, so later tests again start signed out and without the
            // reader SDK.
            withoutTheReaderSdk()
        }
    }

    private fun openSecondArticle() {
        compose.onNodeWithText("Council approves new library opening hours").performClick()
        // Waits for the article route and at least four clickable nodes. The action bar indices
        // used later, up to [3], then exist.
        pumpUntil { route()?.startsWith(Screens.ArticleScreen.route) == true && compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size >= 4 }
    }

    private fun <T : View> viewsOf(activity: ComponentActivity, type: Class<T>): List<T> {
        // Depth-first walk from the given view. A matching view is returned without looking inside
        // it. A non-matching ViewGroup is searched child by child, in child order.
        fun find(v: View): List<T> = if (type.isInstance(v)) listOf(type.cast(v)!!) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it)) } else emptyList()
        return find(activity.window.decorView)
    }

    private fun webViews(activity: ComponentActivity) = viewsOf(activity, WebView::class.java)

    /** The HTML the article viewer's web views were given. */
    private fun pages(): List<String> { compose.waitForIdle(); var html = emptyList<String>(); screen.onActivity { html = webViews(it).mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data } }; return html }

    // A tall screen, so the advert after the second card is laid out.
    @Config(qualifiers = "w400dp-h2000dp")
    @Test
    fun anAdvertCardShowsItsBannerAlsoAfterARefreshAndOnAFeedPage() {
        LoginTesting.online()
        start()
        // Same pattern as pages(): settle the UI, then read the view tree on the activity's
        // thread.
        fun ads(): List<AdView> { compose.waitForIdle(); var ads = emptyList<AdView>(); screen.onActivity { ads = viewsOf(it, AdView::class.java) }; return ads }
        pumpUntil { ads().isNotEmpty() }
        // Exactly one banner, with this ad unit id and the standard banner size.
        assertEquals(listOf("/1234/riverside_news" to AdSize.BANNER), ads().map { it.adUnitId to it.adSize })
        pullToRefresh()
        val live = ads()
        // The refresh leaves a single AdView on the Live tab, not one more per refresh.
        assertEquals(1, live.size)
        // A feed page of the same feed shows a banner of its own.
        go(Screens.FeedScreen.route + "/feed-news /Latest")
        // AdView does not override equals, so !in compares instances. The condition holds once the
        // feed page has created a banner view of its own.
        pumpUntil { ads().any { it !in live } }
    }

    // A tall screen, so the card after the advert is laid out.
    @Config(qualifiers = "w400dp-h2000dp")
    @Test
    fun aCardAfterAnAdvertOpensItsArticleAndTheViewerPagesPastTheAdvert() {
        start()
        compose.onNodeWithText("Flood defences tested ahead of winter storms").performClick()
        // Polls the loaded HTML until it holds the tapped article's body, which shows the card
        // opened its own article and not the advert's position.
        pumpUntil { pages().any { "Temporary barriers were put up along the quay" in it } }
        // Paged back: the article before the advert.
        compose.onRoot().performTouchInput { swipeRight() }
        pumpUntil { pages().any { "The central library will open until eight" in it } }
    }

    @Test
    fun anArticleViewIsTrackedWithItsSection() {
        LoginTesting.startAppSdk()
        try {
            // The event's params hold %HEADLINE% and %SECTION%. The test expects these to be
            // filled with the article's title and section when the view is tracked.
            val view = TrackingEvent("com.sollario.articleView", "Article View", hashMapOf("title" to "%HEADLINE%", "section" to "%SECTION%"))
            val tracking = TrackingSystemConfigs().apply { add(TrackingSystemConfig(type = "comscoreAnalytics", events = listOf(view))) }
            SdkManagerInstance.getInstance().setConfigModel(ConfigModel(com.sollario.configlib.model.App(null, tracking = tracking, keys = hashMapOf())))
            // Counts the events already recorded, so earlier tests' events are ignored by the drop
            // below.
            val sent = Analytics.viewEvents.size
            start()
            openSecondArticle()
            fun viewed() = Analytics.viewEvents.drop(sent).filter { it?.get("title") == "Council approves new library opening hours" }
            pumpUntil { viewed().isNotEmpty() }
            // The section reported is the sub-section's name, "Latest", not the section's.
            assertEquals("Latest", viewed().last()!!["section"])
        } finally {
            withoutTheReaderSdk()
        }
    }

    @Test
    fun theArticleViewerPagesAndBookmarksWithUndoAndShares() {
        start()
        openSecondArticle()
        // Paged on to the third article: the action bar (back, font size, share, bookmark) acts on it.
        compose.onRoot().performTouchInput { swipeLeft() }
        // In the action bar order given above, [3] is bookmark. It acts on the third article,
        // where the viewer now is.
        compose.onAllNodes(hasClickAction())[3].performClick()
        pumpUntil { shown("Bookmarking article…") }
        pumpUntil { bookmarks().isNotEmpty() }
        assertEquals(listOf("news-1003feed-news"), bookmarks())
        // Cancel in the progress message deletes the row just written.
        compose.onNodeWithText("Cancel").performClick()
        pumpUntil { bookmarks().isEmpty() }

        compose.onAllNodes(hasClickAction())[2].performClick()
        // [2] is share. The text is the third article's headline, so share also follows the
        // paged-to article.
        assertTrue(sharedText()!!.contains("Flood defences tested ahead of winter storms"))
    }

    // A tall screen, so the widgets under an article are laid out.
    @Config(qualifiers = "w400dp-h2000dp")
    @Test
    fun theViewersSectionWidgetsTurnToAnArticleAndOpenAMostReadOne() {
        start()
        openSecondArticle()
        pumpUntil { shown("IN THIS SECTION") && shown("MOST READ") }
        // The demo's IN THIS SECTION lists four of the feed's articles, MOST READ three, each in that order.
        fun headline(text: String, widget: Int) = compose.onAllNodes(hasText(text, substring = true) and hasClickAction())[widget]
        headline("Flood defences tested ahead of winter storms", 0).performClick()
        // IN THIS SECTION turns the open viewer to that article, without a new destination.
        pumpUntil { pages().any { "Temporary barriers were put up along the quay" in it } }

        headline("Bridge repairs close river crossing for a week", 1).performClick()
        // MOST READ pushes a second article destination, so two article routes are on the back
        // stack.
        pumpUntil { nav.currentBackStack.value.count { it.destination.route?.startsWith(Screens.ArticleScreen.route) == true } == 2 }
        assertEquals("feed-news", nav.currentBackStackEntry!!.arguments!!.getString("feedguid"))
        pumpUntil { pages().any { "The old stone bridge over the river" in it } }
    }

    private fun captions(activity: ComponentActivity): List<String> {
        // Collects the text of every TextView, which is where the gallery's captions show.
        fun find(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it)) } else emptyList()
        return find(activity.window.decorView)
    }

    /**
     * A minimal request for calling the web view client directly: a GET in the main frame, with a
     * gesture and no headers.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theArticleViewerChangesFontSizeFollowsItsLinksAndOpensTheGalleryThatSwipesZoomsAndShowsCaptions() {
        start()
        openSecondArticle()
        var web: WebView? = null
        // The viewer's WebView appears only after composition, so it is polled for.
        pumpUntil { screen.onActivity { web = webViews(it).firstOrNull() }; web != null }
        // The font button shows the slider; its largest step scales the page's text by two, and is kept.
        compose.onAllNodes(hasClickAction())[1].performClick()
        // The slider is the node that accepts SetProgress.
        val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        pumpUntil { compose.onAllNodes(slider).fetchSemanticsNodes().isNotEmpty() }
        // Sets the slider to 15, its largest step.
        compose.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(15f) }
        // Step 15 is passed to the page as a font multiplier of 2.0, seen as the web view's last
        // loaded URL.
        pumpUntil { compose.waitForIdle(); shadowOf(web).lastLoadedUrl == "javascript:multiplyFontSize(2.0)" }
        // The chosen step is stored as 15, not as the multiplier.
        assertEquals(15L, LiveSDKPreferences.getLong("ARTICLE_TEXT_SIZE", 0L))

        // The page's links, through the client the viewer gives its web view: a web link opens in the app's web
        // view, app://subscribe and app://login go to the account screens, app://gallery opens the gallery.
        val client = shadowOf(web).webViewClient
        val actions = mutableListOf<ActionEvent>()
        // Subscribed before the calls below, on an unconfined dispatcher, so the three events are
        // captured as they are posted.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { ActionEventBus.actionEvents().collect { actions.add(it) } }
        // Each call returns true, so the client handles each link itself instead of letting the
        // web view load it.
        for (url in listOf("https://weather.sdk-vendor.example/today", "app://subscribe", "app://login")) assertTrue(client.shouldOverrideUrlLoading(web, request(url)))
        pumpUntil { actions.size == 3 }
        collecting.cancel()
        // The events are posted in call order: web page, subscribe, then account.
        assertEquals(listOf("WEBPAGE", "SUBSCRIBE", "MYACCOUNT"), actions.map { it.event })
        assertEquals("https://weather.sdk-vendor.example/today", actions[0].params["URI"])
        // Handled too. Its effect, the gallery route, is checked below.
        assertTrue(client.shouldOverrideUrlLoading(web, request("app://gallery")))

        // The article's two images: swiped on, the caption follows; zoomed in (double tap) the image pans instead
        // of swiping; zoomed out it swipes again.
        fun caption(): List<String> { compose.waitForIdle(); var shown = emptyList<String>(); screen.onActivity { shown = captions(it) }; return shown }
        val first = "Council approves new library opening hours"
        val second = "The reading room will stay open until eight"
        pumpUntil { route()?.startsWith(Screens.GalleryScreen.route) == true && first in caption() }
        // Gallery images are the nodes with an empty content description.
        val image = SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf(""))
        compose.onAllNodes(image).onFirst().performTouchInput { swipeLeft() }
        pumpUntil { second in caption() }
        // A double tap zooms in, so the following swipe pans the image instead of paging.
        compose.onAllNodes(image).onFirst().performTouchInput { doubleClick() }
        compose.onAllNodes(image).onFirst().performTouchInput { swipeRight() }
        compose.waitForIdle()
        // Checked once after idle rather than polled, because the test expects the caption not to
        // change.
        assertTrue(second in caption() && first !in caption())
        // A second double tap zooms back out, so the next swipe pages back to the first image.
        compose.onAllNodes(image).onFirst().performTouchInput { doubleClick() }
        compose.onAllNodes(image).onFirst().performTouchInput { swipeRight() }
        pumpUntil { first in caption() }
    }

    @Test
    fun theTopicSelectorFollowsUnfollowsAndSearchesAndTheLiveTabFollows() {
        start()
        // The search finds a topic by its sub-section's name and by its section's (News is pinned: not listed, but found).
        go(Screens.TopicSelectorScreen.route)
        pumpUntil { shown("Sport - Sport") }
        compose.onNodeWithContentDescription("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("spo")
        // The topic is then listed twice: once in the selector and once in the search dialog's
        // results.
        pumpUntil { compose.onAllNodesWithText("Sport - Sport").fetchSemanticsNodes().size == 2 }
        // A row tapped in the dialog shows its new state (and is followed again).
        compose.onNode(hasText("Unfollow") and hasAnyAncestor(isDialog())).performClick()
        pumpUntil { compose.onAllNodes(hasText("Follow") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Follow") and hasAnyAncestor(isDialog())).performClick()
        pumpUntil { compose.onAllNodes(hasText("Unfollow") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("new")
        // Typing "new" finds Latest through its section name, News, even though News is not
        // listed.
        pumpUntil { shown("Latest - News") }
        compose.onNode(hasContentDescription("Back") and hasAnyAncestor(isDialog())).performClick()
        // Closing the dialog leaves the selector open, and popping it returns to the Live tab.
        screen.onActivity { nav.popBackStack() }
        pumpUntil { route() == Screens.LiveTab.route && shown("Council approves new library opening hours") }

        // On a later visit each topic is listed once; unfollowed, Sport leaves the Live tab, which shows its stories.
        go(Screens.TopicSelectorScreen.route)
        pumpUntil { shown("Sport - Sport") }
        // On this visit the only Unfollow shown belongs to the Sport row.
        compose.onNodeWithText("Unfollow").performClick()
        screen.onActivity { nav.popBackStack() }
        // With Sport unfollowed, its chip is gone from the Live tab while the News feed still
        // loads.
        pumpUntil { route() == Screens.LiveTab.route && compose.onAllNodesWithText("Sport").fetchSemanticsNodes().isEmpty() && shown("Council approves new library opening hours") }

        go(Screens.TopicSelectorScreen.route)
        pumpUntil { shown("Following") }
        compose.onNodeWithText("Following").performClick()
        pumpUntil { shown("Unfollow all") }
        compose.onNodeWithText("Unfollow all").performClick()
        pumpUntil { shown("You're not following any topics…") }
        // Uses the node's click action directly instead of a touch.
        compose.onNodeWithText("Follow topics").performSemanticsAction(SemanticsActions.OnClick)
        pumpUntil { shown("Follow all") }
        compose.onNodeWithText("Follow all").performClick()
        screen.onActivity { nav.popBackStack() }
        // Follow all brings Sport back as a Live tab section.
        pumpUntil { route() == Screens.LiveTab.route && compose.onAllNodesWithText("Sport").fetchSemanticsNodes().isNotEmpty() && shown("Council approves new library opening hours") }
    }

    @Test
    fun aTopicUnfollowedOnItsRowMovesFromFollowingToNotFollowing() {
        start()
        go(Screens.TopicSelectorScreen.route)
        pumpUntil { shown("Following") }
        compose.onNodeWithText("Following").performClick()
        pumpUntil { shown("Sport - Sport") }
        compose.onNodeWithText("Unfollow").performClick()
        // In the Following filter, the unfollowed row leaves the list.
        pumpUntil { !shown("Sport - Sport") }
        compose.onNodeWithText("Not Following").performClick()
        pumpUntil { shown("Sport - Sport") && compose.onAllNodesWithText("Follow").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aStoredTopicChoiceShowsOnTheTopicRowsAlreadyDrawn() {
        // Called only to fetch and store the demo config through the use case. The returned value
        // is not used.
        config()
        // Stores one followed topic, News/Latest, before the view model is created.
        storeTopics(Gson().toJson(listOf(FollowingSectionData("News", "Latest"))))
        val topics = container.topicSelectorViewModelFactory.create()
        // Draws the list alone, outside the graph, bound to the view model's sectionsList and with
        // a no-op callback.
        screen = ComposeTesting.launch { DragDropList(app, topics, items = topics.sectionsList) { _, _ -> } }
        // Loading the sections from the config draws rows. The stored News/Latest row shows
        // Unfollow.
        awaitWithMainLooper { topics.getSectionsFromConfig() }
        pumpUntil { shown("Unfollow") }
        // Sport is not among the stored topics.
        awaitWithMainLooper { topics.loadFollowedSections(app) }
        // Loading the followed sections after the rows are drawn updates them in place: Sport now
        // shows Follow.
        pumpUntil { compose.onAllNodesWithText("Follow").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun helperScreensPageThroughAndClose() {
        // Appends a copy of the first helper screen with a new title and a null buttontext. The
        // test expects the first screen to offer Next and this last one Continue.
        val config = config { it.copy(app = it.app!!.copy(helperscreens = it.app!!.helperscreens!! + it.app!!.helperscreens!!.first()!!.copy(title = "Save articles for later", buttontext = null))) }
        var closed = false
        // The first callback is the one that sets closed. The other two are no-ops.
        screen = ComposeTesting.launch { HelperScreens(config, { closed = true }, {}, {}) }
        pumpUntil { shown("Welcome to the Riverside Gazette") }
        compose.onNodeWithText("Next").performClick()
        pumpUntil { shown("Save articles for later") && shown("Continue") }
        compose.onNodeWithText("Continue").performClick()
        assertTrue(closed)
    }

    @Test
    fun theDataCaptureFormMarksAWrongFieldSubmitsAndSkipsWithConfirmation() {
        val form = DataCaptureForm("Your details", "Tell us who you are", listOf(
            DataCaptureFormItem("Email", true, "^[^@]+@[^@]+$", null, "Enter an e-mail address", "email")))
        // The form is read from the config's subscriptions, so the changed config is stored before
        // start().
        start(config { it.copy(subscriptions = it.subscriptions!!.copy(datacaptureform = form)) })
        val actions = mutableListOf<String?>()
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { ActionEventBus.actionEvents().collect { actions.add(it.event) } }
        go(Screens.DataCaptureScreen.route)
        pumpUntil { shown("Tell us who you are") }
        compose.onNode(hasSetTextAction()).performTextInput("not an address")
        // The error icon appears as soon as the invalid text is entered, before any submit.
        compose.onNodeWithContentDescription("Error").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("@example.org")
        compose.onNodeWithText("Submit").performClick()
        // The registration service of the portal is not among the stand-in's endpoints: the form says so.
        pumpUntil { shown("Confirm") }
        compose.onNodeWithText("Confirm").performClick()

        compose.onNodeWithText("Skip").performClick()
        pumpUntil { shown("Accept") }
        // Only after accepting the skip is DATACAPTURE posted on the action bus.
        compose.onNodeWithText("Accept").performClick()
        pumpUntil { "DATACAPTURE" in actions }
        collecting.cancel()
    }

    @Test
    fun aFeedPageShowsItsFeedAndOpensAnArticle() {
        start()
        go(Screens.FeedScreen.route + "/feed-sport /Sport")
        pumpUntil { shown("United held to a draw in the rain") }
        compose.onNodeWithText("United held to a draw in the rain").performClick()
        pumpUntil { route()?.startsWith(Screens.ArticleScreen.route) == true }
        // The article route carries the feed page's own feed guid.
        assertEquals("feed-sport", nav.currentBackStackEntry!!.arguments!!.getString("feedguid"))
    }

    @Test
    fun theCustomSubTabsScreenShowsItsFeedAndWebPages() {
        // One feed sub-tab and one web view sub-tab, in that order.
        val tabItems = listOf(TabItems("feed", "Sport", TabItemsData(feedguid = "feed-sport", sectionname = "Sport")), TabItems("webview", "Weather", TabItemsData(url = "https://weather.sdk-vendor.example/today")))
        // Adds a tab of type "subtabs" whose object carries these sub-tabs.
        val config = config { it.copy(tabs = it.tabs!! + TabsItem("more", "More", "More", "subtabs", `object` = TabsItemObj(tabItems = tabItems))) }
        start(config)
        // As the bottom bar opens it: the sub-tabs as Base64 of their JSON.
        val encoded = Base64.encodeToString(Gson().toJson(tabItems).toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        // The route holds the title, the encoded sub-tabs, a blank segment and 0 as the starting
        // sub-tab index.
        go(Screens.CustomTabScreen.route + "/More/$encoded/ /0")
        pumpUntil { shown("United held to a draw in the rain") }
        // The sub-tab row is there before any swipe.
        pumpUntil { shown("Weather") }
        // Swiping left from the feed moves to the second sub-tab, the web page.
        compose.onNodeWithText("United held to a draw in the rain").performTouchInput { swipeLeft() }
        // Polls the first web view's last loaded URL until it is the Weather sub-tab's URL.
        pumpUntil { var url: String? = null; screen.onActivity { url = webViews(it).firstOrNull()?.let { shadowOf(it).lastLoadedUrl } }; url == "https://weather.sdk-vendor.example/today" }
    }
}
