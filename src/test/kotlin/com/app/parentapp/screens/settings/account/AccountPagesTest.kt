/*
 * Drives the account composables under Robolectric against the demo config and the app's security
 * manager, and checks the outcome through the view model's state, the security manager and the
 * activities the screens start. Each test gets its config from LoginTesting.start() and starts the
 * security manager over it with LoginTesting.startAppSdk. It then makes a settings view model with
 * SettingsTesting and sets its appConfig before launching the composable, because the screens read
 * their texts and links from that config. Assertions look at node texts, intents recorded by
 * Robolectric's shadows, and text colours read back from the text layout.
 */
package com.app.parentapp.screens.settings.account

import android.content.Context
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.screens.ConfirmAccountDelete
import com.app.parentapp.screens.onAccountAction
import com.app.parentapp.ui.theme.ParentAppTheme
import com.app.parentapp.screens.settings.SettingsTesting
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.livesdk.util.translation.TranslateString
import androidx.fragment.app.FragmentActivity
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.stubs.PlayStoreBilling
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The account pages as a reader uses them: the sign-in form, and the signed-in page. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    /**
     * The empty rule starts no activity of its own: ComposeTesting.launch supplies the content,
     * and this rule's finders search it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    @Test
    fun aWrongPasswordIsRefusedAndSaidSoAndForgotPasswordOpensItsPage() {
        val demo = LoginTesting.start()
        // Only the login page's forgot-password fields change and the rest of the demo config is
        // kept; the URL set here is the one asserted later as the started page's "url" extra.
        val config = demo.copy(subscriptions = demo.subscriptions!!.copy(loginpage = demo.subscriptions!!.loginpage!!
            .copy(forgotpassword = "Forgot?", forgotpasswordurl = "https://subscribe.sdk-vendor.example/reset")))
        val security = LoginTesting.startAppSdk(config)
        // The same config goes both onto the model and into MyAccountView, so the view and the
        // model agree on it.
        val model = SettingsTesting.newViewModel().apply { appConfig = config }
        ComposeTesting.launch { MyAccountView(model, config) }

        // Both fields are found by their set-text action, so the form's order matters: index 0
        // takes the user name and index 1 the password.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("reader@riverside.example")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("not-the-password")
        compose.onNodeWithText("Log in").performClick()
        // The error text is checked only once the model's flag has turned true, so the assertion
        // doesn't race the login answer.
        ComposeTesting.pumpUntil { model.displayLoginError.value == true }
        compose.onNodeWithText("Sorry, you have not been logged in. Check your details and try again.").assertExists()
        // A refused login must also leave the security manager signed out, not just show the
        // message.
        assertFalse(security.isLoggedIn())

        compose.onNodeWithText("Forgot password?").performClick()
        // The forgot-password link is expected to start the SDK's FragmentHolderActivity with the
        // configured URL in its "url" extra, not a plain view intent.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(FragmentHolderActivity::class.java.name, page.component?.className)
        assertEquals("https://subscribe.sdk-vendor.example/reset", page.getStringExtra("url"))
    }

    /**
     * Reads the colour a text is drawn with by invoking the node's GetTextLayoutResult semantics
     * action, which fills the list; single() fails if the node gave no layout or several, and the
     * colour is the one in the layout input's style.
     */
    private fun colourOf(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.color
    }

    @Test
    fun theSignedInPageIsReadableOpensTheAccountDeletionPageAndSignsOut() {
        val config = LoginTesting.start()
        // await returns the flow's last value, so the config is in the database before the
        // security manager starts.
        await { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() } // stored, as the code screen stores it
        val security = LoginTesting.startAppSdk(config)
        val model = SettingsTesting.newViewModel().apply { appConfig = config }
        // Signs in through the security manager itself, before the page is composed, with the
        // demo's credentials; the page therefore opens already signed in.
        Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
        val scenario = ComposeTesting.launch {
            val context = LocalContext.current
            // LocalContext can only be read inside composition, so the context is captured here
            // and closed over by the action lambda.
            MyAccountPage(model, config, false) { onAccountAction(model, context) } // as onboarding wires it
        }
        // Dark on the light theme's white page
        for (text in listOf("You are signed in as", "reader@riverside.example")) assertEquals(Color.Black, colourOf(text))

        compose.onNodeWithText("Request Account Deletion").performClick()
        // The deletion URL isn't set by this test, so it is expected to come from the demo config;
        // it must open as the data of an activity started from the launched activity.
        scenario.onActivity { assertEquals("https://subscribe.sdk-vendor.example/account/delete", shadowOf(it).nextStartedActivity.dataString) }

        // The reader's own settings, which signing out leaves as they are
        app.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE).edit()
            .putString(SharedPrefsConstants.PS_PREFS_KEY.name, NavigationItem.Editions.type) // reading mode
            .putString(SharedPrefsConstants.PUSH_TOPICS_KEY.name, """{"Sport":false}""") // push topics, moved to the config's sections
            .putBoolean(SharedPrefsConstants.NOTIFICATION_MIGRATION.name, true)
            .putBoolean("shouldShowDeveloperOptions", true).commit() // developer options unlocked
        // Signing out must end the session but leave the preferences written just above, which the
        // next view model reads back below.
        compose.onNodeWithText("Sign out").performClick()
        // The model's flag is checked only after the security manager reports signed out.
        ComposeTesting.pumpUntil { !security.isLoggedIn() }
        assertTrue(model.signedIn.value == false)

        // runBlocking lets getAppConfig finish, so the config-dependent values such as the saved
        // topics are in place before the assertions.
        val next = SettingsTesting.newViewModel().also { runBlocking { it.getAppConfig() } } // the next start's settings, with the config loaded
        assertEquals(NavigationItem.Editions.type, next.readerPref.value)
        // The stored JSON {"Sport":false} must come back as a map with that one entry unchanged.
        assertEquals(hashMapOf("Sport" to false), next.loadSubscribedTopics())
        assertEquals(true, next.isDebugMode.value)
    }

    @Test
    fun theAccountDeletionDialogsButtonsReadOnItInBothThemes() {
        // No config is set because the dialog takes only the model.
        val model = SettingsTesting.newViewModel()
        // dark is Compose state, so flipping it recomposes the theme without launching again.
        val dark = mutableStateOf(false)
        var surface = Color.Unspecified
        // surface is captured inside the theme on every recomposition, so it always holds the
        // dialog container colour of the theme now shown.
        ComposeTesting.launch { ParentAppTheme(dark.value) { surface = AlertDialogDefaults.containerColor; ConfirmAccountDelete(model) {} } }
        for (night in listOf(false, true)) {
            dark.value = night
            // Waits for the recomposition with the new theme before any colours are read.
            compose.waitForIdle()
            for (button in listOf("contactTap", "cancel").map(TranslateString::getTranslation)) { // as the app has them translated
                // Sorting descending puts the brighter luminance first, so the ratio below is at
                // least 1 whichever colour is lighter.
                val (light, deep) = listOf(colourOf(button).luminance(), surface.luminance()).sortedDescending()
                // This is the contrast ratio (L1 + 0.05) / (L2 + 0.05), which must reach 4.5;
                // black on white gives 1.05 / 0.05 = 21 and passes, while a luminance of 0.2 on
                // white gives 1.05 / 0.25 = 4.2 and fails.
                assertTrue("$button in ${if (night) "dark" else "light"} theme", (light + 0.05f) / (deep + 0.05f) >= 4.5f)
            }
        }
    }

    @Test
    fun aRestoreThatFindsNothingOwnedSaysSo() {
        // The billing stub is installed before the security manager starts, so the restore below
        // asks the stub.
        PlayStoreBilling.install()
        val config = LoginTesting.start()
        val security = LoginTesting.startAppSdk(config)
        // The restore is tapped only once the security manager has finished starting.
        ComposeTesting.pumpUntil { security.isInitComplete() }
        val model = SettingsTesting.newViewModel().apply { appConfig = config }
        // The sign-in page of the logins that take no password here (as the settings' account tab shows it), in the app's kind of activity
        ComposeTesting.launch(FragmentActivity::class.java) { LoginPage(model, config, {}, {}, {}) }

        compose.onNodeWithText("Restore in-app purchases").performClick()
        ComposeTesting.pumpUntil { compose.onAllNodesWithText("No purchases were found to restore.").fetchSemanticsNodes().isNotEmpty() }
        // A restore that finds nothing must not grant a subscription.
        assertFalse(security.hasSubscription())
    }
}
