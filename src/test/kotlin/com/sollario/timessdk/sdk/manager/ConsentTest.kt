/*
 * Exercises the consent manager that the SDK provides once started. The consent banner and the
 * privacy manager appear as alert dialogs, a button press records the user's choice, and a
 * listener hears every step in order. Each test starts the SDK afresh, waits on the main thread
 * for its verdict, then attaches an Events recorder before showing anything. The second test
 * checks that the banner is not shown while the privacy manager is already open.
 */
package com.sollario.timessdk.sdk.manager

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.SdkManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    /**
     * Records each callback as a short string so a whole sequence can be compared with one list; a
     * consent change is recorded by its enum constant name, such as ACCEPTED.
     */
    private class Events : ConsentManager.ConsentListener {
        val seen = ArrayList<String>()
        override fun initialized() { seen.add("initialized") }
        override fun consentChanged(consentType: ConsentManager.ConsentType) { seen.add(consentType.name) }
        override fun bannerShown() { seen.add("banner shown") }
        override fun bannerDismissed() { seen.add("banner dismissed") }
        override fun privacyManagerShown() { seen.add("privacy shown") }
        override fun privacyManagerDismissed() { seen.add("privacy dismissed") }
        override fun failed(ex: ContentException?) { seen.add("failed") }
    }

    /**
     * Presses a button on the most recently shown dialog, then drains the main looper so that any
     * work the press posts has run before the caller asserts.
     */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun consentBannerAndPrivacyManagerShowAndReportTheChoice() {
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(ApplicationProvider.getApplicationContext<Application>(), "api-key") { verdict = it }
        waitOnMain { verdict != null }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val consent = SdkManagerInstance.getInstance().consentManager
        val events = Events()
        consent.setContentListener(events)

        consent.showConsentBanner(activity)
        assertTrue(consent.isBannerVisible)
        // On the banner the positive button accepts: the change is heard between shown and
        // dismissed, the banner is no longer visible, and loadConsentType reads the stored choice
        // back.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("banner shown", "ACCEPTED", "banner dismissed"), events.seen)
        assertFalse(consent.isBannerVisible)
        assertEquals(ConsentManager.ConsentType.ACCEPTED, consent.loadConsentType())

        consent.showPrivacyManager(activity)
        assertTrue(consent.isPrivacyManagerVisible)
        // On the privacy manager the negative button rejects; drop(3) skips the three banner
        // events already recorded above.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("privacy shown", "REJECTED", "privacy dismissed"), events.seen.drop(3))
        assertEquals(ConsentManager.ConsentType.REJECTED, consent.loadConsentType())
    }

    @Test
    fun bannerIsRefusedWhileThePrivacyManagerShows() {
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(ApplicationProvider.getApplicationContext<Application>(), "api-key") { verdict = it }
        waitOnMain { verdict != null }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val consent = SdkManagerInstance.getInstance().consentManager
        val events = Events()
        consent.setContentListener(events)
        consent.showPrivacyManager(activity)
        // With the privacy manager still open, the banner call only reports banner dismissed, with
        // no banner shown event before it, and the banner stays invisible.
        consent.showConsentBanner(activity)
        assertEquals(listOf("privacy shown", "banner dismissed"), events.seen)
        assertFalse(consent.isBannerVisible)
    }
}
