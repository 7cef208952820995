package com.sollario.livesdk.util.shared

/** Names of the app's preference files and keys (each is used by its name). */
enum class SharedPrefsConstants {
    USER_PREF_KEY,
    BRAZE_PREFS_KEY,
    TOPIC_PREFS_KEY,
    PS_PREFS_KEY,
    PUSH_TOPICS_KEY,
    APP_LAUNCH,
    APP_SHORTCODE_KEY,
    DEVICE_ID,
    FIRST_START_UP,
    NOTIFICATION_MIGRATION,
    ONBOARD_START,
    PURCHASED_ARTICLE_ID
}
