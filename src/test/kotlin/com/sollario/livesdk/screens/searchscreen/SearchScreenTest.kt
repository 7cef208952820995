/*
 * Runs the search screen in a nav host and checks the results it shows. The demo config is stored
 * and the reader SDK is started first. One test searches articles and pages by text, by category
 * tab, by a date range typed into the date picker, and by a term found nowhere. The other calls
 * the view model directly and checks the navigation event for a result that has no id. Waits use a
 * pumpUntil that prints the semantics tree before failing. tearDown closes any screen and clears
 * the SDK singletons so the next test starts them fresh.
 */
package com.sollario.livesdk.screens.searchscreen

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.viewmodels.SearchData
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.SdkManagerInstance
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The search screen as the app's nav graph hosts it, on the Application's container, the stored demo config and
 * the reader SDK set up as the app's start does (the page search asks it for the replica publication's newest edition).
 */
// A tall screen, so every result row is laid out.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    /**
     * This rule launches nothing itself; the screen comes from ComposeTesting.launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is only set by the test that launches the screen.
     */
    private lateinit var screen: ActivityScenario<ComponentActivity>

    @After
    fun tearDown() {
        // The second test launches no screen, so closing is skipped when none exists.
        if (::screen.isInitialized) screen.close()
        // Clears the SDK manager so the next test's init starts from nothing.
        SdkManagerInstance.init(null)
        // The reader's static instance is reset by reflection, since the test code has no other
        // way to clear it.
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * On timeout the semantics tree is printed to show what was on screen, and the error is
     * rethrown.
     */
    private fun pumpUntil(done: () -> Boolean) = try { ComposeTesting.pumpUntil(done) } catch (e: IllegalStateException) {
        println(compose.onRoot().printToString(maxDepth = 100)); throw e
    }

    /**
     * Matches a substring, so a label such as a result count is found inside longer text.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Filters a fixed list of expected titles, so the results come out in this list's order, not
     * in screen order.
     */
    private fun results() = listOf("Bridge repairs close river crossing for a week", "Bridge run returns with new route", "Page 1", "Page 3").filter { shown(it) }

    @Test
    fun searchListsArticlesAndPagesByTextCategoryAndDateRange() {
        // The cast fails the test if storing the demo config did not succeed.
        ContentServerTesting.await { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() } as Resource.Success<AppConfig>
        TestKeyStore.install()
        SdkManagerInstance.init(LiveAppSdkManager())
        var started: Boolean? = null
        // The callback receives the start result, and null means it has not answered yet.
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { started = it }
        // Waits on the main thread until that answer arrives.
        waitOnMain { started != null }
        // No edition is stored on the device: the page search asks the reader for the publication's editions, which it
        // lists from the publication's server.
        screen = ComposeTesting.launch {
            val nav = rememberNavController()
            // The screen's callback is a no-op here; only what the screen shows is checked.
            NavHost(nav, startDestination = "search") { composable("search") { SearchScreen(nav) { _, _, _ -> } } }
        }
        // The Articles tab shows once the screen is composed.
        pumpUntil { shown("Articles") }
        compose.onNode(hasSetTextAction()).performTextInput("Bridge")
        // The IME action submits the term.
        compose.onNode(hasSetTextAction()).performImeAction()
        // Articles of both feeds, and the page of the newest edition.
        pumpUntil { shown("3 results") }
        // Both articles and one page match with no date range given.
        assertEquals(listOf("Bridge repairs close river crossing for a week", "Bridge run returns with new route", "Page 1"), results())

        compose.onNodeWithText("Pages").performClick()
        pumpUntil { shown("1 result") }
        // The Pages tab leaves only the page.
        assertEquals(listOf("Page 1"), results())

        // Within a date range the pages of every edition of the publication in it.
        compose.onNodeWithContentDescription("Date picker").performClick()
        // The dialog is open once its Okay button shows.
        pumpUntil { shown("Okay") }
        // Text input mode gives the range's start and end as text fields.
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // Three fields means the search field plus the dialog's two date fields.
        pumpUntil { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 3 }
        // Digits are typed as month, day and year with no separators: the start date goes into the
        // first field.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[0].performTextInput("12012026")
        // The end date goes into the second field.
        compose.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))[1].performTextInput("12152026")
        compose.onNodeWithText("Okay").performClick()
        pumpUntil { shown("2 results") }
        // Within the range, pages of two editions are listed.
        assertEquals(listOf("Page 1", "Page 3"), results())

        compose.onNodeWithText("Articles").performClick()
        // A count of "2 results" can already show from the Pages tab, so the wait also needs Page
        // 1 to be gone.
        pumpUntil { shown("2 results") && !shown("Page 1") }
        assertEquals(listOf("Bridge repairs close river crossing for a week", "Bridge run returns with new route"), results())

        // A term found nowhere answers too.
        compose.onNodeWithText("Pages").performClick()
        // The field is cleared before typing, or the new term would be appended to the old one.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("qwxzv")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The term shown in quotes marks the no-results answer.
        pumpUntil { shown("\"qwxzv\"") }
    }

    @Test
    fun aResultWithoutAnIdStillOpensTheArticle() {
        // The view model is made without a screen and driven directly.
        val model = SollaRioSdk.sollaRioSdkContainer.searchScreenViewModelFactory.create()
        val events = ArrayList<ScreenEvents>()
        // The collector is started before the selection, so the event is not missed.
        model.viewModelScope.launch { model.sharedFlow.collect { events.add(it) } }
        // The card data carries only a headline and no id.
        model.selectCardData(SearchData(headline = "Bridge repairs close river crossing for a week"))
        ComposeTesting.pumpUntil { events.isNotEmpty() }
        val open = events.single() as ScreenEvents.NavigateToSingleArticle
        // The article id is empty, and the article is carried as JSON instead.
        assertEquals("", open.articleId)
        // The JSON holds the headline that was selected.
        assertTrue(open.json.contains("Bridge repairs close river crossing for a week"))
    }
}
