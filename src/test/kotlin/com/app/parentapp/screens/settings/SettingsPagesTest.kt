package com.app.parentapp.screens.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.app.parentapp.MainActivity
import com.google.firebase.FirebaseApp
import com.app.parentapp.R
import com.app.parentapp.activities.AppCodeActivity
import com.app.parentapp.navigation.Screens
import com.app.parentapp.logins.TestKeyStore
import com.app.parentapp.screens.settings.SettingsTesting.app
import com.app.parentapp.util.AppReaderPreferences
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.media.PlaybackServiceTesting
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.sdk.manager.ConsentManager
import kotlinx.coroutines.flow.last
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.ref.WeakReference

/**
 * The settings rows as a reader uses them: the app started from the launcher activity against the content
 * server stand-in, the Settings tab opened from the bottom bar, a row tapped. The screen is tall enough for
 * every row of the demo config's settings list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class SettingsPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val started = ArrayList<ActivityScenario<*>>()

    @Before
    fun startAsALaterStart() {
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        TestKeyStore.install() // the security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(null)
        PlaybackServiceTesting.bind() // MainActivity binds the playback service
        // A later start: the short code kept, the helper screens and onboarding seen.
        AppReaderPreferences.putString(SharedPrefsConstants.APP_SHORTCODE_KEY.name, "demo")
        AppReaderPreferences.putBoolean(SharedPrefsConstants.FIRST_START_UP.name, false)
        AppReaderPreferences.putBoolean(SharedPrefsConstants.ONBOARD_START.name, false)
    }

    @After
    fun end() {
        started.forEach { runCatching { it.close() } } // an activity left running keeps Compose busy in the next test
        PlaybackServiceTesting.unbind()
    }

    /**
     * As ComposeTesting.pumpUntil, with the time a start from the launcher takes on a busy machine; at the end of the time
     * it prints the screen and what the Live tab's model holds (issue 36: a wait for the sections once never ended).
     */
    private fun pumpUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            if (System.currentTimeMillis() >= deadline) runCatching {
                compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(compose.onAllNodes(isRoot())[it].printToString(maxDepth = 100)) }
                SollaRioSdk.sollaRioSdkContainer.liveScreenViewModelFactory.create().run { println("Live: loaded=${loadedSections.value} sections=${_sectionList.value?.map { it?.name }}") }
            }
            check(System.currentTimeMillis() < deadline) { "not done in time" }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** Opens the launcher activity the manifest names and waits for MainActivity's bottom bar. */
    private fun start(): ActivityScenario<MainActivity> {
        started += ActivityScenario.launch<android.app.Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        var next: Intent? = null
        pumpUntil { next = shadowOf(app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name }
        val scenario = ActivityScenario.launch<MainActivity>(next!!).also { started += it }
        pumpUntil { shown("Search") }
        return scenario
    }

    /** Starts the app and opens the Settings tab from the bottom bar. */
    private fun openSettings(): ActivityScenario<MainActivity> {
        val scenario = start()
        compose.onNode(hasText("Settings") and isSelectable()).performClick()
        pumpUntil { shown("Data usage") }
        return scenario
    }

    private fun tapRow(title: String) {
        compose.onNode(hasText(title) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    @Test
    fun dataUsageSwitchesMobileDataClearsTheCacheAndSetsTheAutoDeleteInterval() {
        openSettings()
        val container = SollaRioSdk.sollaRioSdkContainer
        await { container.bookmarkArticleUsecase("news-1001feed-news", "ARTICLE").last() }
        tapRow("Data usage")
        assertFalse(SdkManagerInstance.getInstance().shouldDownloadOnWifiOnly())

        // Mobile data off: editions download on wifi only.
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertTrue(SdkManagerInstance.getInstance().shouldDownloadOnWifiOnly())

        tapRow("Auto-delete editions")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val week = ArrayList<View>().also {
            dialog.window!!.decorView.findViewsWithText(it, "After 1 week", View.FIND_VIEWS_WITH_TEXT)
        }.single() as RadioButton
        week.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
        assertEquals(7, ReaderManagerInstance.getInstance().autoCleaner.selectedInterval)
        compose.onNodeWithText("After 1 week").assertExists()

        // The row asks first; the dialog's button clears bookmarks and downloads, then the page closes.
        tapRow("Clear cache")
        compose.onNode(hasText("Clear cache") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        pumpUntil { !shown("Auto-delete editions") && await { container.bookmarkDao.getAllBookmarks() }.isEmpty() }
    }

    private fun navItemLeft(name: String) = compose.onNode(hasText(name) and isSelectable()).fetchSemanticsNode().boundsInRoot.left

    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }

    /** Types the code into the developer-code dialog that is showing and taps OK. */
    private fun typeDeveloperCode(code: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editTexts().single().setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    @Test
    fun developerInfoOpensAfterFourVersionTapsWithTheAppsShortNameOnly() {
        openSettings()
        val version = compose.onNode(hasText("Version: ", substring = true) and hasClickAction())
        repeat(4) { version.performClick() }
        typeDeveloperCode("nope")
        assertFalse(shown("Developer Options"))

        version.performClick()
        typeDeveloperCode("demo")
        tapRow("Developer Options")
        compose.onNodeWithText("Build Number").assertExists()
        compose.onNodeWithText(app.getString(R.string.dev_build_number)).assertExists()
    }

    /** The activity a row's tap starts (what the start itself started is passed over). */
    private fun opened(title: String): Intent {
        while (shadowOf(app).nextStartedActivity != null) continue
        tapRow(title)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun contactWritesAMailAndTheLegalRowsOpenTheirPages() {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@riverside-gazette.example"))
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" }
        })
        openSettings()
        val sent = opened("Contact us")
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals(mail.data, sent.data)

        val page = opened("Privacy policy")
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://subscribe.sdk-vendor.example/privacy", page.dataString)
    }

    @Test
    fun helpScreensShowTheHelperAgain() {
        openSettings()
        tapRow("Help screens")
        pumpUntil { shown("Welcome to the Riverside Gazette") }
    }

    @Test
    fun resetAppCodeOpensTheCodeScreenAtOnceAndAnotherShortCodeOpensThatPublication() {
        openSettings()
        while (shadowOf(app).nextStartedActivity != null) continue
        tapRow("Reset app code")
        var next: Intent? = null
        pumpUntil { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(AppCodeActivity::class.java.name, next!!.component?.className)
        assertTrue(await { SollaRioSdk.sollaRioSdkContainer.appConfigDao.getAppConfig() }.isEmpty())

        started.onEach { it.close() }.clear() // the code screen's new task takes the place of the old one
        started += ActivityScenario.launch<android.app.Activity>(next!!)
        compose.onNode(hasSetTextAction()).performTextInput("harbour")
        compose.onNodeWithText("Next").performClick()
        pumpUntil { next = shadowOf(app).nextStartedActivity; next?.component?.className == MainActivity::class.java.name }
        started += ActivityScenario.launch<MainActivity>(next!!)
        // That publication's bottom bar: its own tabs, none of the first one's.
        pumpUntil { shown("Harbour news") }
        assertFalse(shown("Paper"))
        pumpUntil { shown("Harbour sport") } // and its Live tab's sections
    }

    @Test
    fun theReadingPreferenceReordersTheTabsAndTheStartScreen() {
        val first = start()
        assertTrue(navItemLeft("Live") < navItemLeft("Paper"))
        compose.onNode(hasText("Settings") and isSelectable()).performClick()
        pumpUntil { shown("Data usage") }
        tapRow("Reading preference")

        // The second switch is Paper's. The settings take the whole screen (the header's left item
        // opens them too): back to the tabs, where Paper has moved to the front of the bar.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitForIdle()
        repeat(2) { first.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }
        pumpUntil { compose.onAllNodes(hasText("Paper") and isSelectable()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(navItemLeft("Paper") < navItemLeft("Live"))
        first.close()

        // The next start opens on the Paper tab.
        start().onActivity { assertEquals(Screens.EditionsTab.route, it.startScreen) }
    }

    @Test
    fun pushTopicsSubscribeEveryTopicFirstAndASwitchedOffTopicIsKeptOff() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        openSettings()
        tapRow("Notifications")
        pumpUntil { shown("Sport") }
        val topics = { AppReaderPreferences.getString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, "")!! }
        assertTrue(topics(), topics().contains("\"Sport\":true"))

        // Rows: select all, News, Latest - News, Sport.
        compose.onAllNodes(isToggleable())[3].performClick()
        compose.waitForIdle()
        assertTrue(topics(), topics().contains("\"Sport\":false") && topics().contains("\"News\":true"))
        // Firebase started from its options and the choices reached Firebase Messaging, which keeps them queued
        // (its service can't be had here). Its queue's file is read as it is: Firebase writes it through the
        // SharedPreferences of the test that started Firebase in this JVM, and Robolectric forgets those between
        // tests, so getSharedPreferences here would load a copy of its own once, without the later writes.
        val queued = { runCatching { File(FirebaseApp.getInstance().applicationContext.dataDir, "shared_prefs/com.google.android.gms.appid.xml").readText() }.getOrDefault("") }
        pumpUntil { queued().contains("S!Sport,") && queued().contains("U!feed-sport,") }
    }

    @Test
    fun notificationsWithoutPermissionShowTheTranslatedButtonToTheSystemSettings() {
        openSettings()
        tapRow("Notifications")
        pumpUntil { shown("GO TO SETTINGS") }
    }

    @Test
    fun theConsentBannerAsksOnlyWhileNoChoiceIsStoredAndPrivacySettingsChangeIt() {
        val stored = { SdkManagerInstance.getInstance().consentManager.loadConsentType() }
        start()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
        assertEquals(ConsentManager.ConsentType.ACCEPTED, stored())
        started.onEach { it.close() }.clear()

        // The next start asks no more; the privacy settings row shows the choice and changes it.
        openSettings()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        tapRow("Privacy settings")
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        privacy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        compose.waitForIdle()
        assertEquals(ConsentManager.ConsentType.REJECTED, stored())
    }

    /**
     * AppCompat keeps every live activity's delegate in one static list, and a night-mode switch recreates
     * them all: activities that earlier test classes left alive are in it too, their windows holding
     * main-looper barriers that those tests' resets took away. Only this test's activities are kept.
     */
    private fun forgetEarlierTestsActivities() {
        val delegates = AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableIterable<*>
        val host = Class.forName("androidx.appcompat.app.AppCompatDelegateImpl").getDeclaredField("mHost").apply { isAccessible = true }
        delegates.removeAll { ((it as WeakReference<*>).get()?.let(host::get) as? Activity)?.application !== app }
    }

    @Test
    fun darkModeSwitchesTheAppToNightModeAndItComesBack() {
        openSettings()
        tapRow("Dark mode")
        forgetEarlierTestsActivities()
        val before = ReaderManagerInstance.getInstance().activity
        // The second switch is dark mode's: the activity is made again in night mode, on the same page.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitForIdle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        pumpUntil { ReaderManagerInstance.getInstance().activity.let { it != null && it !== before } && shown("Always dark mode") }
        val inNight = ReaderManagerInstance.getInstance().activity!!
        assertEquals(Configuration.UI_MODE_NIGHT_YES, inNight.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // Switched off again, the app follows the system's mode (the night mode is the process's: it goes back too).
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitForIdle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        pumpUntil { shown("Always dark mode") }
    }
}
