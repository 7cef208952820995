/*
 * Checks how LoginsManager picks a login system from the config's login type and passes sign-in
 * and sign-out through it. setUp registers an observer on the reader SDK's action manager that
 * records each action name, so a test can see what was announced. manager builds a LoginsManager
 * from a config and waits for its setup. withLogin changes only the login type and adds Jalritra
 * settings.
 */
package com.app.parentapp.logins

import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.logins.LoginTesting.app
import com.app.parentapp.logins.system.JalritraLoginSystem
import com.app.parentapp.logins.system.PSLoginSystem
import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.appconfig.JalritraConfigs
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.waitOnMain
import com.sollario.utilities.Listeners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The logins manager builds the login system the config names and signs in and out through it. */
@RunWith(RobolectricTestRunner::class)
class LoginsManagerTest {

    private lateinit var demo: AppConfig
    /**
     * Filled by the observer registered in setUp, in the order actions arrive, with repeats kept.
     */
    private val actions = ArrayList<Action.ActionName>()

    @Before
    fun setUp() {
        demo = LoginTesting.start()
        val actionManager = ReaderManagerInstance.getInstance().actionManager
        // Null actions and actions without a name are not recorded.
        val listener = IActionListener { action -> action?.name?.let { actions.add(it) }; false }
        actionManager.addObserver(listener)
        actionManager.enableObserver(listener)
    }

    private fun withLogin(type: String?) =
        demo.copy(app = demo.app!!.copy(jalritraConfigs = JalritraConfigs("site-7", "acct-3", true, false)), subscriptions = demo.subscriptions!!.copy(login = demo.subscriptions!!.login!!.copy(apploginsdk = type)))

    private fun manager(config: AppConfig) =
        LoginsManager(ReaderManagerInstance.getInstance().actionManager, LoginTesting.verificationManager()).apply {
            setContext(app)
            var done = false
            setup(config, HashMap(), object : Listeners.CompleteFailedListener {
                override fun complete() { done = true }
                override fun failed() { done = true }
            })
            // With no system selected, setup reports failed before it returns, as the first test
            // checks, so there is nothing to wait for.
            if (getSelectedLoginSystem() != null) waitOnMain { done }
        }

    @Test
    fun theConfiguredSystemIsBuiltAndAnUnknownOneSignsNobodyIn() {
        assertTrue(manager(demo).getSelectedLoginSystem() is PSLoginSystem)
        // A blank type builds the same username/password system as the demo's own type.
        assertTrue(manager(withLogin("")).getSelectedLoginSystem() is PSLoginSystem)
        assertTrue(manager(withLogin("jalritra")).getSelectedLoginSystem() is JalritraLoginSystem)

        val unknown = manager(withLogin("other"))
        // An unknown type leaves no system selected, and a sign-in through the manager then fails
        // with FAILED_ACCESS_CHECK.
        assertNull(unknown.getSelectedLoginSystem())
        val answer = Answer().also { unknown.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), it, null) }.await()
        assertEquals(ContentException.Reason.FAILED_ACCESS_CHECK, answer.failure?.error)
        assertFalse(unknown.isLoggedIn())

        // The app waits for the setup's answer: an unknown system is reported as failed
        var failed = false
        // setup is called again on the same manager. Its listener answers failed before setup
        // returns, which is why no wait comes before the assertion.
        unknown.setup(withLogin("other"), HashMap(), object : Listeners.CompleteFailedListener {
            override fun complete() {}
            override fun failed() { failed = true }
        })
        assertTrue(failed)
    }

    @Test
    fun signInAndOutGoThroughTheConfiguredSystemAndAreAnnounced() {
        val logins = manager(demo)
        val signIn = Answer().also { logins.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), it, null) }.await()
        assertEquals(true, signIn.succeeded)
        assertTrue(logins.isLoggedIn())
        assertEquals("reader@riverside.example", logins.getUsersEmailAddress())
        assertEquals("cust-1001", logins.getCustomerId())

        val out = Answer().also { logins.logout(app, it) }.await()
        assertEquals(true, out.succeeded)
        assertFalse(logins.isLoggedIn())
        // After sign-out the manager also reports the user as not registered.
        assertFalse(logins.isRegistered())
        // The sign-out was announced to the action manager as LOGIN_LOGOUT, and the observer
        // registered in setUp recorded it.
        assertTrue(Action.ActionName.LOGIN_LOGOUT in actions)
    }
}
