/*
 * Shows the user's bookmarked reader pages as a grid of cards. Each card opens its page when
 * tapped and has a button that removes the bookmark. BookmarkPagesList gets a view model from the
 * SDK container, asks it once to load bookmarks and observes its flow. It sends each item by type
 * to one of two card composables. Both cards share that view model and the caller's snackbar host
 * and coroutine scope. Each card keeps a local processing flag that swaps the bookmark icon for a
 * spinner once removal is tapped.
 */
package com.sollario.livesdk.screens.mycontent.components

import android.util.TypedValue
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.ui.shared.ButtonIcons
import com.sollario.livesdk.ui.shared.DisplayImageFromUrl
import com.sollario.livesdk.viewmodels.BookmarkedPagesViewModel
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.utilities.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun BookmarkPagesList(
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope,
    contentPageType: String
) {
    // Wrapping the factory call in remember keeps the same view model across recompositions, so
    // the collected list and the load request are not lost each time the grid redraws.
    val viewModel = remember { SollaRioSdk.sollaRioSdkContainer.bookmarkedPagesViewModelFactory.create() }
    val configuration = LocalConfiguration.current
    // Determine the number of columns based on screen width
    val columnCount = if (configuration.screenWidthDp.dp > 600.dp) 3 else 2
    // Each new list emitted by the flow triggers a recomposition of the grid or the empty state
    // below.
    val bookmarkedItems by viewModel.bookmarkedPagesFlow.collectAsState()

    // Because the key is a constant, the load runs once when this composable enters composition,
    // not on every recomposition.
    LaunchedEffect(true){
        viewModel.getBookmarkedPages()
    }

    // Display the LazyVerticalGrid when there are bookmarked pages, otherwise the empty state
    if (bookmarkedItems.isNotEmpty()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount),
        ) {
            // Items are addressed by index with no key, so each cell's remembered state follows
            // its position in the list rather than a specific page.
            items(bookmarkedItems.size) {
                val item = bookmarkedItems[it]
                // TemplatePage items use the template card; every other BaseReaderPage uses the
                // generic card.
                if (item is TemplatePage) {
                    BookmarkedTemplatePageItem(item, viewModel, snackbarHostState, coroutineScope)
                }else{
                    BookmarkedPageItem(item, viewModel, snackbarHostState, coroutineScope)
                }
            }
        }
    } else {
        // Shown whenever the collected list is empty.
        EmptySavedContentSection("pages")
    }
}

/**
 * Card for template pages: an image whose ratio comes from a dimension resource, a bold title of
 * up to four lines, and the remove button aligned to the end.
 */
@Composable
fun BookmarkedTemplatePageItem(
    baseReaderPage: BaseReaderPage,
    viewModel: BookmarkedPagesViewModel,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope
) {
    val context = LocalContext.current
    // The requested width is 110 scaled by the DeviceUtils density factor and rounded, so a factor
    // of 2.625 gives 288.75, which becomes "289".
    val pageImageUrl = viewModel.getImageUrl(
                        baseReaderPage,
                        (110 * DeviceUtils.getScreenDensityScale(context)).roundToInt().toString()
        )

    val processing = remember { mutableStateOf(false) }
    // Clears the spinner when this slot is recomposed with a different image URL, for example when
    // a removal shifts another page into this position.
    LaunchedEffect(pageImageUrl) {
        processing.value = false
    }
    Column(
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                //Open Bookmarked Page
                viewModel.loadBookmark(context, baseReaderPage)
            }
    ) {
        // The string is resolved here because stringResource is composable and cannot be called
        // inside the click lambda below.
        val removingBookMarkingText = stringResource(R.string.ps_removing_bookmarking)
        // resolveRefs is true so a referenced resource is followed; .float reads the stored value
        // as a float and uses it as the width-to-height ratio.
        val ratioValue = TypedValue().apply {
            LocalContext.current.resources.getValue(R.dimen.liveSdk_cards_imageRatio_32, this, true)
        }.float

        DisplayImageFromUrl(
            imageUrl = pageImageUrl,
            modifier = Modifier.fillMaxWidth().aspectRatio(ratioValue)
        )

        Text(
            viewModel.getBookmarkTitle(baseReaderPage),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.headlineMedium,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4
        )

        Row(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (processing.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                // The bookmark is removed first, then the flag switches this row to the spinner
                // until the effect above resets it.
                ButtonIcons(R.drawable.bookmarked, 24.dp, 24.dp) {
                    viewModel.removeBookmark(context, baseReaderPage)
                    processing.value = true

                    // The snackbar runs on the caller's scope because showSnackbar suspends and
                    // the click handler is not a coroutine.
                    coroutineScope.launch {
                        snackbarHostState.showSnackbar(removingBookMarkingText)
                    }
                }

            }
        }
    }
}

@Composable
fun BookmarkedPageItem(
    baseReaderPage: BaseReaderPage,
    viewModel: BookmarkedPagesViewModel,
    snackbarHostState: SnackbarHostState,
    coroutineScope: CoroutineScope
) {
    val context = LocalContext.current
    // Same sizing as the template card but based on 210: a factor of 3.0 gives "630".
    val pageImageUrl = viewModel.getImageUrl(
                         baseReaderPage,
                         (210 * DeviceUtils.getScreenDensityScale(context)).roundToInt().toString()
                  )

    val processing = remember { mutableStateOf(false) }
    LaunchedEffect(pageImageUrl) {
        processing.value = false
    }

    Column(
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                //Open Bookmarked Page
                viewModel.loadBookmark(context, baseReaderPage)
            }
    ) {
        val removingBookMarkingText = stringResource(R.string.ps_removing_bookmarking)
        DisplayImageFromUrl(
            imageUrl = pageImageUrl,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.6666667f),
            contentScale = ContentScale.FillBounds
        )

        Text(
            viewModel.getBookmarkSubTitle(baseReaderPage),
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.bodyMedium
        )
        // Unlike the template card, the title is cut to a single line, because the subtitle above
        // already takes space.
        Text(
            viewModel.getBookmarkTitle(baseReaderPage),
            style = MaterialTheme.typography.headlineMedium,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // SpaceBetween puts the date at the start and the remove button or spinner at the end.
        Row(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                viewModel.getBookmarkDate(baseReaderPage),
                style = MaterialTheme.typography.bodyMedium
            )
            if (processing.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            } else {
                // Same removal sequence as the template card: remove, show the spinner, then
                // announce it in the snackbar.
                ButtonIcons(R.drawable.bookmarked, 24.dp, 24.dp) {
                    viewModel.removeBookmark(context, baseReaderPage)
                    processing.value = true

                    coroutineScope.launch {
                        snackbarHostState.showSnackbar(removingBookMarkingText)
                    }
                }
            }
        }
    }
}
