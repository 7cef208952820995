package com.sollario.livesdk.network

import android.os.Looper
import com.sollario.stubs.ContentServer
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The content server stand-in for the tests, started once on a free loopback port; and a way to
 * wait, with the app pointed at it, for a suspend call whose answer Volley delivers on the main
 * looper.
 */
object ContentServerTesting {

    val server: ContentServer by lazy { ContentServer.start(0) }

    /** A file of the shipped content. */
    fun contentFile(path: String): Path = ContentServer.findContent().resolve(path)

    fun <T> await(block: suspend () -> T): T = await(server, block)

    fun <T> await(server: ContentServer, block: suspend () -> T): T {
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        val deadline = System.currentTimeMillis() + 15_000
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "no answer in time" }
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }
}
