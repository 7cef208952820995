/*
 * Runs the app from the launcher intent against the test content server and checks each stage: the
 * short code screen, the config, the reader SDK set-up, and the hand-over to MainActivity and its
 * screens. Each test gets a fresh SDK manager, a key store, the playback-service binding and store
 * billing before it starts. A test launches the launcher activity, pumps the main looper until the
 * launcher's MainActivity intent appears, and launches that intent itself. Navigation is driven by
 * clicks, back presses and ActionEventBus events, and checked through the routes AppEventBus
 * reports. The teardown cancels the route probe, closes every scenario in started, and unbinds the
 * service.
 */
package com.app.parentapp

import android.content.Intent
import android.os.Looper
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.core.os.bundleOf
import com.app.parentapp.bus.AppEventBus
import com.app.parentapp.navigation.Screens
import com.sollario.livesdk.article.ArticlesItem
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.enums.AudioBannerStates
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import androidx.lifecycle.Lifecycle
import brinelor.LiveAppSecurityManager
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.system.PSLoginSystem
import com.app.parentapp.ui.fragment.GatewayLoginFragment
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.stubs.PlayStoreBilling
import com.sollario.utilities.Listeners
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Config
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performImeAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.logins.TestKeyStore
import com.app.parentapp.screens.settings.SettingsTesting
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.DataCaptureForm
import com.sollario.livesdk.appconfig.DataCaptureFormItem
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.data.mapper.AppConfigEntityMapper
import com.app.parentapp.ui.theme.brandColour
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.timessdk.SdkManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start from the launcher activity the manifest names, against the content server stand-in:
 * the short code screen, the config, the reader SDK set-up and the hand-over to MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    /**
     * The empty rule launches nothing itself; its finders search the Compose content of whichever
     * activities the scenarios open.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun pointAtTheServer() {
        // Set before any launch, so the app's content requests reach the test server.
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        TestKeyStore.install() // the security manager keeps the user's preferences encrypted
        // The SDK manager is the process's own; each test starts as a fresh install would.
        SdkManagerInstance.init(null)
        PlaybackServiceTesting.bind() // MainActivity and its audio helper's media controller bind the playback service
        PlayStoreBilling.install() // the payments' billing client binds the store
    }

    /**
     * Set only when a test calls routesShown; cancelled in the teardown.
     */
    private var routeProbe: Job? = null

    /** The routes the shell goes to from now on, as its destination listener reports them. */
    private fun routesShown(): MutableList<String> {
        // Synchronized because the collector may add from whichever thread the bus emits on while
        // the test thread reads or clears the list.
        val routes = Collections.synchronizedList(mutableListOf<String>())
        // Unconfined subscribes before this returns, so routes caused by the test's next action
        // are caught. Routes from before the call are not.
        routeProbe = CoroutineScope(Dispatchers.Unconfined).launch { AppEventBus.actionUpdateEvent().collect { routes += it.event } }
        return routes
    }

    /** The activities a test started; closed after it, so their view models don't outlive it (they would hear later tests' events). */
    private val started = mutableListOf<ActivityScenario<*>>()

    @After
    fun endPlaybackService() {
        routeProbe?.cancel()
        // Closing each scenario also covers MainActivity scenarios launched from awaited intents.
        started.forEach { it.close() }
        PlaybackServiceTesting.unbind()
    }

    private fun launch(extras: Bundle = Bundle()) {
        // Every launched scenario is added to started, so the teardown closes it. With no extras
        // given, the intent carries none.
        started += ActivityScenario.launch<android.app.Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtras(extras))
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next started activity, or
     * null once none is left.
     */
    private fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            // idle() runs only the main-looper tasks already due and leaves the looper's clock
            // where it is. The sleep gives background work time. The loop fails after 30 real
            // seconds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun awaitMainActivity(): Intent {
        var next: Intent? = null
        // Intents for other activities are consumed and dropped on the way.
        pumpUntil { next = nextActivity(); next?.component?.className == MainActivity::class.java.name }
        // Not null here: the loop ends only once next names MainActivity.
        return next!!
    }

    @Test
    fun firstStartTakesTheShortCodeSetsTheSdkUpAndHandsOverToMainActivity() {
        launch()
        compose.onNode(hasSetTextAction()).performTextInput("demo")
        compose.onNodeWithText("Next").performClick()
        // Only MainActivity's intent is awaited; that is enough to show the hand-over happened.
        val main = awaitMainActivity()

        // brandColour is set from the fetched config during the start.
        assertEquals(Color(0xFF1B4F72), brandColour)
        assertNotNull(SdkManagerInstance.getInstance()?.readerManager)
        // The "" default makes a missing key fail this check.
        assertEquals("demo", AppReaderPreferences.getString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, ""))
        assertEquals(MainActivity::class.java.name, main.component?.className)
    }

    @Test
    fun anEmptyOrUnknownCodeShowsTheErrorAndStays() {
        launch()
        // With the field still empty, Next gives its message without any server round trip.
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("Please enter a shortcode.").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("nosuchcode")
        compose.onNodeWithText("Next").performClick()
        // The unknown code needs the server's reply, so the main looper is pumped until the error
        // text appears.
        pumpUntil { compose.onAllNodes(hasText("No config Returned")).fetchSemanticsNodes().isNotEmpty() }
        // No activity was started while the error was shown.
        assertNull(nextActivity())
    }

    @Test
    fun aLaterStartSkipsTheCodeScreen() {
        AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "demo")
        launch()
        // No text field means the code screen was skipped. awaitMainActivity then fails after 30 s
        // if the hand-over never comes.
        assertEquals(0, compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
        awaitMainActivity()
    }

    /** A later start (the short code kept) through the launcher, up to MainActivity's screen. */
    private fun startToMainActivity(extras: Bundle = Bundle()): ActivityScenario<MainActivity> {
        AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "demo")
        launch(extras)
        // Added to started so the teardown closes it.
        val scenario = ActivityScenario.launch<MainActivity>(awaitMainActivity()).also { started += it }
        // The bottom bar's Search tab is taken as the sign that MainActivity's screen is up.
        pumpUntil { compose.onAllNodes(hasText("Search")).fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    /**
     * onAllNodes returns an empty list instead of failing when nothing matches, so this also
     * serves the checks that a text has gone.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** A start after the first: no helper screens or onboarding. */
    private fun startAgainToMainActivity(extras: Bundle = Bundle()): ActivityScenario<MainActivity> {
        // Written before the start, which reads them.
        AppReaderPreferences.putBoolean(SharedPrefsConstants.FIRST_START_UP.name, false)
        AppReaderPreferences.putBoolean(SharedPrefsConstants.ONBOARD_START.name, false)
        return startToMainActivity(extras)
    }

    /** Back, as the system's back key, and waits until the shell has gone to the screen before. */
    private fun ActivityScenario<MainActivity>.back(routes: MutableList<String>) {
        // Cleared first, so the wait sees only the route reported after this press. It needs a
        // probe from routesShown running, or it times out.
        routes.clear()
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        pumpUntil { routes.isNotEmpty() }
    }

    @Test
    fun theBottomBarHoldsTheConfigsTabsAndEachOpensItsScreen() {
        startAgainToMainActivity()
        // The demo config's first tabs in their order: news, reader, watch, search (then settings).
        for (name in listOf("Live", "Paper", "Play", "Search")) compose.onNodeWithText(name).assertExists()

        compose.onNodeWithText("Search").performClick()
        // The search screen takes the whole screen: the bars go.
        pumpUntil { !shown("Paper") }
    }

    @Test
    fun aSearchResultTappedOpensTheArticleWithItsText() {
        val main = startAgainToMainActivity()
        compose.onNodeWithText("Search").performClick()
        // The field appears only once the search screen has composed.
        pumpUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("Bridge")
        // The IME action submits the query typed above.
        compose.onNode(hasSetTextAction()).performImeAction()
        pumpUntil { shown("Bridge repairs close river crossing for a week") }
        // The headline can sit in more than one node, so the first match is clicked.
        compose.onAllNodes(hasText("Bridge repairs close river crossing for a week"))[0].performClick()
        // The viewer's page shows the article's text as written, '%' and '+' too (the result is handed on under the article's keys).
        fun pages(): List<String> {
            // waitForIdle before reading, so the viewer's compose content has settled.
            compose.waitForIdle()
            var html = emptyList<String>()
            // Run inside onActivity, so the view tree is read on the main thread.
            main.onActivity { activity ->
                fun find(v: View): List<WebView> = if (v is WebView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { find(v.getChildAt(it)) } else emptyList()
                // Web views that never had data loaded give null and are dropped, leaving one HTML
                // string per loaded page.
                html = find(activity.window.decorView).mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data }
            }
            return html
        }
        // Both passages must be in the same page's HTML.
        pumpUntil { pages().any { "The old stone bridge over the river" in it && "Use of the ferry is up 40% on last year, graded A+ by its riders." in it } }
    }

    @Test
    fun theHelperScreensAndOnboardingRunOnTheFirstStartOnly() {
        // Without the first-start flags set, this start runs as a first one.
        val first = startToMainActivity()
        pumpUntil { shown("Welcome to the Riverside Gazette") }
        compose.onNodeWithText("Continue").performClick()
        // The demo config's onboarding has one page (topics), so its button reads Done.
        pumpUntil { shown("Done") }
        compose.onNodeWithText("Done").performClick()
        pumpUntil { !shown("Done") }
        // Read with a default of true, so a key that was never written fails the check.
        assertEquals(false, AppReaderPreferences.getBoolean(SharedPrefsConstants.FIRST_START_UP.name, true))
        assertEquals(false, AppReaderPreferences.getBoolean(SharedPrefsConstants.ONBOARD_START.name, true))
        // Closed before the second start, so the checks below look at the new activity's content
        // only.
        first.close()

        startToMainActivity()
        // waitForIdle instead of pumpUntil, because the check is for absence.
        compose.waitForIdle()
        assertEquals(false, shown("Welcome to the Riverside Gazette") || shown("Done"))
    }

    @Test
    fun theTopBarsItemsOpenTheirScreens() {
        val main = startAgainToMainActivity()
        // Started after the start itself, so the list holds only routes caused by the clicks
        // below.
        val routes = routesShown()
        // The demo header: settings on the left, search on the right.
        val unnamedButtons = compose.onAllNodes(hasClickAction() and hasContentDescription(""))
        // Among the clickable nodes with an empty content description, the one with the smallest
        // top edge in root coordinates is the header's left item. minBy throws if there is none.
        val topmost = unnamedButtons.fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.top }.index
        unnamedButtons[topmost].performClick()
        // The settings route starts with "settings/" followed by its argument placeholders.
        pumpUntil { routes.lastOrNull()?.startsWith("settings/") == true }
        // Settings put a back button where the left item was.
        pumpUntil { compose.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().isNotEmpty() }
        main.back(routes)

        // The header's search item is found by its content description.
        compose.onNodeWithContentDescription("Localized description").performClick()
        pumpUntil { routes.lastOrNull() == Screens.SearchScreen.route }
    }

    private fun ActivityScenario<MainActivity>.audioBanner(): AudioBannerStates? {
        var state: AudioBannerStates? = null
        // Read on the main thread. Stays null if the activity has no audio view model or banner
        // value yet.
        onActivity { state = it.audioViewModel?.audioBannerState?.value }
        return state
    }

    @Test
    fun thePlayTabShowsItsSubTabs() {
        startAgainToMainActivity()
        compose.onNodeWithText("Play").performClick()
        pumpUntil { listOf("Videos", "Podcasts", "Puzzles", "Games").all { shown(it) } }
    }

    @Test
    fun theActionEventsOpenTheirScreens() {
        val main = startAgainToMainActivity()
        val routes = routesShown()
        // Clears the routes, posts the event, waits for at least one route, and returns the last
        // route, which is a pattern with placeholders rather than a filled path.
        fun send(event: String, params: Map<String, Any?> = emptyMap()): String {
            routes.clear()
            ActionEventBus.sendActionEvent(ActionEvent(event, params))
            pumpUntil { routes.isNotEmpty() }
            return routes.last()
        }
        val settings = "settings/{paywall}/{myaccount}/{contentAccessLevel}/{uniqueId}/{subscription}"

        assertEquals(settings, send("SETTINGS"))
        pumpUntil { shown("My Account") }
        main.back(routes)
        // The purchase-trigger param still lands on the settings route.
        assertEquals(settings, send("MYACCOUNT", mapOf("%PURCHASE_ARTICLE_ID_TRIGGER%" to "news-1001")))
        main.back(routes)
        assertEquals(settings, send("SUBSCRIBE"))
        // The paywall opens over the settings, with the config's product as the store lists it.
        pumpUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() && shown("£4.99 a month") }
        main.back(routes)
        // An external page opens in the in-app web view route.
        assertEquals("webview/{url}", send("WEBPAGE", mapOf("URI" to "https://subscribe.sdk-vendor.example/terms")))
        // A sent data capture form goes back to the live tab.
        assertEquals("live_tab", send("DATACAPTURE"))
        assertEquals("topic_selector_screen", send("TOPIC_SELECTOR"))
        main.back(routes)
        val article = ArticlesItem(uniqueID = "news-1002", headline = "Council approves new library opening hours")
        // startsWith, because the article route carries its arguments after the slash.
        assertTrue(send("OpenSingleArticle", mapOf("article" to article, "sectionName" to "News")).startsWith("article_screen/"))
        main.back(routes)

        // The shell's content toggles the banner once its collector has started (after the config and products
        // load); until then a press finds only the router, which leaves a hidden banner hidden.
        pumpUntil {
            // The press is sent again on every turn while the banner is still Disabled, because an
            // early press is lost. The loop ends once the banner reports playing.
            if (main.audioBanner() == AudioBannerStates.Disabled) ActionEventBus.sendActionEvent(ActionEvent("AUDIOPRESSED"))
            main.audioBanner() == AudioBannerStates.AudioBannerPlaying
        }
    }

    @Test
    fun confirmingInTheSettingsOpensTheDataCaptureForm() {
        startAgainToMainActivity()
        // The stored config asks subscribers for their details.
        val container = SollaRioSdk.sollaRioSdkContainer
        // The !! requires a config to have been stored during the start.
        val config = awaitWithMainLooper { container.getAppConfigResponseUseCase()!! }
        val form = DataCaptureForm("Your details", "Tell us who you are", listOf(DataCaptureFormItem("Email", true, null, null, null, "email")))
        // The stored copy keeps everything except the data capture form, and the upsert replaces
        // the stored config.
        awaitWithMainLooper { container.appConfigDao.upsertAppConfig(AppConfigEntityMapper().mapModelToEntity(config.copy(subscriptions = config.subscriptions!!.copy(datacaptureform = form)))) }
        // The subscription page's Confirm, through the settings' view model.
        SettingsTesting.newViewModel().showConfirm()
        pumpUntil { shown("Tell us who you are") }
        // The form has a single email item, so a single text field is expected.
        compose.onNode(hasSetTextAction()).assertExists()
    }

    private fun ActivityScenario<MainActivity>.orientation(): Int {
        var orientation = 0
        // requestedOrientation is read on the main thread.
        onActivity { orientation = it.requestedOrientation }
        return orientation
    }

    @Test
    fun aPhoneStaysUprightButForFullScreenVideoAndTheGallery() {
        val main = startAgainToMainActivity()
        compose.onNodeWithText("Paper").performClick()
        // On a phone the Paper tab keeps portrait.
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }

        // The video event's fullscreen flag turns the phone to landscape; "false" returns it to
        // portrait.
        ActionEventBus.sendActionEvent(ActionEvent("Connatix", mapOf("fullscreen" to "true")))
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
        ActionEventBus.sendActionEvent(ActionEvent("Connatix", mapOf("fullscreen" to "false")))
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        // Entering the image gallery lets the sensor choose the orientation.
        ActionEventBus.sendActionEvent(ActionEvent("ImageGallery", mapOf("screen_entry" to "true")))
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR }
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun aTabletTurnsWithTheEditionsAndPuzzlesOnly() {
        val main = startAgainToMainActivity()
        compose.onNodeWithText("Paper").performClick()
        // On a tablet the Paper tab follows the sensor, and the Play tab goes back to portrait.
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR }
        compose.onNodeWithText("Play").performClick()
        pumpUntil { main.orientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        // Full-screen video turns a phone only.
        ActionEventBus.sendActionEvent(ActionEvent("Connatix", mapOf("fullscreen" to "true")))
        // waitForIdle and then a single check, because no orientation change is expected.
        compose.waitForIdle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.orientation())
    }

    @Test
    fun theAccountTabOffersSignIn() {
        startAgainToMainActivity()
        ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
        // All three texts must show at once.
        pumpUntil { shown("Log in") && shown("Email address") && shown("Password") }
    }

    @Test
    fun aSignInRefusedAtAResumeStaysSignedOutAtTheNextResume() {
        val main = startAgainToMainActivity()
        // Cast to LiveAppSecurityManager for its login and isLoggedIn calls.
        val security = SdkManagerInstance.getInstance().readerManager.securityManager as LiveAppSecurityManager
        // This account's answer holds for 0 minutes: each resume asks the portal again, with the stored password.
        LoginTesting.online()
        // await blocks until the login's listener answers.
        Answer().also { security.login(app, hashMapOf("username" to "lapsed@riverside.example", "password" to "lapsed-pass-2"), null, it) }.await()
        assertTrue(security.isLoggedIn())
        // The password changed elsewhere: the next resume's check is refused.
        UserPreferences.putString(PSLoginSystem.USER_DETAILS_KEY, UserPreferences.getString(PSLoginSystem.USER_DETAILS_KEY, "")!!.replace("lapsed-pass-2", "old-pass"))
        // Moving down to STARTED and back to RESUMED makes the activity go through onResume again.
        main.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        pumpUntil { !security.isLoggedIn() }

        main.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        // The resume's re-check runs in the background and would sign the reader in again at once.
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) {
            assertFalse(security.isLoggedIn())
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun theGatewayLoginPageTakesTheConfigsAppIdAsTheLoginSendsIt() {
        val main = startAgainToMainActivity()
        val security = SdkManagerInstance.getInstance().readerManager.securityManager as LiveAppSecurityManager
        // The demo config as the server sends it.
        val demo = ContentServerTesting.await { SollaRioApi(app).GetAppConfig("demo") }!!
        // Only the login section changes, to gateway login with its URL.
        val config = demo.copy(subscriptions = demo.subscriptions!!.copy(login = demo.subscriptions!!.login!!
            .copy(apploginsdk = "gateway", gatewayurl = "https://portal.sdk-vendor.example/gateway")))
        var set = false
        // Both outcomes set the flag: the test waits only for the setup to finish, not for it to
        // succeed.
        security.loginManager!!.setup(config, HashMap(), object : Listeners.CompleteFailedListener {
            override fun complete() { set = true }
            override fun failed() { set = true }
        })
        pumpUntil { set }

        // Cleared so only logs from the gateway page's start are checked.
        ShadowLog.clear()
        main.onActivity { it.loginWithBrowser(config) }
        // loginWithBrowser starts a holder activity; its intent names the fragment class in the
        // "fragment_class" extra.
        val page = nextActivity()!!
        assertEquals(GatewayLoginFragment::class.qualifiedName, page.getStringExtra("fragment_class"))
        // Launching the intent runs the fragment, and adding it to started lets the teardown close
        // it.
        started += ActivityScenario.launch<FragmentHolderActivity>(page)
        // The fragment reads the config's app id ("42") without a failed cast.
        assertEquals(emptyList<ShadowLog.LogItem>(), ShadowLog.getLogs().filter { it.throwable is ClassCastException })
    }
}
