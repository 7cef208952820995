package com.sollario.livesdk.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.sollario.livesdk.messaging.push.PushManager
import com.sollario.livesdk.screens.datacapture.DataCaptureScreen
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

/** The data capture route: asks for the notification permission (Android 13 and later) and shows the data capture form. */
@Composable
fun NotificationPermissionCheck() {
    val activity = LocalContext.current as? Activity
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    LaunchedEffect(true) {
        activity?.let { PushManager.getInstance().askNotificationPermission(it, launcher) }
    }
    DataCaptureScreen()
}
