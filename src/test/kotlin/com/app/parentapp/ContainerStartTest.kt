package com.app.parentapp

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.di.SollaRioSdkContainerImpl
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start builds the SDK container; a use case taken from it writes through the
 * container's database, and its DAO reads the row back.
 */
@RunWith(RobolectricTestRunner::class)
class ContainerStartTest {

    @Test
    fun startBuildsTheContainerAndItsDatabase() {
        val container = SollaRioSdk.sollaRioSdkContainer
        assertTrue(container is SollaRioSdkContainerImpl)
        runBlocking { container.bookmarkArticleUsecase("news-1001feed-news", "ARTICLE").last() }
        val stored = runBlocking { container.bookmarkDao.getAllBookmarks() }
        assertEquals(listOf("news-1001feed-news" to "ARTICLE"), stored.map { it.articleId to it.bookmarkType })
    }
}
