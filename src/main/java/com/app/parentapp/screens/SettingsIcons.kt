package com.app.parentapp.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.app.parentapp.R
import com.sollario.livesdk.R as LiveSdkR

// Maps a settings key to its icon painter; unknown, empty or null keys fall back to the settings icon.
@Composable
fun getSettingsIcon(key: String?): Painter = when (key) {
    "editons" -> painterResource(id = R.drawable.edition_tab)
    "tabselector" -> painterResource(id = R.drawable.reading_preference_icon)
    "resetAppCode" -> painterResource(id = R.drawable.settings_tab)
    "notification" -> painterResource(id = R.drawable.notification_icon)
    "faq" -> painterResource(id = R.drawable.termsandconditions)
    "terms" -> painterResource(id = R.drawable.termsandconditions)
    "privacy" -> painterResource(id = R.drawable.outline_policy_24)
    "PrivacyConsentManager" -> painterResource(id = R.drawable.outline_policy_24)
    "webview" -> painterResource(id = R.drawable.contact)
    "extlink" -> painterResource(id = R.drawable.contact)
    "helper" -> painterResource(id = R.drawable.help_screen_icon)
    "darkmode" -> painterResource(id = R.drawable.notification_icon)
    "contact" -> painterResource(id = R.drawable.contact)
    "audioqueue" -> painterResource(id = LiveSdkR.drawable.headphones)
    "topics" -> painterResource(id = R.drawable.topics_icon)
    "toggleNotification" -> painterResource(id = R.drawable.push_notifications_icon)
    "editionsettings" -> painterResource(id = R.drawable.edition_settings_icon)
    "developerOptions" -> painterResource(id = R.drawable.settings_tab)
    "data" -> painterResource(id = R.drawable.data_uses_icon)
    "readingpreferences" -> painterResource(id = R.drawable.reading_preference_icon)
    "" -> painterResource(id = R.drawable.settings_tab)
    else -> painterResource(id = R.drawable.settings_tab)
}
