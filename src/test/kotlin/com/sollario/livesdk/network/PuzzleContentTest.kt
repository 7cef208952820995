package com.sollario.livesdk.network

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.network.ContentServerTesting.await
import com.sollario.livesdk.network.volley.SollaRioApi
import com.sollario.livesdk.presentation.Resource
import com.sollario.livesdk.usecases.GetWebviewPuzzleDataUsecase
import com.sollario.livesdk.usecases.LoadPuzzlerPuzzleUseCase
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.last
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PuzzleContentTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val api = SollaRioApi(context)

    @Test
    fun webviewPuzzlesForDatesComeBack() {
        val data = await { GetWebviewPuzzleDataUsecase(api)("puzzles-riverside-web", "2026-12-01", "2026-12-14").last() }
        val json = (data as Resource.Success).data!!
        assertTrue(json.contains("quiz-2026-12-11") && json.contains("quiz-2026-12-04"))
        assertTrue(!json.contains("quiz-2026-11-27"))

        val none = await { GetWebviewPuzzleDataUsecase(api)("no-such-app", "2026-12-01", "2026-12-14").last() }
        assertTrue(none is Resource.Error)
    }

    @Test
    fun puzzlerPuzzleZipIsLoadedIntoCache() {
        val list = await { api.getStringFromUrl("https://puzzler.sdk-vendor.example/puzzler-riverside/puzzles.json") }!!
        assertTrue(list.contains("https://puzzler.sdk-vendor.example/puzzler-riverside/quick-55.zip"))

        val loaded = await { LoadPuzzlerPuzzleUseCase(api)("https://puzzler.sdk-vendor.example/puzzler-riverside/quick-55.zip", context).last() }
        val file = File(Uri.parse((loaded as Resource.Success).data).path!!)
        ZipFile(file).use { zip -> assertEquals(listOf("quick-55.json"), zip.entries().toList().map { it.name }) }
    }
}
