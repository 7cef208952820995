package com.app.parentapp.screens

import android.app.Application
import android.webkit.WebView
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.widget.SeekBar
import com.sollario.timessdk.ui.fragment.reader.content.TemplateWebViewFragment
import com.sollario.timessdk.ui.widget.TemplateFontAdjusterView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.viewpager.widget.ViewPager
import com.sollario.livesdk.activity.ContainerPublishedEditionReaderActivity
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.logins.LoginTesting
import com.app.parentapp.logins.LoginTesting.Answer
import com.app.parentapp.ui.fragment.EditionTabArchive
import com.app.parentapp.ui.fragment.FeedEditionPublication
import com.app.parentapp.ui.fragment.ReplicaPublicationFragment
import com.app.parentapp.usecase.GetKnownAppConfigUseCase
import com.app.parentapp.usecase.GetPublicationsUseCase
import com.app.parentapp.viewmodels.EditionsViewModel
import com.google.android.material.tabs.TabLayout
import com.sollario.configlib.model.App
import com.sollario.configlib.model.ConfigModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.waitOnMain
import com.google.android.material.datepicker.MaterialDatePicker
import android.widget.TextView
import com.sollario.readerui.R
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.timessdk.SdkManagerInstance
import kotlinx.coroutines.flow.last
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Editions tab as MainActivity composes it, against the content server stand-in's demo app, with the
 * reader SDK set up as the code screen does and a signed-in reader: its archive holds a tab for each
 * publication of the config, lists their editions, narrows the replica archive to a picked date and
 * refreshes the published editions on a pull; a published edition downloads from its row (refused on
 * a mobile network with wifi-only set), opens in the app's reader on its template pages, shown with no error (text size
 * set with the slider of the reader's bar) and is deleted; one tapped before its download is fetched and then shown on its
 * template pages (its page template held back by the content server), its bar back; offline,
 * a replica edition's download says there is no connection.
 */
