package com.sollario.livesdk.screens.play

/**
 * The kinds of tab the play screen shows, matched against the config's media types (upper-cased);
 * [dynamicName] is the tab name the config gives.
 */
enum class MediaItems(val type: String, var dynamicName: String = "") {
    VIDEO("VIDEO"),
    PODCAST("PODCAST"),
    WEBVIEW("WEBVIEW"),
    PUZZLE("PUZZLE")
}
