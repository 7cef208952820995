package com.app.parentapp

import android.webkit.WebSettings
import androidx.webkit.WebSettingsCompat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the host's gap (Robolectric's web settings lack algorithmic darkening, which the web view of a
 * device has from API 33): WebSettingsCompat.setAlgorithmicDarkeningAllowed, called by the template pages, keeps
 * nothing and draws nothing, as Robolectric draws no web page. Named in src/test/resources/robolectric.properties,
 * which the tests and the start command (StartTheApp) both use.
 */
@Implements(WebSettingsCompat::class)
class ShadowWebSettingsCompat {
    companion object {
        @JvmStatic
        @Implementation
        fun setAlgorithmicDarkeningAllowed(settings: WebSettings, allow: Boolean) {
        }
    }
}