@RunWith(RobolectricTestRunner::class)
class EditionsTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val mainThread = ComposeTesting.MainThreadRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = ContentServerTesting.server
    private lateinit var activity: AppCompatActivity

    @Before
    fun openTheEditionsTab() {
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        server.setPublishedUpTo("2026-12-07")
        val config = LoginTesting.start()
        val security = LoginTesting.startAppSdk(config)
        Answer().also { security.login(app, hashMapOf("username" to "reader@riverside.example", "password" to "river-pass-1"), null, it) }.await()
        SdkManagerInstance.getInstance().setConfigModel(ConfigModel(app = App(config.app?.accountguid), archive = config.archive))
        val container = SollaRioSdk.sollaRioSdkContainer
        ContentServerTesting.await { container.getAppConfigUseCase("demo", 1L).last() }

        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, AppCompatActivity::class.java))
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val model = EditionsViewModel(GetPublicationsUseCase(container.appConfigRepository), GetKnownAppConfigUseCase(container.appConfigDao))
        activity.setContent { EditionsView(config, activity.supportFragmentManager, model) }
    }

    @After
    fun allEditionsPublished() {
        server.setPublishedUpTo(null)
        server.holdTemplates(false)
    }

    /** Runs the main looper, its clock on by a frame each round (Compose draws on frames), until [done]. */
    private fun pump(done: () -> Boolean) = waitOnMain(20_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        done()
    }

    private fun archive() = activity.supportFragmentManager.fragments.filterIsInstance<EditionTabArchive>().firstOrNull()

    private inline fun <reified T> listIn(): RecyclerView? =
        archive()?.childFragmentManager?.fragments?.flatMap { listOf(it) + it.childFragmentManager.fragments }
            ?.filterIsInstance<T>()?.firstOrNull()?.let { (it as androidx.fragment.app.Fragment).view?.findViewById(R.id.ps_newsstand_archiveContainer) }

    /** The archive list of a publication fragment T once it lists editions, measured and laid out at the given height. */
    private inline fun <reified T> laidOutListIn(height: Int): RecyclerView {
        pump { guids(listIn<T>()).isNotEmpty() }
        return listIn<T>()!!.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, height)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun guids(list: RecyclerView?) = (list?.adapter as? BasicContentAdapter<Any>)?.items.orEmpty()
        .map { if (it is IBrowsable) it.editionGuid else (it as PageCollection).editionGuid }

    @Test
    fun theArchiveHoldsTheConfigsPublicationsListsTheirEditionsAndRefreshesOnAPull() {
        pump { guids(listIn<FeedEditionPublication>()).isNotEmpty() && guids(listIn<ReplicaPublicationFragment>()).isNotEmpty() }
        val tabs = archive()!!.requireView().findViewById<TabLayout>(R.id.ps_multiGroup_tabLayout)!!
        assertEquals(listOf("Daily paper", "Today's paper"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val replica = listIn<ReplicaPublicationFragment>()!!
        assertEquals(listOf("ed-2026-12-14", "ed-2026-12-07"), guids(replica))

        // The replica archive's date picker: a day before the newest edition keeps the editions up to it, under the newest.
        laidOutListIn<ReplicaPublicationFragment>(4000)
        val shown = (replica.adapter as BasicContentAdapter<*>).items
        replica.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ps_item_datePickerButton2)!!.performClick()
        val publication = archive()!!.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ReplicaPublicationFragment>().single()
        var picker: MaterialDatePicker<*>? = null
        pump { picker = publication.childFragmentManager.findFragmentByTag("archive_datepicker") as MaterialDatePicker<*>?; picker?.dialog?.isShowing == true }
        val selector = MaterialDatePicker::class.java.getDeclaredField("dateSelector").apply { isAccessible = true }.get(picker)
        selector.javaClass.getMethod("select", Long::class.javaPrimitiveType).invoke(selector, 1_796_860_800_000L) // 2026-12-10 UTC
        (MaterialDatePicker::class.java.getDeclaredField("confirmButton").apply { isAccessible = true }.get(picker) as View).performClick()
        pump { (replica.adapter as BasicContentAdapter<*>).items !== shown }
        assertEquals(listOf("ed-2026-12-14", "ed-2026-12-07"), guids(replica))
        assertEquals("10th December 2026", replica.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.ps_item_datePickerButton1Text)!!.text.toString())
        val feed = listIn<FeedEditionPublication>()!!
        assertEquals(listOf("ed-2026-12-07"), guids(feed))

        // The next edition is published; a pull on the list fetches it.
        server.setPublishedUpTo(null)
        val pull = (feed.parent as SwipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        pump { guids(listIn<FeedEditionPublication>()) == listOf("ed-2026-12-14", "ed-2026-12-07") }
    }

    @Test
    fun aFeedEditionDownloadsFromItsRowOpensInTheReaderOnItsPagesAndIsDeleted() {
        val list = laidOutListIn<FeedEditionPublication>(1920)
        val manager = SdkManagerInstance.getInstance().publishedEditionsManager!!
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val downloadButton = row.findViewById<View>(R.id.ps_downloadButton_image)!!

        // Wifi-only set and the device on a mobile network: the tap starts no download.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        SdkManagerInstance.getInstance().readerManager.preferenceManager.setDownloadOnWifiOnly(true)
        downloadButton.performClick()
        pump { true }
        assertFalse(manager.downloadsManager!!.isDownloadInProgress("ed-2026-12-07"))
        assertNull(manager.isEditionDownloaded("ed-2026-12-07"))

        // On wifi it downloads and shows as downloaded.
        LoginTesting.online()
        downloadButton.performClick()
        pump { manager.isEditionDownloaded("ed-2026-12-07") != null }

        // A tap on the row opens it in the app's reader, on its template pages rendered in the web view.
        row.performClick()
        pump { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ContainerPublishedEditionReaderActivity::class.java.name, opened.component?.className)
        val reader = Robolectric.buildActivity(ContainerPublishedEditionReaderActivity::class.java, opened).setup().get()
        val pager = reader.findViewById<ViewPager>(com.sollario.timessdk.R.id.readerPager)!!
        pump { (pager.adapter as SdkTemplatesPagesAdapter?)?.getExistingFragment(0) is TemplatePageFragment }
        assertEquals(3, pager.adapter!!.count)
        var web: WebView? = null
        pump {
            val page = (pager.adapter as SdkTemplatesPagesAdapter).getExistingFragment(0) as TemplatePageFragment
            web = page.childFragmentManager.fragments.filterIsInstance<TemplateWebViewFragment>().firstOrNull()?.webView
            web != null && shadowOf(web).lastLoadDataWithBaseURL != null
        }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Flood defences to be tested on the quay"))
        assertNull(pager.findViewById<View>(com.sollario.reader_sdk.R.id.reader_sdk_errorCard_message))

        // The reader's header bar: Text size opens the slider, and the page shown takes the size chosen.
        val header = reader.findViewById<ViewGroup>(com.sollario.timessdk.R.id.navigationBar)!!
        (0 until header.childCount).map { header.getChildAt(it) as TextView }.single { it.text == "Text size" }.performClick()
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val slider = views((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView).filterIsInstance<TemplateFontAdjusterView>().single()
        (slider.getChildAt(0) as SeekBar).progress = 3
        pump { shadowOf(web).lastEvaluatedJavascript == "setTextSize(2.0)" }

        // A second tap on the download button deletes it.
        downloadButton.performClick()
        pump { manager.isEditionDownloaded("ed-2026-12-07") == null }
    }

    @Test
    fun aFeedEditionTappedBeforeItIsDownloadedIsFetchedAndThenShown() {
        val list = laidOutListIn<FeedEditionPublication>(1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The page template comes late: once asked for, it is answered when the reader shows the edition, or at once
        // while the download has not reported its first stage (the edition's file list kept) without it.
        server.holdTemplates(true)
        row.performClick()
        pump { shadowOf(app).peekNextStartedActivity() != null }
        val opened = Robolectric.buildActivity(ContainerPublishedEditionReaderActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val pager = { opened.get().findViewById<ViewPager>(com.sollario.timessdk.R.id.readerPager) }
        pump { server.templateAsked() }
        pump { (pager()?.adapter?.count ?: 0) == 3 || SdkManagerInstance.getInstance().publishedEditionsManager!!.getPublishedEditionsContentModel("ed-2026-12-07") == null }
        server.holdTemplates(false)
        pump { (pager()?.adapter?.count ?: 0) == 3 }
        // Its page is shown, filled from the template.
        var web: WebView? = null
        pump {
            val page = (pager()!!.adapter as SdkTemplatesPagesAdapter).getExistingFragment(0) as? TemplatePageFragment
            web = page?.childFragmentManager?.fragments?.filterIsInstance<TemplateWebViewFragment>()?.firstOrNull()?.webView
            web != null && shadowOf(web).lastLoadDataWithBaseURL != null
        }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Flood defences to be tested on the quay"))
        // The reader's bar, hidden (animated) for the download, is back once the edition is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val header = opened.get().findViewById<View>(com.sollario.timessdk.R.id.navigationBar)!!
        assertEquals(View.VISIBLE to 1f, header.visibility to header.alpha)
        opened.pause().stop().destroy()
    }

    @Test
    fun offlineAReplicaEditionsDownloadSaysThereIsNoConnection() {
        val replica = laidOutListIn<ReplicaPublicationFragment>(4000)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        replica.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ps_downloadButton_image)!!.performClick()
        var message: TextView? = null
        pump { message = activity.window.decorView.findViewById(com.google.android.material.R.id.snackbar_text); message != null }
        assertEquals("No connection: connect to the internet to download", message!!.text.toString())
        LoginTesting.online()
    }
}
