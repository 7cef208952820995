package com.app.parentapp.screens

import androidx.navigation.NavHostController
import com.sollario.livesdk.navigation.Screens

/**
 * Arguments are joined, unencoded, as path segments in this order: id, title, image.
 */
internal fun podcastNavigation(navController: NavHostController) = { podcastId: Long, title: String, image: String ->
    navController.navigate(Screens.PodcastViewer.route + "/" + podcastId + "/" + title + "/" + image)
}
