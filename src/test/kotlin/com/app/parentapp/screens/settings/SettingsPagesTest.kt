package com.app.parentapp.screens.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.compose.rememberNavController
import com.app.parentapp.R
import com.app.parentapp.screens.ItemsList
import com.app.parentapp.screens.SettingsInnerPages
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.widget.RadioButton
import com.app.parentapp.navigation.NavigationItem
import com.app.parentapp.screens.settings.SettingsTesting.app
import com.sollario.livesdk.screens.ComposeTesting
import com.sollario.livesdk.util.shared.SharedPrefsConstants
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.timessdk.SdkManagerInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The settings pages: the rows from the config, the developer page, data usage, reading preference
 * and dark mode, used as a reader taps them.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theReadingPreferenceSwitchesBetweenLiveAndPaper() {
        val viewModel = SettingsTesting.newViewModel()
        ComposeTesting.launch { ReadingSettings(viewModel, "", "", false) }
        val stored = app.getSharedPreferences(SharedPrefsConstants.PS_PREFS_KEY.name, Context.MODE_PRIVATE)
        compose.waitForIdle()
        assertEquals(NavigationItem.Live.type, viewModel.readerPref.value)

        // The second switch is Paper's.
        compose.onAllNodes(isToggleable())[1].performClick()
        compose.waitForIdle()
        assertEquals(NavigationItem.Editions.type, stored.getString(SharedPrefsConstants.PS_PREFS_KEY.name, null))
        assertEquals(NavigationItem.Editions.type, viewModel.readerPref.value)

        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitForIdle()
        assertEquals(NavigationItem.Live.type, viewModel.readerPref.value)
    }

    private fun View.editTexts(): List<EditText> = when (this) {
        is EditText -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
        else -> emptyList()
    }
}
