package com.sollario.livesdk.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import com.sollario.livesdk.screens.play.MediaWebview
import com.sollario.livesdk.screens.podcast.PodcastViewerScreen
import com.sollario.livesdk.screens.puzzles.PuzzleViewerScreen
import com.sollario.livesdk.screens.puzzles.PuzzlerPuzzleViewerScreen

/**
 * The SDK nav host's puzzle route: a puzzle of the puzzle feed by its key, or, with its URL, a Puzzler
 * puzzle. [unsw] is given by the nav host and changes nothing here.
 */
@Composable
fun PuzzleScreen(puzzleId: String, puzzleUrl: String? = null, unsw: Boolean) {
    if (puzzleUrl == null) {
        PuzzleViewerScreen(puzzleId)
    } else {
        PuzzlerPuzzleViewerScreen(puzzleId, puzzleUrl)
    }
}

/** The podcast viewer route: the episode by its id (the route's text) with its podcast's title and image. */
@Composable
fun PodcastPlayer(episodeId: String, podcastTitle: String, podcastImage: String) {
    PodcastViewerScreen(episodeId.toLong(), podcastTitle, podcastImage)
}

/** The web page route: the page of [url]; back calls [onBack]. */
@Composable
fun EmbeddedWebView(url: String, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    MediaWebview(url)
}
