/*
 * Renders SubscriptionsDialog and PaperCodeDialog over a PaymentsViewModel built from the SDK
 * container's config response use case, with its appConfig set to the demo config. The first test
 * fetches that config straight from the content server and installs no billing, so nothing is on
 * sale. The second installs PlayStoreBilling, waits until the security manager has its products,
 * and only then has the model load its SKUs. The third changes only the access-code error text.
 * Checks read visible texts, started intents, toasts and the security manager's state.
 */
package com.app.parentapp.screens.settings.subscriptions

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.app.parentapp.logins.LoginTesting
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.appconfig.AccessCode
import com.sollario.livesdk.data.awaitWithMainLooper
import com.sollario.livesdk.appconfig.Privacy
import com.sollario.livesdk.appconfig.Terms
import com.sollario.stubs.PlayStoreBilling
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.screens.ComposeTesting
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The paywall with no store: nothing on sale, a way to sign in instead, and the legal links; with the
 * store stand-in, the product it lists shown with the config's texts and bought unpaid; and the paper access code.
 */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    @Test
    fun unpaidThePaywallOffersSignInAndOpensTheLegalLinksInABrowserTab() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The config is fetched directly through the API, with no database step; !! fails the test
        // if the server returns none.
        val demo = ContentServerTesting.await { SollaRioApi(app).GetAppConfig("demo") }!!
        // The privacy and terms links are replaced so each URL ends in its own page name, which
        // the loop below matches.
        val config = demo.copy(subscriptions = demo.subscriptions!!.copy(privacy = Privacy("Privacy policy", "https://subscribe.sdk-vendor.example/privacy"),
            terms = Terms("Terms of service", "https://subscribe.sdk-vendor.example/service")))
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        var signIn = false
        val scenario = ComposeTesting.launch {
            // skus.value is read once at launch, and setupSkus is never called in this test, so
            // the dialog gets the model's initial SKU list.
            SubscriptionsDialog(model.skus.value, model, onDismissRequest = {}, onSignInRequest = { signIn = true })
        }
        compose.onNodeWithText("Already Subscribed?").assertExists()
        // Zero "Subscribe" nodes means no product is offered to buy.
        assertEquals(0, compose.onAllNodesWithText("Subscribe").fetchSemanticsNodes().size)

        compose.onNodeWithText("Already subscribed? Sign in here").performClick()
        // The check right after the click relies on the callback having run during performClick.
        assertTrue(signIn)

        // The first two URLs are set above; "Terms of use" is not overridden here, so its …/terms
        // URL is expected as the dialog gets it from the demo config.
        for ((link, page) in listOf("Privacy policy" to "privacy", "Terms of service" to "service", "Terms of use" to "terms")) {
            compose.onNodeWithText(link).performClick()
            scenario.onActivity {
                val tab = shadowOf(it).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, tab.action)
                assertEquals("https://subscribe.sdk-vendor.example/$page", tab.dataString)
                // Each link must open as an ACTION_VIEW intent aimed at this one browser package,
                // not through a chooser.
                assertEquals("com.android.chrome", tab.`package`)
            }
        }
    }

    @Test
    fun theStoresProductShowsWithTheConfigsTitleAndItsPriceAndUnpaidItsPurchaseFailsAndSaysSo() {
        PlayStoreBilling.install()
        val config = LoginTesting.start()
        awaitWithMainLooper { SollaRioSdk.sollaRioSdkContainer.getAppConfigUseCase("demo", 1L).last() } // as the code screen stores it
        val security = LoginTesting.startAppSdk(config)
        // Both conditions must hold before setupSkus, so the model's SKU list is filled only after
        // the products have loaded.
        ComposeTesting.pumpUntil { security.isInitComplete() && security.paymentsManager?.productsHelper?.availableProducts != null }
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        model.setupSkus()
        // The dialog reads skus.value only once at launch, so it is launched only after the list
        // is non-empty.
        ComposeTesting.pumpUntil { !model.skus.value.isNullOrEmpty() }
        ComposeTesting.launch { SubscriptionsDialog(model.skus.value, model, onDismissRequest = {}, onSignInRequest = {}) }
        compose.onNodeWithText("Monthly reader").assertExists()
        // The title comes from the config and the price from the store's product.
        compose.onNodeWithText("£4.99 a month").assertExists()

        compose.onNodeWithText("Subscribe").performClick()
        // With no paid answer from the store, the failure is shown as a toast; the test waits for
        // that exact text.
        ComposeTesting.pumpUntil { ShadowToast.getTextOfLatestToast() == "Purchase failed" }
        assertEquals(false, model.hasSubscription())
    }

    @Test
    fun aWrongPaperAccessCodeIsRefusedAndSaidSo() {
        val demo = LoginTesting.start()
        // Only codeerror is set, so the error text shown below is known.
        val config = demo.copy(subscriptions = demo.subscriptions!!.copy(accesscode = AccessCode(codeerror = "That code is not valid")))
        val security = LoginTesting.startAppSdk(config)
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        ComposeTesting.launch { PaperCodeDialog(config, model, onDismissRequest = {}, onSignInRequest = {}) }

        // The dialog has a single text field, so onNode finds it without an index.
        compose.onNode(hasSetTextAction()).performTextInput("NOT-A-CODE")
        compose.onNodeWithText("Confirm").performClick()
        ComposeTesting.pumpUntil { model.displayLoginError.value == true }
        compose.onNodeWithText("That code is not valid").assertExists()
        // A wrong code must show the error and also leave the reader signed out.
        assertFalse(security.isLoggedIn())
    }
}
