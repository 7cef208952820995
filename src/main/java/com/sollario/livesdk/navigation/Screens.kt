package com.sollario.livesdk.navigation

/**
 * Route names of the SDK's screens; arguments are appended as path segments by the callers.
 */
sealed class Screens(val route: String) {
    object LiveTab : Screens("live_tab")
    object ArticleScreen : Screens("article_screen")
    object FeedScreen : Screens("feed_screen")
    object CustomTabScreen : Screens("custom_tab_screen")
    object GalleryScreen : Screens("gallery_screen")
    object PuzzleViewer : Screens("puzzle_viewer")
    object PodcastViewer : Screens("podcast_viewer")
    object DataCaptureScreen : Screens("data_capture_screen")
    object TopicSelectorScreen : Screens("topic_selector_screen")
    object WebviewLoader : Screens("webview_loader")
    object Webview : Screens("webview")
}
