/*
 * Checks what the app's start leaves behind, under Robolectric, which creates the manifest's
 * Application before the test: that Application is the app's own class, the live SDK's preferences
 * work, and the push manager is initialised.
 */
package com.app.parentapp

import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.util.LiveSDKPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (the Application from the manifest) sets up the live SDK's preferences and push. */
@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun startSetsUpTheLiveSdkPreferences() {
        assertTrue(ApplicationProvider.getApplicationContext<android.app.Application>() is Application)
        // A write followed by a read of the same key shows the preferences store is usable; a
        // failed write would return the null default.
        LiveSDKPreferences.putString("deeplink_model", "{}")
        assertEquals("{}", LiveSDKPreferences.getString("deeplink_model", null))
        assertTrue(PushManager.getInstance().isPushManagerInitialised)
    }
}
