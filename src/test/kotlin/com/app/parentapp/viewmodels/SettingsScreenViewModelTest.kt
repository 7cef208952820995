/*
 * Exercises SettingsScreenViewModel's jobs with view models from SettingsTesting: demoViewModel
 * when the loaded demo config matters, newViewModel otherwise. startReader runs first where the
 * reader SDK's bookmarks or auto-cleaner are used. Results are read from the view model's state,
 * the PS_PREFS_KEY shared preferences, the push tags and the SDK's database. Several tests build a
 * second view model to show that a choice carries over to the next start.
 */
package com.app.parentapp.viewmodels

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import com.app.parentapp.screens.settings.SettingsDisplayState
import com.app.parentapp.screens.settings.SettingsTesting
import com.app.parentapp.screens.settings.SettingsTesting.app
import com.onesignal.OneSignal
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.OneSignalConfig
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The settings jobs behind the rows: push topics, the developer code, clearing the cache, the
 * auto-delete interval's label and resetting the app code.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenViewModelTest {

    /**
     * These are the preferences the view model writes; the tests poll them for the saved topics
     * and for the configStored flag.
     */
    private val prefs = app.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)

    @Test
    fun pushTopicsComeFromTheConfigAreAllSubscribedFirstAndATopicSwitchIsSentAndSaved() {
        val viewModel = SettingsTesting.demoViewModel()
        val config = viewModel.appConfig!!
        // PushManager is started and set up with a push app id added to the config before any
        // topic work, so later tag changes can be read back from OneSignal.User.
        PushManager.getInstance().apply {
            init(app)
            setup(config.copy(app = config.app?.copy(oneSignalConfig = OneSignalConfig("5eb5a37e-b458-11e3-ac11-000c2940e62c"))))
        }
        viewModel.getAppTopics()
        // Keys are topic titles and values are feed ids, and two titles may share a feed: News and
        // Latest-News both map to feed-news.
        assertEquals(mapOf("News" to "feed-news", "Latest-News" to "feed-news", "Sport" to "feed-sport"), viewModel.topics.value)

        viewModel.getSubscribedTopics()
        // Waits until the topics have been saved before the map is checked.
        ComposeTesting.pumpUntil { prefs.getString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, null) != null }
        // With no saved choice, every topic starts subscribed.
        assertEquals(mapOf("News" to true, "Latest-News" to true, "Sport" to true), viewModel.subscribedTopics.value)
        // Tags are keyed by feed id, and the value is the string "true".
        assertEquals("true", OneSignal.User.getTags()["feed-sport"])

        viewModel.setSubscribedToTopic("Sport", false)
        ComposeTesting.pumpUntil { viewModel.loadSubscribedTopics()["Sport"] == false }
        // Turning a topic off removes its tag rather than setting it to "false".
        assertNull(OneSignal.User.getTags()["feed-sport"])
        // A new page reads the saved choice back.
        SettingsTesting.newViewModel().apply {
            appConfig = config
            getAppTopics()
            getSubscribedTopics()
            // The new page reads Sport as off from the saved choice while the other topics stay
            // on.
            assertEquals(false, subscribedTopics.value!!["Sport"])
            assertEquals(true, subscribedTopics.value!!["News"])
        }
    }

    /**
     * Walks the view tree depth first and collects every EditText, so single() below fails unless
     * the dialog holds exactly one.
     */
    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }

    /** Types the code into the developer-code dialog that is showing and taps OK. */
    private fun typeDeveloperCode(code: String) {
        // The cast fails the test if the latest dialog is not an AppCompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editTexts().single().setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until OK has closed the dialog, so the next step sees its result.
        ComposeTesting.pumpUntil { !dialog.isShowing }
    }

    @Test
    fun developerOptionsOpenAfterFourVersionTapsAndTheAppsShortNameOnly() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val viewModel = SettingsTesting.demoViewModel()
        val version = SettingsItem("Version: 1.0", "version", "", "")

        // Three taps open nothing; the fourth tap, just below, opens the code dialog.
        repeat(3) { viewModel.itemClicked(version, activity) }
        assertNull(ShadowDialog.getLatestDialog())
        viewModel.itemClicked(version, activity)
        typeDeveloperCode("nope")
        assertEquals(false, viewModel.isDebugMode.value)

        // After a wrong code, one more tap is enough to open the dialog again.
        viewModel.itemClicked(version, activity)
        // The app's short name "demo" is the code that unlocks developer options.
        typeDeveloperCode("demo")
        assertEquals(true, viewModel.isDebugMode.value)
        // The unlock is kept for the next start.
        assertEquals(true, SettingsTesting.newViewModel().isDebugMode.value)

        // With debug mode on, the developer-options row switches the page to the DEVELOPER state.
        viewModel.itemClicked(SettingsItem("Developer Options", "developerOptions", "developerOptions", ""), activity)
        assertEquals(SettingsDisplayState.DEVELOPER, viewModel.displayState.value)
    }

    @Test
    fun clearingTheCacheRemovesBookmarksAndDownloadsThenShowsTheClearedPage() {
        // The reader SDK is started so the container's bookmark use case and DAO can be used.
        SettingsTesting.startReader()
        val container = SollaRioSdk.sollaRioSdkContainer
        // A bookmark is saved first, so the empty list afterwards shows that clearing removed
        // something.
        await { container.bookmarkArticleUsecase("news-1001feed-news", "ARTICLE").last() }
        val viewModel = SettingsTesting.newViewModel()

        viewModel.clearCache(app)
        // The started flag is true straight after the call, before the clearing finishes.
        assertEquals(true, viewModel.isClearDataStarted.value)
        ComposeTesting.pumpUntil { viewModel.isClearDataStarted.value == false }
        assertEquals(SettingsDisplayState.CLEARDATA, viewModel.displayState.value)
        assertTrue(await { container.bookmarkDao.getAllBookmarks() }.isEmpty())
    }

    @Test
    fun theAutoDeleteLabelFollowsTheIntervalAndAnIntervalNotOfferedShowsNone() {
        SettingsTesting.startReader()
        val cleaner = ReaderManagerInstance.getInstance().autoCleaner
        val viewModel = SettingsTesting.newViewModel()

        // Seven days matches a choice, and its label is "After 1 week".
        cleaner.setPurgeTimeInDays(true, 7, false, null)
        viewModel.getAutoDeleteInterval(app)
        assertEquals("After 1 week", viewModel.autoDeletePref.value)

        // 3 days is not one of the choices: no label, and no crash.
        cleaner.setPurgeTimeInDays(true, 3, false, null)
        // A fresh view model is used, so the 1-week label from above can't carry into the null
        // check.
        SettingsTesting.newViewModel().apply {
            getAutoDeleteInterval(app)
            assertNull(autoDeletePref.value)
        }
    }

    @Test
    fun resetAppCodeDeletesTheStoredConfig() {
        val viewModel = SettingsTesting.demoViewModel()
        val dao = SollaRioSdk.sollaRioSdkContainer.appConfigDao
        // demoViewModel has stored a config, so the DAO is not empty before the reset.
        assertFalse(await { dao.getAppConfig() }.isEmpty())

        viewModel.itemClicked(SettingsItem("Reset app code", "resetAppCode", "", ""), app)
        // The test waits for the configStored key to be written, then checks that it was written
        // as false.
        ComposeTesting.pumpUntil { prefs.contains("configStored") }
        assertTrue(await { dao.getAppConfig() }.isEmpty())
        assertEquals(false, prefs.getBoolean("configStored", true))
    }
}
