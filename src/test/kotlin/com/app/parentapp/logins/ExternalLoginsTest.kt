package com.app.parentapp.logins

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.fragment.app.FragmentActivity
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.auth0.android.provider.WebAuthProvider
import com.app.parentapp.logins.system.Auth0LoginSystem
import com.app.parentapp.logins.system.GatewayLoginSystemBuilder
import com.app.parentapp.ui.fragment.GatewayLoginFragment
import brinelor.LiveAppSecurityManager
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.waitOnMain
import com.sollario.stubs.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Signing in through a page: Auth0's universal login in the browser, and the publisher's gateway page. */
@RunWith(RobolectricTestRunner::class)
class ExternalLoginsTest {

    private fun withLogin(demo: AppConfig, type: String, gatewayUrl: String? = null) =
        demo.copy(subscriptions = demo.subscriptions!!.copy(login = demo.subscriptions!!.login!!.copy(apploginsdk = type, gatewayurl = gatewayUrl)))

    /** Opens Auth0's universal login as the app does: the sign-in's answer and the tenant's page the browser is sent to. */
    private fun openAuth0LoginPage(security: LiveAppSecurityManager): Pair<Answer, Uri> {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.chrome"; name = "Main" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answer = Answer()
        security.login(activity, HashMap(), null, answer)
        return answer to shadowOf(activity).nextStartedActivity.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI", Uri::class.java)!!
    }

    /**
     * The tenant's login page opens in the browser; the tenant's answer comes back as the callback
     * intent the Auth0 SDK resumes with: here a refusal, which the sign-in reports.
     */
    @Test
    fun auth0SignInOpensTheTenantsLoginPageAndReportsItsRefusal() {
        val security = LoginTesting.startAppSdk(withLogin(LoginTesting.start(), "auth0"))
        val (answer, page) = openAuth0LoginPage(security)
        assertEquals("https://login.riverside.example/authorize", page.buildUpon().clearQuery().build().toString())
        assertEquals("riverside-app-client", page.getQueryParameter("client_id"))
        assertEquals("login", page.getQueryParameter("prompt"))
        assertEquals("${app.packageName}://login.riverside.example/android/${app.packageName}/callback", page.getQueryParameter("redirect_uri"))

        val refused = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon()
            .appendQueryParameter("error", "access_denied").appendQueryParameter("state", page.getQueryParameter("state")).build()
        assertTrue(WebAuthProvider.resume(Intent(Intent.ACTION_VIEW, refused)))
        assertEquals(false, answer.await().succeeded)
        assertFalse(security.isLoggedIn())
    }

    /**
     * The reader signs in on the tenant's page (the tenant stand-in on the content server); its
     * redirect brings the code back, which the SDK exchanges for tokens it checks against the
     * tenant's keys; the verification portal then grants access.
     */
    @Test
    fun aGrantedAuth0SignInSignsInAndStaysAcrossARestart() {
        val config = withLogin(LoginTesting.start(), "auth0")
        val security = LoginTesting.startAppSdk(config)
        val (answer, page) = openAuth0LoginPage(security)

        // The browser: the reader's e-mail and password posted on the tenant's page, whose redirect comes back to the app
        val form = URL(ContentHosts.rewriteUrl(page.toString())).openConnection() as HttpURLConnection
        form.instanceFollowRedirects = false
        form.doOutput = true
        form.outputStream.use { it.write("username=reader%40riverside.example&password=river-pass-1".toByteArray()) }
        assertTrue(WebAuthProvider.resume(Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Location")))))
        assertEquals(true, answer.await().succeeded)
        assertTrue(security.isLoggedIn())
        // The tokens stay in encrypted storage: none in the plain preferences file
        assertFalse(app.getSharedPreferences(Auth0LoginSystem.PREFS_AUTH0, Context.MODE_PRIVATE).contains(Auth0LoginSystem.PREFS_TOKEN))

        assertTrue(LoginTesting.startAppSdk(config).isLoggedIn())

        // A start that finds the portal out of reach, and no answer of it kept, leaves the sign-in for the next start
        LoginTesting.verificationManager().onLogout()
        System.setProperty(ContentHosts.PROPERTY, ContentServer.start(0).apply { stop() }.baseUrl())
        LoginTesting.startAppSdk(config)
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        assertTrue(LoginTesting.startAppSdk(config).isLoggedIn())
    }

    @Test
    fun theGatewayPagesSuccessRedirectSignsInAndStaysAcrossARestart() {
        val config = withLogin(LoginTesting.start(), "gateway", "https://portal.sdk-vendor.example/gateway")
        val security = LoginTesting.startAppSdk(config)
        // The page as the gateway login opens it (GatewayLoginSystem.login)
        val intent = Intent(app, FragmentHolderActivity::class.java)
            .putExtra("fragment_class", GatewayLoginFragment::class.qualifiedName)
            .putExtra("url", "https://portal.sdk-vendor.example/gateway")
        val controller = Robolectric.buildActivity(FragmentHolderActivity::class.java, intent).setup()
        val page = (controller.get().supportFragmentManager.fragments.single() as GatewayLoginFragment).webView

        val success = Uri.parse("sollario-riverside://login/success?userId=reader@riverside.example&code=portal-token-1001")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
            override fun getUrl() = success
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        waitOnMain { controller.get().isFinishing }
        assertTrue(security.isLoggedIn())
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertTrue(shadowOf(controller.get()).resultIntent.getBooleanExtra("userLoggedIn", false))

        assertTrue(LoginTesting.wire(GatewayLoginSystemBuilder().buildLoginSystem()!!, config).isLoggedIn())

        // Also across a restart that finds the portal's answer due (none kept) and the portal out of reach
        LoginTesting.verificationManager().onLogout()
        System.setProperty(ContentHosts.PROPERTY, ContentServer.start(0).apply { stop() }.baseUrl())
        val restarted = LoginTesting.wire(GatewayLoginSystemBuilder().buildLoginSystem()!!, config)
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        assertTrue(restarted.isLoggedIn())
    }
}
