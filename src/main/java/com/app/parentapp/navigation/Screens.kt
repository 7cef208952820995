package com.app.parentapp.navigation

/**
 * Route names of the app shell's screens; arguments are appended as path segments by the callers.
 * The live tab is the SDK's own route. A route holding "webview" or "live" hides the bars
 * or counts as the live tab (BaseScreenDestinationListener), so the other screens' names hold neither.
 */
sealed class Screens(val route: String, val lable: String = route) {
    object LiveTab : Screens(com.sollario.livesdk.navigation.Screens.LiveTab.route)
    object EditionsTab : Screens("editions_tab")
    object PlayTab : Screens("play_tab")
    object MyContentTab : Screens("mycontent_tab")
    object SettingsTab : Screens("settings", "Settings")
    object OnBoardScreen : Screens("onboard_screen")
    object DataUsageScreen : Screens("data_usage_screen")
    object SearchScreen : Screens("search_screen")
    object PodcastScreen : Screens("podcast_screen")
    object WebviewPuzzle : Screens("webpuzzles_tab")
}
