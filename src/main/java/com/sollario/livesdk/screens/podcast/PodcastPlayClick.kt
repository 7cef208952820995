/*
 * Builds an AudioItem from one podcast episode and passes it to the SDK's audio button handler.
 * Because the class implements () -> Unit, an instance can serve as a click callback.
 */
package com.sollario.livesdk.screens.podcast

import android.content.Context
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel

internal class PodcastPlayClick(
    private val podcastEpisode: PodcastEpisode,
    private val viewModel: PodcastViewerScreenViewModel,
    private val context: Context,
    private val podcastImage: String,
    private val podcastTitle: String
) : () -> Unit {
    override fun invoke() {
        // The audio source is the value from isDownloaded, or the enclosure URL when that is null.
        // A non-numeric time such as "12:30" gives an audioLength of 0.
        val item = AudioItem(
            articleHeadline = podcastEpisode.title,
            audioLength = podcastEpisode.time.toLongOrNull() ?: 0,
            audioLengthString = podcastEpisode.time,
            audio = viewModel.isDownloaded(
                podcastEpisode.enclosure,
                context = context
            ) ?: podcastEpisode.enclosure,
            artist = podcastEpisode.itunesAuthor ?: "",
            imageURL = podcastImage,
            topic = podcastTitle,
            type = "audio_podcast",
            guid = podcastEpisode.guid ?: "",
        )
        viewModel.episodeId
        SollaRioSdk.audioButtonPressed(item)
    }
}
