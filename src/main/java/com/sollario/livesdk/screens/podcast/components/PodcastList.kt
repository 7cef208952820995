/*
 * Shows a podcast's episodes in a scaffold backed by one remembered view model from the SDK
 * container. On first composition it loads the config and the episodes for podcastId and logs a
 * tab-open event. A separate effect turns view-model snackbar events into snackbars. A one-second
 * ticker polls the audio helper, and the current item's id is passed to every episode row. The
 * observed list state supplies both the rows and the loading flag: element 0 becomes the feed
 * header, and each later element becomes an episode row with a divider.
 */
package com.sollario.livesdk.screens.podcast.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.presentation.ScreenEvents
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.reader_sdk.component.audio.IAudioItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

/**
 * Podcast episodes screen.
 *
 * @param podcastId Podcast id.
 * @param name Name of the current tab.
 */
@Composable
fun PodcastList(
    index: Int,
    podcastId: Long,
    name: String
) {
    // remember keeps the same view model across recompositions, so loaded state is not lost each
    // time the screen redraws.
    val model = remember {
        SollaRioSdk.sollaRioSdkContainer.podcastListViewModelFactory.create()
    }

    val snackbarHostState = remember { SnackbarHostState() }
    // Recomposes the screen each time the LiveData emits a new list state.
    val podcastListState = model.podcastListState.observeAsState()

    // The constant key makes this run once on entering composition, not on every recomposition;
    // the three calls run in the order shown.
    LaunchedEffect(true) {
        model.getConfig()
        model.getPodcastEpisodes(podcastId)
        model.trackOpeningTab(name, "com.sollario.feedEdition.podcastsScreen")
    }

    // Show snackbar messages emitted by the view model
    LaunchedEffect(true) {
        // collect suspends for as long as the screen is composed; showSnackbar suspends until the
        // snackbar is dismissed or times out, so the next event is only handled after that.
        model.sharedFlow.collect { event ->
            when (event) {
                is ScreenEvents.ShowSnackbar -> {
                    snackbarHostState.showSnackbar(event.message)
                }
                else -> {}
            }
        }
    }

    // Poll the audio helper every second for the item currently playing
    var currentPlayingItem by remember { mutableStateOf<IAudioItem?>(null) }
    // The first tick comes after 1000 ms and then every 1000 ms, so a newly started item can take
    // up to about a second to be picked up.
    var audioTicker = remember { ticker(1000L, 1000L) }
    val coroutineScope = rememberCoroutineScope()

    // The remembered scope stays the same while composed, so this launches once; the main-thread
    // loop is cancelled when the scope leaves composition.
    LaunchedEffect(key1 = coroutineScope) {
        coroutineScope.launch(Dispatchers.Main) {
            audioTicker.consumeEach {
                // mutableStateOf compares by equality, so recomposition only follows when the
                // current item actually changes.
                currentPlayingItem = SollaRioSdk.sollaRioSdkContainer.audioHelper
                    .currentItem
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(modifier = Modifier.padding()) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                LazyColumn {
                    // Falls back to the first element's image. Row 0 overwrites it with the same
                    // element's URL, so every episode row receives the header's image.
                    var podcastImageUrl = podcastListState.value!!.podcasts.firstOrNull()?.imageUrl ?: ""
                    // Row 0 is the feed header. Its image URL is passed to the
                    // episode rows after it as tabImageUrl.
                    itemsIndexed(
                        items = podcastListState.value!!.podcasts
                    ) { itemIndex, item ->

                        // First item is header
                        if (itemIndex == 0) {
                            // Nothing else is drawn for the header, not even a divider.
                            PodcastFeedHeader(item)
                            podcastImageUrl = item.imageUrl
                        } else {
                            // List items
                            PodcastListItem(
                                viewModel = model,
                                item = item,
                                name = name,
                                podcastImageUrl = podcastImageUrl,
                                currentPlayingId = currentPlayingItem?.id,
                                snackbarHostState = snackbarHostState
                            )

                            // Drawn after each episode row, which separates consecutive episodes.
                            Divider(
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                                thickness = 2.dp,
                                color = LocalCustomColorPalette.current.dividerColor
                            )
                        }
                    }
                }
                // Loading indicator
                if (podcastListState.value!!.isLoading) {
                    // Overlays the spinner centered on top of the list while isLoading is true;
                    // the list stays composed underneath.
                    CircularProgressIndicator(modifier=Modifier.align(Alignment.Center))
                }
            }
        }
    }
}
