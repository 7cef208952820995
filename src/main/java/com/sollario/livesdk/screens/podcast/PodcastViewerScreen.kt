/*
 * Shows one podcast episode: the screen loads the episode through its view model, observes it as
 * Compose state and lays out its rows in a lazy list. The top bar shows the episode's length, a
 * play button and a download control. The download control keeps its own status and progress
 * state, seeded from the view model's episode and then changed by download bus events that match
 * the episode's enclosure URL, and by the delete action. Downloads and deletions go through a
 * podcast list view model that the SDK container creates on each call, and a download asks for
 * storage permission first when it is missing, continuing from the permission result.
 */
package com.sollario.livesdk.screens.podcast

import android.Manifest
import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.bus.DownloadEventBus
import com.sollario.livesdk.bus.event.DownloadInfo
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.screens.podcast.components.checkStoragePermission
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.formatTime
import com.sollario.livesdk.viewmodels.PodcastViewerScreenViewModel

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Entry screen for one episode; podcastTitle and podcastImage come from the caller and are passed
 * down to every row and download action.
 */
@Composable
fun PodcastViewerScreen(episodeId:Long, podcastTitle:String, podcastImage:String) {
    // The view model is created once per entry into composition, so the loaded episode survives
    // recompositions.
    val viewModel = remember {
        SollaRioSdk.sollaRioSdkContainer.podcastViewerScreenViewModelFactory.create()
    }
    // Runs on every recomposition, not just the first, and always before the load below starts.
    viewModel.setEpisodeId(episodeId)
    // The key never changes, so the load runs once per entry into composition; a later change of
    // podcastTitle does not reload.
    LaunchedEffect(true) {
        viewModel.getPodcastEpisode(podcastTitle)
    }

    val snackBarHostState = remember { SnackbarHostState() }
    // The state is null until the LiveData has a value, and podcastEpisodeList shows its empty row
    // for that case.
    val podcastEpisode = viewModel.getPodcastEpisode().observeAsState()
    // The Scaffold has no topBar slot; the bar is a list row, so only the top and bottom insets
    // are applied to the content.
    Scaffold(
        snackbarHost = { SnackbarHost(snackBarHostState) },
        content = { padding ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(
                        top = padding.calculateTopPadding(),
                        bottom = padding.calculateBottomPadding()
                    )
                    .background(MaterialTheme.colorScheme.background)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Reading the episode state inside the list content lets the rows switch from
                    // empty to details when the load completes.
                    podcastEpisodeList(
                        podcastImage,
                        podcastEpisode,
                        podcastTitle,
                        viewModel,
                        snackBarHostState
                    )
                }
            }
        }
    )
}

