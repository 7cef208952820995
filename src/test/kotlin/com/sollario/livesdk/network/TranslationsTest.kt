/*
 * Fetches a language's default translations and an app's own, merges them into TranslateString,
 * and checks lookups. An unknown language gives an empty map.
 */
package com.sollario.livesdk.network

import androidx.test.core.app.ApplicationProvider
import com.app.parentapp.usecase.GetAppTranslationsUsecase
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.util.translation.TranslateString
import kotlinx.coroutines.flow.single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TranslationsTest {

    private val usecase = GetAppTranslationsUsecase(SollaRioApi(ApplicationProvider.getApplicationContext()))

    @Test
    fun translationsReplaceUiStrings() {
        val defaults = await { usecase("fr").single() }
        val own = await { usecase("fr", "app-riverside-0001").single() }
        // In Map.plus the right-hand map wins on duplicate keys, so the app's own strings override
        // the defaults.
        TranslateString.setTranslations(HashMap(defaults + own))

        assertEquals("Chercher dans la Gazette", TranslateString.getTranslation("search"))
        assertEquals("Annuler", TranslateString.getTranslation("cancel"))
        // A key with no translation keeps its English default.
        assertEquals("Dismiss", TranslateString.getTranslation("dismiss"))
        // An unknown key comes back as the key itself.
        assertEquals("noSuchKey", TranslateString.getTranslation("noSuchKey"))
    }

    @Test
    fun missingLanguageGivesNoTranslations() {
        // A missing language gives an empty map, not an error.
        assertTrue(await { usecase("xx", "app-riverside-0001").single() }.isEmpty())
    }
}
