/*
 * Renders an episode viewer as a lazy column with three items: a header with the decoded cover
 * image and title, a fixed spacer, then a details block with show title, publish date, summary,
 * optional subtitle and description. Both episode items read podcastEpisodeState.value while the
 * list content is built, so they appear only once an episode is present and are rebuilt when the
 * state changes. Every text shares one shadow style, a 0.5 px offset with 0.5 px blur, tinted with
 * either the theme's primary color or the palette's action text color.
 */
package com.sollario.livesdk.screens.podcast

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.R
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.ui.theme.localCustomColorPalette
import com.sollario.livesdk.util.formatToDdMmYyyy
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel
import java.net.URLDecoder

@Composable
internal fun PodcastViewerLazyContent(
    podcastImage: String,
    podcastEpisodeState: State<PodcastEpisode?>,
    podcastTitle: String,
    viewModel: PodcastViewerScreenViewModel,
    snackbarHostState: SnackbarHostState
) {
    // Items are declared in the LazyListScope builder and appear in the order they are emitted:
    // header, spacer, details.
    LazyColumn {
        // Decoding turns escapes such as %2F back into / and, by URLDecoder rules, + into a space.
        // A malformed % escape makes URLDecoder throw IllegalArgumentException, which would fail
        // this composition.
        val decodedImage = URLDecoder.decode(podcastImage, "UTF-8")
        // With a null episode this header item is not emitted at all.
        podcastEpisodeState.value?.let {
            item {
                Column(modifier = Modifier.padding(16.dp)) {
                    DisplayImageFromUrl(
                        imageUrl = decodedImage,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = it.title,
                        style = MaterialTheme.typography.headlineSmall.copy(
                            shadow = Shadow(
                                color = MaterialTheme.colorScheme.primary,
                                blurRadius = 0.5f,
                                offset = Offset(0.5f, 0.5f)
                            ),
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }

        // This spacer item is emitted unconditionally, so while the episode is null the list holds
        // only this 16 dp gap.
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The details item reads the same state again, so it appears together with the header.
        podcastEpisodeState.value?.let {
            item {
                Column {
                    Row(modifier = Modifier.padding(horizontal = 16.dp)) {
                        Icon(
                            modifier = Modifier.size(40.dp),
                            imageVector = ImageVector.vectorResource(R.drawable.podcast),
                            contentDescription = "Podcast",
                            tint = localCustomColorPalette.current.iconTintColor
                        )
                        Column {
                            Text(
                                text = podcastTitle,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    shadow = Shadow(
                                        color = localCustomColorPalette.current.actionTextColor,
                                        blurRadius = 0.5f,
                                        offset = Offset(0.5f, 0.5f)
                                    ),
                                )
                            )
                            // Shows an empty line when formatToDdMmYyyy returns null for the
                            // publish date, keeping the row's two-line layout.
                            Text(
                                text = it.publishDate.formatToDdMmYyyy() ?: "",
                                style = MaterialTheme.typography.labelSmall.copy(
                                    shadow = Shadow(
                                        color = localCustomColorPalette.current.actionTextColor,
                                        blurRadius = 0.5f,
                                        offset = Offset(0.5f, 0.5f)
                                    ),
                                )
                            )
                        }
                    }
                    // Fixed gaps of 72 dp and 60 dp separate the header row, the summary and each
                    // following section.
                    Spacer(modifier = Modifier.height(72.dp))

                    // A null itunesSummary shows as empty text but keeps the gaps above and below
                    // it.
                    Text(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        text = it.itunesSummary ?: "",
                        style = MaterialTheme.typography.bodyLarge.copy(
                            shadow = Shadow(
                                color = MaterialTheme.colorScheme.primary,
                                blurRadius = 0.5f,
                                offset = Offset(0.5f, 0.5f)
                            ),
                        )
                    )

                    Spacer(modifier = Modifier.height(60.dp))


                    // For a null subtitle, itunesSubtitle?.isNotEmpty() is null, and comparing
                    // with true hides the section for both null and empty values. Only a non-empty
                    // subtitle shows the label, the text and its trailing 60 dp spacer.
                    if (it.itunesSubtitle?.isNotEmpty() == true) {
                        Text(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            text = "Sub Title",
                            style = MaterialTheme.typography.bodyLarge.copy(
                                shadow = Shadow(
                                    color = MaterialTheme.colorScheme.primary,
                                    blurRadius = 0.5f,
                                    offset = Offset(0.5f, 0.5f)
                                ),
                            )
                        )
                        Text(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            text = it.itunesSubtitle,
                            style = MaterialTheme.typography.bodyLarge.copy(
                                shadow = Shadow(
                                    color = MaterialTheme.colorScheme.primary,
                                    blurRadius = 0.5f,
                                    offset = Offset(0.5f, 0.5f)
                                ),
                            )
                        )

                        Spacer(modifier = Modifier.height(60.dp))
                    }

                    // The description heading and body always appear for a loaded episode.
                    Text(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        text = "Episode Description",
                        style = MaterialTheme.typography.bodyLarge.copy(
                            shadow = Shadow(
                                color = MaterialTheme.colorScheme.primary,
                                blurRadius = 0.5f,
                                offset = Offset(0.5f, 0.5f)
                            ),
                        )
                    )
                    // The body uses the smaller bodyMedium style under the bodyLarge heading.
                    Text(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        text = it.description,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            shadow = Shadow(
                                color = MaterialTheme.colorScheme.primary,
                                blurRadius = 0.5f,
                                offset = Offset(0.5f, 0.5f)
                            ),
                        )
                    )

                }
            }

        }
    }
}
