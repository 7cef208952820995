/*
 * Checks that access questions reach the security manager the reader manager builds through
 * getNewSecurityManager. It also checks that a refused check reaches the listener as a
 * FAILED_ACCESS_CHECK exception. EditionSecurityManager answers from the access type and edition
 * guid alone, and it records every guid it is asked about. That record lets the test see which
 * calls reached it and in what order.
 */
package com.sollario.reader_sdk

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.ISecurityManager
import com.sollario.reader_sdk.component.security.PSSecurityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Opens only the editions it was told of, as an app's security manager would decide. */
    class EditionSecurityManager(readerManager: IReaderManager) : PSSecurityManager(readerManager) {
        // Guids in call order, with nulls kept.
        val asked = mutableListOf<String?>()
        override fun hasAccess(accessType: String, isFeedEdition: Boolean?, editionGuid: String?, publicationGuid: String?): Boolean {
            asked.add(editionGuid)
            // Both the access type and the guid must match; any other pair is refused.
            return accessType == "Reader" && editionGuid == "open-edition"
        }
    }

    @Test
    fun accessCheckReachesTheRegisteredSecurityManager() {
        // Clears the registered manager, so init registers this one and not one left over from an
        // earlier test.
        ReaderManagerInstance::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val readerManager = object : ReaderManager(app) {
            override fun getNewSecurityManager(readerManager: IReaderManager): ISecurityManager = EditionSecurityManager(readerManager)
        }
        var ready = false
        ReaderManagerInstance.init(readerManager, "api-key") { ready = it }
        // ready turns true only on a successful init; a false verdict keeps the wait going until
        // its timeout.
        waitOnMain { ready }

        // Read through the registry, to show that the registered manager hands out the overriding
        // security manager.
        val securityManager = ReaderManagerInstance.getInstance().securityManager
        assertTrue(securityManager.hasAccess("Reader", true, "open-edition", "pub-1"))
        assertFalse(securityManager.hasAccess("Reader", true, "locked-edition", "pub-1"))
        // The test expects the three-argument overload to reach the same override, since it adds
        // the third entry of asked. It is refused because the access type differs.
        assertFalse(securityManager.hasAccess("App", "open-edition", "pub-1"))
        assertEquals(listOf("open-edition", "locked-edition", "open-edition"), (securityManager as EditionSecurityManager).asked)
    }

    @Test
    fun refusedAccessIsReportedToTheReturnListener() {
        val securityManager = ReaderManager(app).securityManager
        var failure: ContentException? = null
        // success throws, so the test fails if the refusal is reported as a success.
        securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.INVALID_ACCESS, object : ISecurityCheckListener {
            override fun success() = error("access was refused")
            override fun failed(exception: ContentException?) { failure = exception }
        })
        assertEquals(ContentException.Reason.FAILED_ACCESS_CHECK, failure?.error)
        // Without a login or payments system nothing is open to the user beyond the free content
        assertFalse(securityManager.isLoggedIn)
        assertFalse(securityManager.hasSubscription())
    }
}
