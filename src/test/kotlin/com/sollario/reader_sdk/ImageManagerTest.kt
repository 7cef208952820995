/*
 * Checks the image manager against a local content server started on a free port. A successful
 * load must put a bitmap into the view and keep the file under the requested directory. A failing
 * load must show the placeholder, or the error drawable once one is set. Each test waits with
 * waitOnMain until the listener answers, because the answer is posted to the main looper after
 * background work. Each test also stops the server in finally, so a failing assertion leaves no
 * server running for later tests.
 */
package com.sollario.reader_sdk

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.sollario.livesdk.network.ContentHosts
import com.sollario.stubs.ContentServer
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val readerManager = ReaderManager(app)

    /**
     * Records whether either callback ran, which gives waitOnMain a condition to poll. failure
     * stays null when the load succeeds, and the first test asserts exactly that.
     */
    private class Answer : IContentManager.IContentListener<ByteContent> {
        var answered = false
        var failure: ContentException? = null
        override fun deliverContent(content: ByteContent?) { answered = true }
        override fun failed(exception: ContentException?) { failure = exception; answered = true }
    }

    @Test
    fun imageUrlIsLoadedIntoTheView() {
        // Port 0 lets the server pick any free port, and baseUrl then carries that port into the
        // requests.
        val server = ContentServer.start(0)
        // The content host property points the SDK's endpoints at the local server. It is cleared
        // in finally so later tests see the default host again.
        System.setProperty(ContentHosts.PROPERTY, server.baseUrl())
        try {
            // The cover of an edition, as the archive asks for it
            val url = readerManager.endpointManager.getImageEndpoint("ed-2026-12-14", "first", "pub-riverside-daily", "300", 0).toString()
            val view = ImageView(app)
            val cacheDir = readerManager.pathManager.getTempDirFor("thumbnails")
            val answer = Answer()
            // requestedPath tells the image manager where to keep the file; the check below looks
            // for the hashed name of the url in that directory.
            readerManager.imageManager.loadImage(view, url, ImageOptions().apply { requestedPath = cacheDir }, answer)
            waitOnMain { answer.answered }
            assertEquals(null, answer.failure)
            assertTrue(view.drawable is BitmapDrawable)
            // The image is kept under the requested path
            assertTrue(File(cacheDir, readerManager.cacheManager.getHashedName(url)).isFile)
        } finally {
            System.clearProperty(ContentHosts.PROPERTY)
            server.stop()
        }
    }

    @Test
    fun placeholderShowsWhenTheImageFails() {
        val server = ContentServer.start(0)
        try {
            // A path the server does not serve, so the load is expected to fail.
            val missing = server.baseUrl() + "/edition.sdk-vendor.example/editions/missing.png"
            val view = ImageView(app)
            val answer = Answer()
            val options = ImageOptions().apply { placeholderResource = android.R.drawable.ic_menu_report_image }
            readerManager.imageManager.loadImage(view, missing, options, answer)
            waitOnMain { answer.answered }
            // The test expects a missing image to be reported as CONNECTION_ERROR, not as a
            // separate not-found reason.
            assertEquals(ContentException.Reason.CONNECTION_ERROR, answer.failure?.error)
            // createdFromResId on the shadow tells which resource the drawable was made from, so
            // the test can tell the placeholder from the error drawable.
            assertEquals(android.R.drawable.ic_menu_report_image, shadowOf(view.drawable).createdFromResId)

            val error = Answer()
            // The same options are reused with only errorResource added, and on failure the test
            // expects it to be shown instead of the placeholder.
            options.errorResource = android.R.drawable.ic_delete
            readerManager.imageManager.loadImage(view, missing, options, error)
            waitOnMain { error.answered }
            assertEquals(android.R.drawable.ic_delete, shadowOf(view.drawable).createdFromResId)
        } finally {
            server.stop()
        }
    }
}
