/*
 * Drives the Jalritra login system through sign-in, restart, sign-out and refusal, then the
 * Jalritra SDK's subscription calls made while signed in. setUp switches the demo config to the
 * "jalritra" login type, with Jalritra settings and a reader entitlement. loginSystem builds and
 * wires a fresh system from that config on each call. A second call therefore acts as an app
 * restart that must restore the stored session.
 */
package com.app.parentapp.logins

import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.app.parentapp.logins.system.JalritraLoginSystem
import com.app.parentapp.logins.system.JalritraLoginSystemBuilder
import com.jalritra.pelcrosdk.JalritraSubscriptionManager
import com.jalritra.pelcrosdk.data.abstraction.ResultHandler
import com.jalritra.pelcrosdk.data.models.JalritraResult
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.JalritraConfigs
import com.sollario.reader_sdk.waitOnMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in to a Jalritra account and managing its subscription, against the service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class JalritraLoginTest {

    private lateinit var config: AppConfig

    @Before
    fun setUp() {
        val demo = LoginTesting.start()
        // A publisher whose accounts are kept by Jalritra: its reader opens for the plan's "reader-all"
        config = demo.copy(
            app = demo.app!!.copy(
                jalritraConfigs = JalritraConfigs("site-7", "acct-3", true, false),
                readerEntitlements = hashMapOf("reader-all" to "all")
            ),
            subscriptions = demo.subscriptions!!.copy(login = demo.subscriptions!!.login!!.copy(apploginsdk = "jalritra"))
        )
    }

    private fun loginSystem(): JalritraLoginSystem {
        // The builder is given the subscriptions config through setup before buildLoginSystem is
        // called.
        val login = JalritraLoginSystemBuilder().apply { setup(config.subscriptions!!) }.buildLoginSystem() as JalritraLoginSystem
        return LoginTesting.wire(login, config)
    }

    private fun signIn(login: ILoginSystem, email: String, password: String) =
        Answer().also { login.login(app, hashMapOf("username" to email, "password" to password), it) }.await()

    /**
     * Turns a callback-style subscription call into a direct result. The handler stores the
     * JalritraResult, and waitOnMain is polled with result != null, so result!! runs only after a
     * result has been stored.
     */
    private fun await(send: (ResultHandler) -> Unit): JalritraResult {
        var result: JalritraResult? = null
        send { result = it }
        waitOnMain { result != null }
        return result!!
    }

    @Test
    fun signInGivesTheReaderEntitlementAndStaysAcrossARestart() {
        val login = loginSystem()
        assertFalse(login.isLoggedIn())
        assertEquals(true, signIn(login, "reader@riverside.example", "river-pass-1").succeeded)
        assertTrue(login.isLoggedIn())
        assertTrue(login.getUserEntitlements())
        assertFalse(login.hasSubscriptionExpiredOfLoggedInUser())
        assertEquals("1001", login.getCustomerId())
        assertEquals("reader@riverside.example", login.getUsersEmailAddress())

        // A new system over the same stored state stands for an app restart, and it must come up
        // signed in with the entitlement.
        val restarted = loginSystem()
        assertTrue(restarted.isLoggedIn())
        assertTrue(restarted.getUserEntitlements())

        assertEquals(true, Answer().also { restarted.logout(app, it) }.await().succeeded)
        assertFalse(restarted.isLoggedIn())
        // Sign-out also clears what was stored, so yet another fresh system starts signed out.
        assertFalse(loginSystem().isLoggedIn())
    }

    @Test
    fun lapsedSubscriberHasNoReaderAndAWrongPasswordIsRefused() {
        val login = loginSystem()
        // A refused sign-in leaves the system signed out.
        assertEquals(false, signIn(login, "reader@riverside.example", "wrong").succeeded)
        assertFalse(login.isLoggedIn())

        assertEquals(true, signIn(login, "lapsed@riverside.example", "lapsed-pass-2").succeeded)
        // The lapsed account signs in successfully yet has no reader entitlement and reports its
        // subscription as expired, so a successful sign-in alone does not mean access.
        assertFalse(login.getUserEntitlements())
        assertTrue(login.hasSubscriptionExpiredOfLoggedInUser())
    }

    @Test
    fun subscriptionIsCreatedCancelledAndReactivated() {
        val login = loginSystem()
        signIn(login, "reader@riverside.example", "river-pass-1")
        // The subscription manager is given only the context; its calls succeed because of the
        // session the sign-in above left, as the refusal after sign-out shows.
        val subscriptions = JalritraSubscriptionManager(app)

        val created = await { subscriptions.createWithStripe(11, "", "tok_card", it) }
        assertEquals("success", created.data?.get("status"))
        // The reply holds an outer status for the request and a nested data map carrying the
        // subscription's own status.
        assertEquals("active", (created.data?.get("data") as Map<*, *>)["status"])
        val cancelled = await { subscriptions.cancelWith(501, it) }
        assertEquals("canceled", (cancelled.data?.get("data") as Map<*, *>)["status"])
        val reactivated = await { subscriptions.reactivateWith(501, it) }
        assertEquals("active", (reactivated.data?.get("data") as Map<*, *>)["status"])

        Answer().also { login.logout(app, it) }.await()
        // After sign-out, a cancel from a new manager is answered with status "error".
        val refused = await { JalritraSubscriptionManager(app).cancelWith(501, it) }
        assertEquals("error", refused.data?.get("status"))
    }
}