/**
 * Top bar for the loaded episode, showing its length, play, and a download control that cycles
 * through download, progress and delete icons. episode must be non-null when the actions render,
 * because the time text dereferences it with !!.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun topPodcastBar(
    episode: PodcastEpisode?,
    podcastTitle:String,
    podcastImage:String,
    viewModel: PodcastViewerScreenViewModel,
    snackBarHostState: SnackbarHostState
) {
    // The dispatcher is null when no owner is provided, and then the back button does nothing.
    val onBackClick = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val backCallback = remember { { onBackClick?.onBackPressed() } }
    // The context is needed by the permission checks and by the download and delete calls.
    val context = LocalContext.current
    // The status is read from the view model's current episode, not from the episode parameter,
    // and only on the first composition. After that it changes only through bus events or
    // deleting.
    val downloadStatus = remember {
        mutableStateOf(viewModel.getPodcastEpisode().value?.downloadStatus)
    }
    // Starts at 0.1f, so a status that is already DOWNLOAD_PAUSED at the start draws a ring one
    // tenth full until a DOWNLOAD_PROGRESSED event arrives.
    val downloadProgress = remember {
        mutableFloatStateOf(0.1f)
    }

    // Collects for as long as the bar stays composed and is cancelled when it leaves. The key is
    // Unit, so the handler keeps the episode it was given on the first composition.
    LaunchedEffect(Unit) {
        DownloadEventBus.downloadUpdateEvents()
            .onEach { downloadInfo -> downloadUpdateHandler(episode, downloadStatus, downloadProgress)(downloadInfo) }
            .collect()
    }


    // Vertical padding of 6.dp on the bar, with no horizontal inset.
    TopAppBar(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 6.dp),
        title = { podcastBarTitle() },
        navigationIcon = {
            IconButton(
                onClick = { navigateBack(onBackClick) },
                content = { PodcastBackIcon() })
        },
        actions = {
            Text(
                text = formatTime(episode!!.time),
                color = LocalCustomColorPalette.current.secondaryTextColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.padding(4.dp)
            )

            IconButton(
                onClick = PodcastPlayClick(episode, viewModel, context, podcastImage, podcastTitle),
                content = { PodcastListenIcon() })

            val downloadPermissionLancher =  rememberLauncherForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { _ ->  storagePermissionLanucher(episode, viewModel, context, podcastImage, podcastTitle, snackBarHostState) }

            Box(modifier = Modifier.size(24.dp))
            {
                // The status chooses the control. A null status, as when the episode has no status
                // yet, draws only the empty 24.dp box.
                when(downloadStatus.value)
                {
                    // A finished download offers deletion.
                    DownloadStatus.DOWNLOAD_FINISHED ->
                    {
                        // The click resets the shown status before the download is deleted.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable(onClick ={deletePodcastDownload(viewModel, episode, context, podcastTitle, snackBarHostState, downloadStatus)})
                                .padding(4.dp))
                        {
                            Icon(imageVector = ImageVector.vectorResource(id = R.drawable.bin),
                                contentDescription = "Delete Download",
                                modifier = Modifier.fillMaxSize(),
                                tint = LocalCustomColorPalette.current.iconTintColor)
                        }
                    }
                    // Any state without a usable file offers a fresh download, including failed
                    // and cancelled ones.
                    DownloadStatus.NOT_DOWNLOADED, DownloadStatus.DOWNLOAD_FAILED, DownloadStatus.DOWNLOAD_CANCELLED ->
                    {
                        // The permission launcher is passed in so a missing permission can be
                        // requested and the download retried from the result.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable(
                                    onClick = {
                                        downloadPodcast(
                                            context,
                                            viewModel,
                                            episode,
                                            podcastImage,
                                            podcastTitle,
                                            snackBarHostState,
                                            downloadPermissionLancher,
                                        )
                                    })
                                .padding(4.dp)
                            )
                        {
                            Icon(imageVector = ImageVector.vectorResource(id = R.drawable.download),
                                contentDescription = "Download",
                                modifier = Modifier.fillMaxSize(),
                                tint = LocalCustomColorPalette.current.iconTintColor)
                        }
                    }
                    // Started, progressing and paused downloads all show the ring. Only
                    // progressing and paused ones show their fraction, as downloadProgressValue
                    // computes.
                    DownloadStatus.DOWNLOAD_PROGRESSED, DownloadStatus.DOWNLOAD_STARTED, DownloadStatus.DOWNLOAD_PAUSED ->
                    {
                        // The progress lambda reads the state when the ring draws, so each
                        // progress event updates the ring.
                        CircularProgressIndicator(
                            progress = downloadProgressValue(downloadStatus, downloadProgress),
                            modifier = Modifier.fillMaxSize(),
                            color = MaterialTheme.colorScheme.primary,
                            trackColor = MaterialTheme.colorScheme.secondary)

                    }
                    // Needed because the status type is nullable and the when must cover every
                    // case.
                    null -> {}
                }
            }
        },
    )
}

/** The viewer's rows: top bar, divider and the episode's details once it has loaded; until then an empty row. */
internal fun LazyListScope.podcastEpisodeList(
    podcastImage: String,
    podcastEpisode: State<PodcastEpisode?>,
    podcastTitle: String,
    viewModel: PodcastViewerScreenViewModel,
    snackBarHostState: SnackbarHostState
) {
    // With no episode yet, a single empty row stands in for the top bar, divider and details.
    if (podcastEpisode.value == null) {
        item { PodcastViewerEmptyContent() }
    } else {
        // The row builders return functions that are called with this item scope.
        item { PodcastTopBarItem(podcastTitle, podcastImage, viewModel, snackBarHostState, podcastEpisode)(this) }
        item { PodcastViewerDivider() }
        item { PodcastEpisodeDetails(podcastImage, podcastTitle, podcastEpisode)(this) }
    }
}

