/*
 * Robolectric tests for the fragment that opens one published edition, by id, under a toolbar.
 * Before each test the SDK is pointed at the test content server, started online, and made to
 * download the published editions list. Setup waits for each step's callback but never checks its
 * result. Each test then hosts the fragment through show(). The first watches the reader's
 * shown-view actions and waits for the reader fragment. The second removes the network and expects
 * the offline error dialog.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.TestKeyStore
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.util.PublishedEditionsListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager

@RunWith(RobolectricTestRunner::class)
class PublishedEditionsWithToolbarTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startSdkWithTheEditionsList() {
        // The content host is set before the SDK is initialised, so the SDK starts with the test
        // server's base URL.
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        TestKeyStore.install()
        LoginTesting.online()
        SdkManagerInstance.init(LiveAppSdkManager())
        // verdict stays null until initSdk's callback fires, and waitOnMain polls until then; the
        // value itself is never asserted.
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { verdict = it }
        waitOnMain { verdict != null }
        // Both deliverContent and failed set listed, so setup goes on once the list download ends,
        // whether it succeeded or failed.
        var listed = false
        SdkManagerInstance.getInstance().publishedEditionsManager!!.downloadPublishedEditions(null, app.getString(R.string.accountGuid),
            app.getString(R.string.applicationGuid), ContentOptions().apply { shouldSaveRecord = true }, object : PublishedEditionsListener {
                override fun deliverContent(publishedEditionsModel: PublishedEditionsModel?) { listed = true }
                override fun failed(ex: ContentException?) { listed = true }
            })
        waitOnMain { listed }
    }

    private fun show(edition: String): PublishedEditionsWithToolbarFragment {
        // The edition id reaches the fragment only through the "arg_edition_id" argument.
        val toolbarReader = PublishedEditionsWithToolbarFragment().apply { arguments = Bundle().apply { putString("arg_edition_id", edition) } }
        // Each call builds a new activity driven through setup(), so no two fragments share a
        // host.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its child fragment manager and view exist
        // when show returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, toolbarReader).commitNow()
        return toolbarReader
    }

    @Test
    fun requestedEditionIsDownloadedBehindTheLoadingScreenAndOpensInTheReader() {
        val shown = ArrayList<Any?>()
        // Records the CUSTOM_VIEW param of every SHOWN_VIEW action, in order; actions with any
        // other name are ignored.
        ReaderManagerInstance.getInstance().actionManager.addObserver(IActionListener {
            if (it?.name == Action.ActionName.SHOWN_VIEW) shown.add(it.params[Action.ActionParam.CUSTOM_VIEW]); false
        })
        val toolbarReader = show("ed-2026-12-07")
        val children = toolbarReader.childFragmentManager
        // The wait ends only when a TemplateReader sits in the target and the inlay target holds
        // nothing.
        waitOnMain { children.findFragmentById(R.id.reader_fragment_target) is TemplateReader && children.findFragmentById(R.id.reader_fragment_inlayTarget) == null }

        // Exactly one custom view was shown, the loading screen, and nothing after it.
        assertEquals(listOf("PublishedEditionLoadingScreen"), shown)
        assertEquals("ed-2026-12-07", (children.findFragmentById(R.id.reader_fragment_target) as TemplateReader).getPageCollection()?.editionGuid)
        assertEquals(View.VISIBLE, toolbarReader.requireView().findViewById<View>(R.id.reader_fragment_target)!!.visibility)
    }

    @Test
    fun offlineWithTheEditionNotDownloadedItSaysSo() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network an empty capabilities instance, so the device reads as offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val toolbarReader = show("ed-2026-12-07")
        waitOnMain { ShadowDialog.getLatestDialog() != null }
        // The cast fails the test if the latest dialog is not an androidx AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.error_opening_offline), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // No fragment is placed in the inlay target when the edition cannot be fetched.
        assertNull(toolbarReader.childFragmentManager.findFragmentById(R.id.reader_fragment_inlayTarget))
    }
}
