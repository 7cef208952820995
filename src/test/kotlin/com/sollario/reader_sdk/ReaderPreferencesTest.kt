/*
 * Checks that reader settings outlive the manager that wrote them. Date picker values, the
 * Wi-Fi-only flag and the auto-cleaner's purge interval are each written through one ReaderManager
 * and read back through a new one on the same application context. It also sends UPDATE_SETTING
 * actions through the action manager. It then checks that checkPurge deletes downloaded editions
 * only after the interval, counted from the stored selection timestamp, has passed. Database reads
 * answer through listeners, so each one is waited for on the main looper.
 */
package com.sollario.reader_sdk

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.automation.PSAutoCleaner
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.misc.DatePickerSetting
import com.sollario.utilities.Listeners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReaderPreferencesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val readerManager = ReaderManager(app)

    @Test
    fun datePickerWifiOnlyAndPurgeIntervalAreStoredAndReadBack() {
        val preferences = readerManager.preferenceManager
        val latest = ReaderEdition().apply { editionGuid = "e9"; date = "2024-03-05" }
        // setDatePickerValue keys the setting by the publication guid given as its first argument;
        // saveDatePickerValue below keys it by the id carried in the setting itself.
        preferences.setDatePickerValue("pub1", DatePickerSetting().apply {
            dateTimestamp = 1_709_596_800_000L
            timestamp = 42L
            latestEdition = latest
        })
        preferences.saveDatePickerValue(DatePickerSetting("app1", 1_700_000_000_000L))

        // A new manager reads what was stored
        val stored = ReaderManager(app).preferenceManager
        // A fresh manager holds nothing in memory from the first one, so what it returns must come
        // from storage; !! fails the test if nothing was stored.
        val pub = stored.getDatePickerValue("pub1")!!
        assertEquals(1_709_596_800_000L, pub.dateTimestamp)
        assertEquals(42L, pub.timestamp)
        assertEquals("e9", pub.latestEdition?.editionGuid)
        assertEquals(1_700_000_000_000L, stored.getDatePickerValue("app1")?.dateTimestamp)

        // The Wi-Fi switch of the settings sends this action
        val wifiOnly = Action(Action.ActionName.UPDATE_SETTING, "DataUsage").apply {
            // FLAG names the setting to change and VALUE gives the value it takes. Without VALUE
            // the flag toggles, as settingsActionsWithoutValueToggleAndStorageSetsTheInterval
            // shows.
            addParam(Action.ActionParam.FLAG, "downloadOnWifiOnly")
            addParam(Action.ActionParam.VALUE, true)
        }
        // The manager is initialised before the action is sent; its callback's result is not
        // awaited.
        readerManager.init("key") {}
        readerManager.actionManager.notify(wifiOnly)
        // A new manager reads the flag, so the action must have stored it, not only changed a
        // field in memory.
        assertTrue(ReaderManager(app).isDownloadOnWifiOnly)

        // The first two arguments come back below as isEnabled and selectedInterval.
        readerManager.autoCleaner.setPurgeTimeInDays(true, 7, false, null)
        val cleaner = ReaderManager(app).autoCleaner
        assertEquals(7, cleaner.selectedInterval)
        assertTrue(cleaner.isEnabled)
        // The timestamp is recorded when the interval is chosen; checkPurge measures elapsed days
        // from it.
        assertTrue(cleaner.selectionTimestamp > 0)
    }

    @Test
    fun forgettingDatePickerValues() {
        val preferences = readerManager.preferenceManager
        preferences.saveDatePickerValue(DatePickerSetting("a", 1L))
        preferences.saveDatePickerValue(DatePickerSetting("b", 2L))
        // Clearing one key with null removes only that key; setDatePickerValues(null) then removes
        // the rest.
        preferences.setDatePickerValue("a", null)
        assertNull(preferences.getDatePickerValue("a"))
        assertEquals(2L, preferences.getDatePickerValue("b")?.dateTimestamp)
        preferences.setDatePickerValues(null)
        assertNull(preferences.getDatePickerValue("b"))
    }

    @Test
    fun settingsActionsWithoutValueToggleAndStorageSetsTheInterval() {
        readerManager.init("key") {}
        // With FLAG and no VALUE, each notify flips the Wi-Fi-only flag, so two notifies bring it
        // back to false.
        val toggle = Action(Action.ActionName.UPDATE_SETTING, "toolbar").apply {
            addParam(Action.ActionParam.FLAG, "downloadOnWifiOnly")
        }
        assertFalse(readerManager.isDownloadOnWifiOnly)
        readerManager.actionManager.notify(toggle)
        assertTrue(readerManager.isDownloadOnWifiOnly)
        readerManager.actionManager.notify(toggle)
        assertFalse(readerManager.isDownloadOnWifiOnly)

        // CUSTOM_ACTION_NAME editionStorage with VALUE -1 sets the interval to -1, and the test
        // expects that to disable the cleaner.
        readerManager.actionManager.notify(Action(Action.ActionName.UPDATE_SETTING, "toolbar").apply {
            addParam(Action.ActionParam.CUSTOM_ACTION_NAME, "editionStorage")
            addParam(Action.ActionParam.VALUE, -1)
        })
        assertEquals(-1, readerManager.autoCleaner.selectedInterval)
        assertFalse(readerManager.autoCleaner.isEnabled)
    }

    @Test
    fun purgeDeletesDownloadedEditionsOnlyOnceTheIntervalHasPassed() {
        val contentManager = readerManager.contentManager
        var stored = false
        // The edition is marked downloaded so that getEditionListFromDb(true, ...) lists it. The
        // listener overrides only deliverContent.
        contentManager.insertEdition(ReaderEdition().apply { editionGuid = "old"; isDownloaded = true },
            object : IContentManager.IContentListener<PageCollection> {
                override fun deliverContent(content: PageCollection?) { stored = true }
            })
        waitOnMain { stored }

        val cleaner = readerManager.autoCleaner
        // A two-day interval, counted from now.
        cleaner.setPurgeTimeInDays(true, 2, false, null)
        assertEquals(listOf("old"), downloadedGuids())
        var done = false
        val listener = object : Listeners.CompleteFailedListener {
            override fun complete() { done = true }
            override fun failed() { error("purge failed") }
        }
        // Right after the selection, less than two days have passed. The first purge must keep the
        // edition but still call complete.
        cleaner.checkPurge(listener)
        waitOnMain { done }
        assertEquals(listOf("old"), downloadedGuids())

        // Three days later
        app.getSharedPreferences(PSAutoCleaner.PREFS_FILE, Context.MODE_PRIVATE).edit()
            .putLong("selectionTimestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit()
        // The selection timestamp has just been rewritten in the cleaner's preference file to
        // three days ago, one day past the interval, so this purge must delete the edition.
        done = false
        cleaner.checkPurge(listener)
        waitOnMain { done }
        assertEquals(emptyList<String>(), downloadedGuids())
        // After purging, the cleaner starts a new period, so the selection timestamp is within a
        // minute of now.
        assertTrue(System.currentTimeMillis() - cleaner.selectionTimestamp < TimeUnit.MINUTES.toMillis(1))
    }

    /**
     * Lists the guids of downloaded editions. A null list leaves guids null, and waitOnMain then
     * times out.
     */
    private fun downloadedGuids(): List<String> {
        var guids: List<String>? = null
        readerManager.contentManager.getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
            override fun deliverContent(content: List<PageCollection>?) { guids = content?.map { it.editionGuid } }
            override fun failed(exception: ContentException?) { error(exception.toString()) }
        })
        waitOnMain { guids != null }
        return guids!!
    }
}
