/*
 * Shows a full-screen settings sub-page on the theme background, fading it in and out over 250 ms.
 * The state argument decides whether the overlay is shown, while the view model's current display
 * state decides which page is drawn. Most states map straight to a settings composable. The topic
 * selector state instead clears the display state and navigates to a separate screen, and states
 * with no page leave the box empty.
 */
package com.app.parentapp.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.app.parentapp.screens.settings.DarkmodeSettings
import com.app.parentapp.screens.settings.DataUsage
import com.app.parentapp.screens.settings.DeveloperSettings
import com.app.parentapp.screens.settings.EditionsSettings
import com.app.parentapp.screens.settings.PushSettings
import com.app.parentapp.screens.settings.ReadingSettings
import com.app.parentapp.screens.settings.SettingsDisplayState
import com.app.parentapp.viewmodels.SettingsScreenViewModel
import com.sollario.livesdk.navigation.Screens
import com.sollario.livesdk.util.translation.TranslateString

@Composable
fun SettingsInnerPages(state: SettingsDisplayState?, navController: NavController, viewModel: SettingsScreenViewModel) {
    // A null state is not equal to Disabled, so it counts as visible; only Disabled hides the
    // overlay.
    val isVisible = state != SettingsDisplayState.Disabled
    // Both transitions run for 250 ms with alpha 0 at the hidden end, so showing and hiding fade
    // the page rather than cutting it.
    AnimatedVisibility(
        isVisible,
        enter = fadeIn(tween(250), 0f),
        exit = fadeOut(tween(250), 0f)
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            // The page is picked from the view model, not from the state parameter, so the two can
            // differ while the overlay fades.
            when(viewModel.displayState.value) {
                SettingsDisplayState.DATAUSAGE -> DataUsage(viewModel)
                SettingsDisplayState.EDITIONSSETTING -> EditionsSettings(viewModel)
                SettingsDisplayState.READINGSETTINGS -> ReadingSettings(viewModel, "", "", false)
                SettingsDisplayState.DARKMODESETTINGS -> DarkmodeSettings()
                SettingsDisplayState.PUSHSETTINGS -> PushSettings(viewModel, TranslateString.getTranslation("pushNotifications"), TranslateString.getTranslation("chooseTopicsPush"), false)
                SettingsDisplayState.DEVELOPER -> DeveloperSettings()
                SettingsDisplayState.TOPICSELECTOR -> {
                    // The topic selector is a separate screen: close the inner page and navigate there
                    LaunchedEffect(Unit) {
                        // Clearing the display state first means the next recomposition draws
                        // nothing here, through the else branch, instead of staying on this case.
                        viewModel.setDisplayState(SettingsDisplayState.Disabled)
                        // This runs once as an effect when this branch enters composition.
                        navController.navigate(Screens.TopicSelectorScreen.route)
                    }
                }
                else -> {}
            }
        }
    }
}
