package com.sollario.readerui.fragment

import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.sollario.livesdk.network.ContentHosts
import com.sollario.livesdk.network.ContentServerTesting
import com.sollario.reader_sdk.waitOnMain
import com.sollario.readerui.R
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.timessdk.SdkManagerInstance
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.widget.PSTitledContentRecycler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsstandTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val publication = PublicationModel("pub-riverside-daily", "Riverside Gazette", null, null)

    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = android.R.id.content + 1 })
        }
    }

    @Before
    fun startSdk() {
        System.setProperty(ContentHosts.PROPERTY, ContentServerTesting.server.baseUrl())
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(app, "api-key") { verdict = it }
        waitOnMain { verdict != null }
    }

    private fun show(fragment: androidx.fragment.app.Fragment): HostActivity {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content + 1, fragment).commitNow()
        return activity
    }

    private fun archiveOf(activity: HostActivity): RecyclerView? =
        activity.findViewById<RecyclerView?>(R.id.ps_newsstand_archiveContainer)

    @Test
    fun publicationTabListsItsEditionsFromTheContentServer() {
        val tabs = MultiPublicationFragment(null, null, null, null)
        val activity = show(tabs)
        tabs.setPublicationsList(arrayListOf(publication))
        waitOnMain { (archiveOf(activity)?.adapter?.itemCount ?: 0) > 0 }

        val archive = archiveOf(activity)!!
        val adapter = archive.adapter as com.sollario.readerui.component.adapter.BasicNewsstandAdapter
        assertEquals(listOf("ed-2026-12-14", "ed-2026-12-07"), adapter.items.map { it.editionGuid })
        archive.measure(0, 0); archive.layout(0, 0, 1080, 4000)
        waitOnMain { archive.childCount == 2 }
        assertEquals("Monday 14 December 2026", archive.getChildAt(0).findViewById<android.widget.TextView>(R.id.ps_item_title)!!.text.toString())
    }
}
