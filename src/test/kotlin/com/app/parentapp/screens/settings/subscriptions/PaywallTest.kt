package com.app.parentapp.screens.settings.subscriptions

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.viewmodels.PaymentsViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.screens.ComposeTesting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The paywall with the store unpaid: nothing on sale, a way to sign in instead, and the legal links. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun unpaidThePaywallOffersSignInAndOpensTheTermsInABrowserTab() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val config = ContentServerTesting.await { SollaRioApi(app).GetAppConfig("demo") }!!
        val model = PaymentsViewModel(SollaRioSdk.sollaRioSdkContainer.getAppConfigResponseUseCase).apply { appConfig = config }
        var signIn = false
        val scenario = ComposeTesting.launch {
            SubscriptionsDialog(model.skus.value, model, onDismissRequest = {}, onSignInRequest = { signIn = true })
        }
        compose.onNodeWithText("Already Subscribed?").assertExists()
        assertEquals(0, compose.onAllNodesWithText("Subscribe").fetchSemanticsNodes().size)

        compose.onNodeWithText("Already subscribed? Sign in here").performClick()
        assertTrue(signIn)

        compose.onNodeWithText("Terms of use").performClick()
        scenario.onActivity {
            val tab = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, tab.action)
            assertEquals("https://subscribe.sdk-vendor.example/terms", tab.dataString)
            assertEquals("com.android.chrome", tab.`package`)
        }
    }
}
