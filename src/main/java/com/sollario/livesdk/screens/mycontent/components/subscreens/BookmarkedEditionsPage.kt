/*
 * Shows the user's saved editions as a grid of cards driven by one view model.
 * BookmarkedEditionsPage creates that view model, collects its downloadedItemsFlow and passes each
 * item with the view model to EditionItem, or shows the empty-state section when the list is
 * empty. EditionItem builds a density-scaled thumbnail URL, opens the edition on tap and deletes
 * it from the bin icon. While a delete is pending, a spinner replaces the icon until the card's
 * image URL changes.
 */
package com.sollario.livesdk.screens.mycontent.components.subscreens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.screens.mycontent.components.EmptySavedContentSection
import com.sollario.livesdk.ui.shared.ButtonIcons
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.viewmodels.EditionsListViewModel
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.utilities.DeviceUtils

import kotlin.math.roundToInt

@Composable
fun BookmarkedEditionsPage() {
    // remember keeps one view model across recompositions; without it every recomposition would
    // ask the factory for a new instance and collect a fresh flow.
    val editionsPagerViewModel: EditionsListViewModel = remember {
        SollaRioSdk.sollaRioSdkContainer.editionsPagerViewModelFactory.create()
    }
    // Screens wider than 600dp get three columns, so a 411dp phone gets 2, an 800dp tablet gets 3,
    // and exactly 600dp still gets 2.
    val gridSize = if (LocalConfiguration.current.screenWidthDp.dp > 600.dp) 3 else 2
    // Each emission of the flow recomposes the page with the latest list.
    val items by editionsPagerViewModel.downloadedItemsFlow.collectAsState()

    if (items.isNotEmpty()) {
        LazyVerticalGrid(GridCells.Fixed(gridSize)) {
            // Items are addressed by position with no stable key, so per-card remembered state
            // stays with the grid slot rather than with the edition. The third argument is true
            // when editionStateMap holds the item's editionGuid.
            items(items.size) {
                EditionItem(
                    index = it,
                    content = items[it],
                    items[it].editionGuid.let { it1 -> editionsPagerViewModel.editionStateMap.containsKey(it1) },
                    editionsPagerViewModel
                )
            }
        }
    } else {
        // Shown whenever the collected list is empty.
        EmptySavedContentSection("" +
                "papers")
    }
}

@Composable
fun EditionItem(index: Int, content: PageCollection, isDoingThing: Boolean, viewModel: EditionsListViewModel) {
    val mLocalContext = LocalContext.current
    // The requested width is 210 times the density scale, rounded; with a scale of 2.625, 210 ×
    // 2.625 = 551.25 becomes "551".
    val imageUrl = viewModel.getImageUrl(content, (210 * DeviceUtils.getScreenDensityScale(mLocalContext)).roundToInt().toString())
    // Remembered per card slot so it survives recomposition; it is set to true only by the delete
    // click.
    val isProcessing = remember { mutableStateOf(false) }

    // Restarts whenever imageUrl changes, clearing the spinner once this slot shows a different
    // edition, for example after a deletion shifts the list.
    LaunchedEffect(key1 = imageUrl) {
        isProcessing.value = false
    }

    Column(
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                // The whole card, including image, title and subtitle row, opens the edition.
                viewModel.loadEdition(mLocalContext, content)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image fills the card width with height fixed at 1.5 times the width; FillBounds
        // stretches the picture to those bounds.
        DisplayImageFromUrl(
            imageUrl = imageUrl,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(480f / 720f),//Enforced thumbnail aspect ratio
            contentScale = ContentScale.FillBounds
        )

        Text(
            text = viewModel.getEditionTitle(content),
            style = MaterialTheme.typography.headlineMedium,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(top = 6.dp)
        )

        Row(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 6.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the subtitle the remaining width so the icon or spinner stays at
            // the right edge.
            Text(
                text = viewModel.getEditionSubTitle(content),
                style= MaterialTheme.typography.bodyMedium,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                color = Color.DarkGray,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            if (isProcessing.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                // The delete call and the flag update run in the same click, so the icon turns
                // into a spinner on the next recomposition.
                ButtonIcons(
                    R.drawable.bin,
                    20f.dp,
                    20f.dp,
                    clickEvent = {
                        viewModel.deleteEdition(mLocalContext, content)
                        isProcessing.value = true
                    }
                )
            }
        }
    }
}
