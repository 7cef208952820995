package com.app.parentapp.logins

import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.app.parentapp.logins.system.PSLoginSystem
import com.app.parentapp.logins.system.PSLoginSystemBuilder
import com.sollario.livesdk.managers.verification.UserPreferences
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.waitOnMain
import com.sollario.utilities.Listeners
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.stubs.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in with a username and password (the demo app's "pslogin"), against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
class PSLoginTest {

    private lateinit var config: AppConfig

    @Before
    fun setUp() {
        config = LoginTesting.start()
    }

    /** The login system as LoginsManager.setup builds and wires it, set up (restoring any session). */
    private fun loginSystem(): ILoginSystem {
        val builder = PSLoginSystemBuilder().apply { setup(config.subscriptions!!) }
        val login = builder.buildLoginSystem()
        return LoginTesting.wire(login, config)
    }

    private fun signIn(login: ILoginSystem, password: String, username: String = "reader@riverside.example") =
        Answer().also { login.login(app, hashMapOf("username" to username, "password" to password), it) }.await()

    /** As MainActivity's resume after a pause does (loginWithBrowser(config, false)): reauthorise with the login params. */
    private fun resume(login: ILoginSystem) {
        var done = false
        login.reauthorize(hashMapOf("loginType" to "pslogin", "source" to "riverside-app"), object : Listeners.CompleteFailedListener {
            override fun complete() { done = true }
            override fun failed() { done = true }
        })
        waitOnMain { done }
    }

    private fun lastCheck() = UserPreferences.getLong("last_check", -1)

    @Test
    fun signInStaysAcrossARestartUntilSignOut() {
        val login = loginSystem()
        assertFalse(login.isLoggedIn())

        assertEquals(true, signIn(login, "river-pass-1").succeeded)
        assertEquals(ILoginSystem.LoginState.LOGGEDIN, login.getLoginState())
        assertEquals("cust-1001", login.getCustomerId())
        assertEquals("reader@riverside.example", login.getUsersEmailAddress())

        val restarted = loginSystem()
        assertTrue(restarted.isLoggedIn())
        assertEquals(ILoginSystem.LoginState.LOGGEDIN, restarted.getLoginState())
        assertEquals("cust-1001", restarted.getCustomerId())

        val out = Answer().also { restarted.logout(app, it) }.await()
        assertEquals(true, out.succeeded)
        assertFalse(restarted.isLoggedIn())
        assertNull(restarted.getUsersEmailAddress())
        assertFalse(loginSystem().isLoggedIn())
    }

    @Test
    fun aResumeAsksThePortalAgainOnlyOnceTheCheckIsDueAndSignsOutWhenRefused() {
        val login = loginSystem()
        assertEquals(true, signIn(login, "river-pass-1").succeeded)
        val checked = lastCheck()
        resume(login) // the portal's answer holds for 60 minutes
        assertEquals(checked, lastCheck())
        assertEquals(ILoginSystem.LoginState.LOGGEDIN, login.getLoginState())

        // This account's answer holds for 0 minutes: each resume asks again, with the stored credentials.
        assertEquals(true, signIn(login, "lapsed-pass-2", "lapsed@riverside.example").succeeded)
        val signedIn = lastCheck()
        Thread.sleep(2)
        resume(login)
        assertTrue(lastCheck() > signedIn)
        assertEquals(ILoginSystem.LoginState.NOACCESS_LOGGEDIN, login.getLoginState())

        // The portal out of reach and no answer of it kept: the resume keeps the stored sign-in for the next check.
        LoginTesting.verificationManager().onLogout()
        System.setProperty(ContentHosts.PROPERTY, ContentServer.start(0).apply { stop() }.baseUrl())
        resume(login)
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        assertEquals("lapsed@riverside.example", login.getUsersEmailAddress())

        // The stored password no longer matches the account's (changed elsewhere): the resume signs out.
        UserPreferences.putString(PSLoginSystem.USER_DETAILS_KEY, UserPreferences.getString(PSLoginSystem.USER_DETAILS_KEY, "")!!.replace("lapsed-pass-2", "old-pass"))
        Thread.sleep(2)
        resume(login)
        assertFalse(login.isLoggedIn())
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = loginSystem()
        val answer = signIn(login, "not-the-password")
        assertEquals(false, answer.succeeded)
        assertEquals(ContentException.Reason.FAILED_ACCESS_CHECK, answer.failure?.error)
        assertFalse(login.isLoggedIn())
        assertFalse(loginSystem().isLoggedIn())
    }
}
