/*
 * Starts the SDK through SdkManagerInstance with a LiveAppSdkManager, after installing the test
 * key store. It checks that initSdk reports success and that the resulting reader manager carries
 * the API key and tracking and security managers of the expected types. Finally it asks
 * ReaderManagerInstance whether the reader manager is alive.
 */
package com.sollario.timessdk

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.sollario.reader_sdk.ReaderManagerInstance
import brinelor.LiveAppSecurityManager
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun appSdkManagerSetsUpTheReaderManagerWhichReportsItselfAlive() {
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { verdict = it }
        // The loop alternates idling the main looper with short sleeps, so that work posted to the
        // looper and work finishing elsewhere can both deliver the verdict. It gives up after ten
        // seconds, and a verdict still null then fails the equality check.
        val deadline = System.currentTimeMillis() + 10_000
        while (verdict == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(true, verdict)
        // The SDK's reader manager is the very object held by ReaderManagerInstance, not a second
        // instance.
        assertSame(ReaderManagerInstance.getInstance(), SdkManagerInstance.instance.readerManager)
        assertEquals("api-key", SdkManagerInstance.getInstance().readerManager.apiKey)
        assertTrue(SdkManagerInstance.getInstance().readerManager.trackingManager is ISdkTrackingManager)
        assertTrue(SdkManagerInstance.getInstance().readerManager.securityManager is LiveAppSecurityManager)

        var alive: Boolean? = null
        // The result is asserted straight after the call with no waiting, so the alive callback
        // must run before checkReaderManagerAlive returns.
        ReaderManagerInstance.checkReaderManagerAlive(app) { alive = it }
        assertEquals(true, alive)
    }
}
