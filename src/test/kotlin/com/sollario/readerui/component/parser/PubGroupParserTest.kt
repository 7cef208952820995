/*
 * Checks how PubGroupParser builds a group from JSON: the main edition, an archive from backIssues
 * and magazines from liftouts. It also checks that text which is not a JSON object gives null.
 * Before each test the reader manager is initialised and the default locale is set to the UK,
 * because the expected date texts are in UK form. The locale is restored after each test.
 */
package com.sollario.readerui.component.parser

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PubGroupParserTest {
    /**
     * Kept so that restoreLocale can undo the change for later tests in the same JVM.
     */
    private val locale = Locale.getDefault()

    @Before
    fun startReader() {
        Locale.setDefault(Locale.UK)
        var verdict: Boolean? = null
        ReaderManagerInstance.init(ReaderManager(ApplicationProvider.getApplicationContext<Application>()), "api-key") { verdict = it }
        // The wait ends on either verdict, so a failed start-up is not caught here.
        waitOnMain { verdict != null }
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun publicationGroupGivesMainArchiveAndMagazinesWithFormattedDates() {
        val group = PubGroupParser().parse("""{
            "main": {"editionGUID": "e-7", "publicationGUID": "p-1", "editionName": "Monday", "publicationName": "Riverside Times",
                     "editionReleaseDateTime": "2026-12-07T05:00:00", "lastModified": 1500},
            "backIssues": [{"editionGUID": "e-6", "editionName": "Sunday edition"}, "not an edition",
                           {"editionGUID": "e-5", "editionName": "Saturday", "editionReleaseDateTime": "2026-12-05T05:00:00"}],
            "liftouts": [{"editionGUID": "m-1", "editionName": "Weekend magazine", "editionReleaseDateTime": "2026-12-05T05:00:00"}]
        }""", -1)!!

        val main = group.mMainPublication!!
        assertEquals("e-7", main.editionGuid)
        assertEquals("p-1", main.publicationId)
        assertEquals("Riverside Times", main.publicationName)
        assertEquals("Monday 7 December 2026", main.date)
        // lastModified arrives in seconds and is expected in milliseconds: 1500 becomes 1,500,000.
        assertEquals(1_500_000L, main.lastModified)
        // an issue without a release date is dated by its name, left as it is when it is no date
        assertEquals(listOf("e-6" to "Sunday edition", "e-5" to "Saturday 5 December 2026"), group.mArchive!!.map { it.editionGuid to it.date })
        assertEquals(listOf("m-1"), group.mMagazines!!.map { it.editionGuid })
        // The archive holds only two entries, so the string in backIssues was skipped. An issue
        // with no lastModified field reads as 0.
        assertEquals(0L, group.mArchive!![0].lastModified)
    }

    @Test
    fun noGroupFromTextThatIsNoJsonObject() {
        assertNull(PubGroupParser().parse("<html>offline</html>", -1))
        // A JSON array is valid JSON but not an object, so it gives null as well.
        assertNull(PubGroupParser().parse("[]", -1))
    }
}
