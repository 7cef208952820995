package com.app.parentapp.screens

import android.net.Uri
import androidx.navigation.NavHostController
import com.sollario.livesdk.navigation.Screens

/**
 * Arguments are joined, URI-encoded, as path segments in this order: id, title, image.
 */
internal fun podcastNavigation(navController: NavHostController) = { podcastId: Long, title: String, image: String ->
    navController.navigate(Screens.PodcastViewer.route + "/" + podcastId + "/" + Uri.encode(title) + "/" + Uri.encode(image))
}
