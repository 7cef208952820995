/*
 * Checks start-up of the shared reader manager through ReaderManagerInstance. The first init
 * registers and initialises a manager, and a later init keeps that one. A missing manager leads to
 * an app restart, and init waits for the security manager before it answers. Each test first
 * clears the private static sInstance by reflection, so it starts as a new process would.
 * initReaderManager turns init's callback into a return value by polling the main looper.
 */
package com.sollario.reader_sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.component.security.PSSecurityManager
import com.sollario.reader_sdk.component.security.ISecurityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReaderManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Returns the verdict that init passes to its callback. If no answer comes, waitOnMain throws
     * after its timeout.
     */
    private fun initReaderManager(manager: IReaderManager): Boolean? {
        var verdict: Boolean? = null
        var answered = false
        ReaderManagerInstance.init(manager, "api-key") { verdict = it; answered = true }
        waitOnMain { answered }
        return verdict
    }

    /** What a new process sees: no reader manager. */
    private fun forgetReaderManager() {
        // Reflection reaches the private static field; a static field takes null as its receiver,
        // and the second null empties it.
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun setUpOnceFromTheStartAndAlive() {
        forgetReaderManager()
        val manager = ReaderManager(app)
        assertEquals(true, initReaderManager(manager))
        assertTrue(manager.isInitialized)
        assertEquals("api-key", manager.apiKey)

        // A second set-up keeps the manager already running
        assertEquals(true, initReaderManager(ReaderManager(app)))
        // assertSame shows that the first manager is still the registered one, not the second
        // manager passed to init.
        assertSame(manager, ReaderManagerInstance.getInstance())

        var alive: Boolean? = null
        // alive is read right after the call without waiting, so the test expects the callback to
        // run at once when a manager exists.
        ReaderManagerInstance.checkReaderManagerAlive(app) { alive = it }
        assertEquals(true, alive)
    }

    @Test
    fun goneReaderManagerRestartsTheApp() {
        forgetReaderManager()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ReaderManagerInstance.checkReaderManagerAlive(app) { alive ->
            if (alive) error("no reader manager was set up") else ReaderManager.restartApp(activity)
        }
        // nextStartedActivity is the intent the activity asked to start; it is null if restartApp
        // started nothing, and the next line would then throw.
        val restart = shadowOf(activity).nextStartedActivity
        // The restart must go to the host app's start activity, named here by its full class name.
        assertEquals("com.app.parentapp.activities.AppCodeActivity", restart.component?.className)
        // CLEAR_TASK is checked with a bit mask because other flags may be set as well.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The current activity must also finish, so it is gone from the back stack.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startUpWaitsForTheSecurityManager() {
        forgetReaderManager()
        var security: SlowSecurityManager? = null
        val manager = object : ReaderManager(app) {
            override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager =
                SlowSecurityManager(readerManager).also { security = it }
        }
        var verdict: Boolean? = null
        ReaderManagerInstance.init(manager, "api-key") { verdict = it }
        // About 100 ms of looper turns (20 turns of 5 ms) give init the chance to answer early.
        // The verdict staying null shows that it is held back.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        assertEquals(null, verdict)
        assertFalse(manager.isInitialized)

        // Its set-up failing (payments with no store) leaves the reader starting without it
        security!!.finishSetUp(false)
        waitOnMain { verdict != null }
        // Even a failed set-up of the security manager is expected to give a true verdict.
        assertEquals(true, verdict)
        assertTrue(manager.isInitialized)
    }

    /** Ready only once its own set-up (say, payments) reports back. */
    class SlowSecurityManager(readerManager: IReaderManager) : PSSecurityManager(readerManager) {
        private var done = false
        /**
         * Ready only when both the base class and this class's own flag say so.
         */
        override fun isInitComplete() = super.isInitComplete() && done
        fun finishSetUp(success: Boolean) {
            done = true
            // done is set before onInitComplete, so isInitComplete already holds when the waiting
            // init is told to go on.
            onInitComplete(success)
        }
    }
}
