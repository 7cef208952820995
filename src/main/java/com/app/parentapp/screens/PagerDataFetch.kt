/*
 * Starts loading featured videos from the app configuration and records that the videos tab was
 * opened.
 */
package com.app.parentapp.screens

import com.sollario.livesdk.appconfig.AppConfig
import com.sollario.livesdk.viewmodels.PlayScreenViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.loadVideo(
    appConfigResponse: AppConfig,
    viewModel: PlayScreenViewModel
) {
    // Fetching is skipped when the video section or its guid is null, or the guid is blank;
    // tracking runs either way.
    appConfigResponse.video?.guid?.takeIf { it.isNotBlank() }?.let {
        viewModel.fetchFeaturedVideos(it)
    }
    viewModel.trackOpeningTab(
        "com.sollario.feedEdition.videosScreen",
        "com.sollario.feedEdition.videosScreen"
    )
}
