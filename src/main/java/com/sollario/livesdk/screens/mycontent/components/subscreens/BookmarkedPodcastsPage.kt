/*
 * Lists the downloaded podcasts held by a bookmarks view model taken from the SDK container, and
 * asks that model once to load them.
 */
package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.shared.PodcastDownloadItem
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette

/** The downloaded podcast episodes: each can be played or deleted; none shows the empty podcasts page. */
@Composable
fun BookmarkedPodcastsPage() {
    // remember keeps one view model while this page stays in composition, so recomposing does not
    // create another.
    val model = remember { SollaRioSdk.sollaRioSdkContainer.podcastsBookmarksViewModelFactory.create() }
    // Starts from an empty list, so the empty page shows until the LiveData delivers items.
    val podcasts by model.podcastList.observeAsState(mutableListOf())

    // The constant key runs the load once each time the page enters composition.
    LaunchedEffect(true) {
        model.getDownloadedPodcasts()
    }

    if (podcasts.isEmpty()) {
        EmptySavedContentSection("podcasts")
    } else {
        LazyColumn {
            items(podcasts) { download ->
                PodcastDownloadItem(download, model)
                // Every item, the last included, gets a divider under it.
                HorizontalDivider(thickness = 1.dp, color = LocalCustomColorPalette.current.dividerColor)
            }
        }
    }
}
