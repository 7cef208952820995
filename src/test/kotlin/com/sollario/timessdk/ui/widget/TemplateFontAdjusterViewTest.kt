/*
 * A single test starts the SDK and builds the font slider, whose first child is a SeekBar. It
 * moves the SeekBar and waits for the SDK's currentTextSize to follow. Position 3 gives 2.0 and
 * position 0 gives 0.85. A newly built slider then starts at 0, so the view reads back the stored
 * size.
 */
package com.sollario.timessdk.ui.widget

import android.app.Application
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import brinelor.LiveAppSdkManager
import com.app.parentapp.logins.TestKeyStore
import com.sollario.reader_sdk.waitOnMain
import com.sollario.timessdk.SdkManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateFontAdjusterViewTest {

    @Test
    fun sliderChangesTheTextSizeTheReaderUsesAndShowsIt() {
        TestKeyStore.install() // the app's security manager keeps the user's preferences encrypted
        SdkManagerInstance.init(LiveAppSdkManager())
        var verdict: Boolean? = null
        SdkManagerInstance.getInstance().initSdk(ApplicationProvider.getApplicationContext<Application>(), "api-key") { verdict = it }
        // Waits only for initSdk's callback to fire; its result is not checked.
        waitOnMain { verdict != null }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertEquals(1.0f, SdkManagerInstance.getInstance().currentTextSize)

        val slider = TemplateFontAdjusterView(activity)
        // With the default size of 1.0, the slider starts at position 1.
        assertEquals(1, (slider.getChildAt(0) as SeekBar).progress)
        (slider.getChildAt(0) as SeekBar).progress = 3
        waitOnMain { SdkManagerInstance.getInstance().currentTextSize == 2.0f }
        (slider.getChildAt(0) as SeekBar).progress = 0
        waitOnMain { SdkManagerInstance.getInstance().currentTextSize == 0.85f }

        // A second view created after the change starts at position 0, the position of the 0.85
        // size set just before.
        assertEquals(0, (TemplateFontAdjusterView(activity).getChildAt(0) as SeekBar).progress)
    }
}
