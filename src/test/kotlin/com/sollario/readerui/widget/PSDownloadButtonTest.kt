/*
 * Drives a PSDownloadButton built from icon attributes through its states: download icon, working
 * spinner, progress ring, completed icon and back to not downloaded. At each step it checks which
 * child view is visible and which drawable the icon holds. The button is set as an activity's
 * content view, and the main looper is idled after every state call, because the button posts its
 * view changes. A second test checks that a click on the icon reaches the click handler.
 */
package com.sollario.readerui.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.sollario.reader_sdk.widget.CircularProgressBar
import com.sollario.readerui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PSDownloadButtonTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // in a window, as on a screen: the button's state changes are posted to its views
    private val button = PSDownloadButton(
        activity,
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.iconDrawable, "@android:drawable/ic_menu_save")
            .addAttribute(R.attr.completeIconDrawable, "@android:drawable/checkbox_on_background")
            .build()
    ).also { activity.setContentView(it) }
    /**
     * Each child is looked up once by id when the test object is built, and the non-null assertion
     * fails every test in the class if the layout lacks one of them.
     */
    private val image: ImageView = button.findViewById<ImageView>(R.id.ps_downloadButton_image)!!
    private val progress: CircularProgressBar = button.findViewById<CircularProgressBar>(R.id.ps_downloadButton_progress)!!
    private val spinner: ProgressBar = button.findViewById<ProgressBar>(R.id.ps_downloadButton_spinner)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun buttonGoesFromDownloadThroughProgressToCompleteAndBack() {
        idle()
        assertNotNull(button.mDownloadImage)
        assertSame(button.mDownloadImage, image.drawable)
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(View.INVISIBLE, progress.visibility)

        button.setShowWorking()
        idle()
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(View.INVISIBLE, image.visibility)

        // The two-argument call sets both progress and maximum, and the progress ring replaces the
        // spinner; the one-argument call later keeps the maximum of 120 and only moves progress
        // from 30 to 60.
        button.updateProgress(30, 120)
        idle()
        assertEquals(View.INVISIBLE, spinner.visibility)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(120, progress.max)
        assertEquals(30f, progress.progress)
        button.updateProgress(60)
        idle()
        assertEquals(120, progress.max)
        assertEquals(60f, progress.progress)

        // Completion hides the ring and shows the icon again, now holding the completed drawable
        // rather than the download one.
        button.setDownloadComplete()
        idle()
        assertEquals(View.INVISIBLE, progress.visibility)
        assertEquals(View.VISIBLE, image.visibility)
        assertSame(button.mDownloadCompleteImage, image.drawable)

        // Returning to not downloaded resets progress to 0 and puts back the original download
        // drawable.
        button.setNotDownloaded()
        idle()
        assertEquals(0f, progress.progress)
        assertSame(button.mDownloadImage, image.drawable)
    }

    @Test
    fun tapOnTheIconRunsTheHandler() {
        var tapped = false
        button.setClickHandler { tapped = true }
        // No looper idle comes between the click and the assertion, so the handler must run within
        // performClick itself.
        image.performClick()
        assertTrue(tapped)
    }
}