/** The bar shows no title: the episode's title is in the details below it. */
@Composable
fun podcastBarTitle() {
}

/**
 * A null dispatcher makes this a no-op.
 */
fun navigateBack(backPressedDispatcher: OnBackPressedDispatcher?) {
    backPressedDispatcher?.onBackPressed()
}

/** Downloads the episode (through the podcast list's download), asking for storage first where needed. */
fun downloadPodcast(
    context: Context,
    viewModel: PodcastViewerScreenViewModel,
    episode: PodcastEpisode,
    podcastImage: String,
    podcastTitle: String,
    snackBarHostState: SnackbarHostState,
    permissionLauncher: ManagedActivityResultLauncher<String, Boolean>
) {
    // With permission granted, the download runs at once. The episode copy carries the podcast's
    // image URL, not the episode's own one.
    if (checkStoragePermission(context)) {
        SollaRioSdk.sollaRioSdkContainer.podcastListViewModelFactory.create()
            .downloadPodCast(context, episode.copy(imageUrl = podcastImage), podcastTitle, snackBarHostState)
    } else {
        // Without permission, only the request is made. The download continues in
        // storagePermissionLanucher when the result comes back.
        permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}

/** The storage permission's answer: the download starts once it is granted. */
fun storagePermissionLanucher(
    episode: PodcastEpisode,
    viewModel: PodcastViewerScreenViewModel,
    context: Context,
    podcastImage: String,
    podcastTitle: String,
    snackBarHostState: SnackbarHostState
) {
    // The permission is checked again instead of using the callback's boolean. If it is still
    // missing, nothing happens and no message is shown.
    if (checkStoragePermission(context)) {
        SollaRioSdk.sollaRioSdkContainer.podcastListViewModelFactory.create()
            .downloadPodCast(context, episode.copy(imageUrl = podcastImage), podcastTitle, snackBarHostState)
    }
}

/**
 * Removes the episode's downloaded file through the podcast list view model and switches the
 * control back to the download icon.
 */
fun deletePodcastDownload(
    viewModel: PodcastViewerScreenViewModel,
    episode: PodcastEpisode,
    context: Context,
    podcastTitle: String,
    snackBarHostState: SnackbarHostState,
    downloadStatus: MutableState<DownloadStatus?>
) {
    // The status is set before the delete call, so the icon flips at once whatever the deletion's
    // outcome.
    downloadStatus.value = DownloadStatus.NOT_DOWNLOADED
    SollaRioSdk.sollaRioSdkContainer.podcastListViewModelFactory.create()
        .deleteItemDownload(context, episode, podcastTitle, snackBarHostState)
}

/** The progress ring's value: the download's part done while it progresses or is paused, else empty. */
fun downloadProgressValue(downloadStatus: State<DownloadStatus?>, downloadProgress: MutableFloatState): () -> Float = {
    if (downloadStatus.value == DownloadStatus.DOWNLOAD_PROGRESSED || downloadStatus.value == DownloadStatus.DOWNLOAD_PAUSED) downloadProgress.floatValue else 0f
}

/** Follows the download updates of this episode's file. */
fun downloadUpdateHandler(
    episode: PodcastEpisode?,
    downloadStatus: MutableState<DownloadStatus?>,
    downloadProgress: MutableFloatState
): (DownloadInfo) -> Unit = { downloadInfo ->
    if (downloadInfo.url == episode?.enclosure) {
        // Events whose URL differs from the episode's enclosure are ignored, so other episodes'
        // downloads leave this control alone.
        downloadStatus.value = downloadInfo.status
        // Progress changes only on DOWNLOAD_PROGRESSED events. For example, after a 0.4 progress
        // event and then a pause, the paused ring still shows 0.4.
        if (downloadInfo.status == DownloadStatus.DOWNLOAD_PROGRESSED) {
            downloadProgress.floatValue = downloadInfo.progress
        }
    }
}
