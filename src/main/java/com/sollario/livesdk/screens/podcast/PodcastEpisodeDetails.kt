/*
 * Renders the detail block for one podcast episode inside a lazy list item: a 225dp cover image,
 * then a left-aligned column with the show title, episode title, formatted date, an optional Hosts
 * block and the HTML description. The episode comes from a Compose State, so reading its value
 * here makes the block recompose when that state changes. All fields but the description are read
 * with !!, so the state must hold an episode before this is composed. The description is parsed
 * from HTML into a Spanned and shown in a classic TextView made by PodcastTextViewFactory and
 * filled by PodcastSpannedTextUpdate, since Compose Text does not take a Spanned.
 */
package com.sollario.livesdk.screens.podcast

import android.text.Html
import android.text.Spanned
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.podcastDateFormatter

/**
 * Image URL and show title are fixed at construction; only the episode is observed, so new values
 * for the other two need a new instance.
 */
internal class PodcastEpisodeDetails(
    private val imageUrl: String,
    private val podcastTitle: String,
    private val podcastEpisode: State<PodcastEpisode?>,
) {


    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            DisplayImageFromUrl(
                imageUrl = imageUrl,
                modifier = Modifier.size(225.dp)
            )

            // The inner column switches to start alignment so the text lines up on the left while
            // the image above stays centred.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // An empty show title drops the row, so the episode title's 16dp top padding then
                // sits directly under the image.
                if (podcastTitle.isNotEmpty()) {
                    Text(
                        text = podcastTitle,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(top = 18.dp)
                    )
                }
                Text(
                    text = podcastEpisode.value!!.title,
                    style = MaterialTheme.typography.titleLarge,
                    fontSize = 24.sp,
                    modifier = Modifier.padding(top = 16.dp),
                )

                val formattedDate =
                    podcastDateFormatter(podcastEpisode.value!!.formattedDate)
                Text(
                    text = "$formattedDate",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(top = 16.dp),
                    color = LocalCustomColorPalette.current.secondaryTextColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                )

                podcastEpisode.value!!.let {
                    // The Hosts label and its value appear together only when itunesSubtitle has
                    // non-whitespace text; null, empty or blank hides both.
                    if (!it.itunesSubtitle.isNullOrBlank()) {

                        Text(
                            text = "Hosts",
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(top = 32.dp),
                            color = LocalCustomColorPalette.current.secondaryTextColor,
                        )
                        Text(
                            text = podcastEpisode.value!!.itunesSubtitle ?: "",
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(top = 8.dp),
                            color = LocalCustomColorPalette.current.secondaryTextColor,
                        )
                    }
                }

                // A null description becomes an empty string before parsing; legacy mode separates
                // block elements such as paragraphs with two newlines.
                val description = podcastEpisode.value?.description
                // Convert the HTML content to Spanned
                val converted: Spanned? =
                    Html.fromHtml(description ?: "", Html.FROM_HTML_MODE_LEGACY)
                // factory runs once to create the TextView; update runs again on recomposition
                // with a freshly built PodcastSpannedTextUpdate, so the latest parsed description
                // replaces the old text.
                AndroidView(
                    factory = PodcastTextViewFactory(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    update = PodcastSpannedTextUpdate(converted)
                )
            }
        }
    }

}
