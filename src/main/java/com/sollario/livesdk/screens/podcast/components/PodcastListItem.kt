/*
 * Renders one podcast episode row and runs its download lifecycle. The composable keeps a local
 * download status and progress value, updated by download events whose URL matches the episode's
 * enclosure, and passes each change on to the view model. Taps on the row, the audio button and
 * the download icon first ask the view model about access for MediaItems.PODCAST. Depending on the
 * answer, they either send a MYACCOUNT action event or call into the SDK or the view model. A
 * download starts directly when checkStoragePermission passes, and otherwise only after the system
 * permission dialog grants WRITE_EXTERNAL_STORAGE.
 */
package com.sollario.livesdk.screens.podcast.components

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.R
import com.sollario.livesdk.bus.ActionEventBus
import com.sollario.livesdk.bus.DownloadEventBus
import com.sollario.livesdk.bus.event.ActionEvent
import com.sollario.livesdk.data.model.PodcastEpisode
import com.sollario.livesdk.managers.download.DownloadStatus
import com.sollario.livesdk.media.AudioItem
import com.sollario.livesdk.screens.play.MediaItems
import com.sollario.livesdk.ui.theme.LocalCustomColorPalette
import com.sollario.livesdk.util.formatTime
import com.sollario.livesdk.util.translation.TranslateString
import com.sollario.livesdk.viewmodels.PodcastListViewModel
import com.sollario.reader_sdk.component.audio.IAudioItem
import java.net.URLEncoder
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

/**
 * Shows the date, the title, a view more label, the duration or a currently listening label, an
 * audio button and a download control that depends on the status. currentPlayingId is compared
 * with the episode's enclosure, not with its episodeId.
 */
@Composable
fun PodcastListItem(
    viewModel: PodcastListViewModel,
    item: PodcastEpisode,
    name: String,
    podcastImageUrl: String,
    currentPlayingId: String?,
    snackbarHostState: SnackbarHostState
) {
    val context = LocalContext.current

    // Registered during composition so the click handler can launch it later. On grant it starts
    // the same download as the direct path, with the podcast image URL copied into the episode; on
    // denial nothing happens.
    val storagePermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = {
            if (it) viewModel.downloadPodCast(context,item.copy(imageUrl = podcastImageUrl),name,snackbarHostState)
        }
    )

    // Seeded from the episode's stored status only on first composition. After that it changes
    // only through bus events or the delete click.
    var downloadState: MutableState<DownloadStatus> = remember{mutableStateOf(item.downloadStatus)}

    // Starts at 0.1 and is overwritten only by DOWNLOAD_PROGRESSED events, so a paused download
    // keeps showing the last fraction reported.
    val downloadProgress: MutableFloatState = remember { mutableFloatStateOf(0.1f) }

    // Keyed on Unit, the collector starts once when the row enters composition and is cancelled
    // when the row leaves it.
    LaunchedEffect(Unit) {
        DownloadEventBus.downloadUpdateEvents()
            .onEach { event ->
                // Only react to updates that belong to this episode
                if (event.url == item.enclosure) {
                    // Every status for this URL is stored, including ones that the when block
                    // below renders as nothing.
                    downloadState.value = event.status
                    if (event.status == DownloadStatus.DOWNLOAD_PROGRESSED) {
                        // Progress is taken only from progress events; other statuses leave the
                        // previous fraction in place.
                        downloadProgress.floatValue = event.progress
                    }
                    // Forwards every matching status to the view model alongside the local update.
                    viewModel.updateDownload(item, event.status)
                }
            }
            .collect()
    }

    // Encoded with URLEncoder before being handed to podcastEpisodePressed; for example "a b/c"
    // becomes "a+b%2Fc".
    val encodedImageUrl = URLEncoder.encode(podcastImageUrl, "UTF-8")

    Column(
        Modifier
            .padding(
                start = 16.dp,
                end = 8.dp
            )
            .padding(
                top = 4.dp
            )
            .clickable {
                // When hasAccess returns true, the row sends a MYACCOUNT action event instead of
                // opening the episode. The same check guards the audio and download buttons.
                if (viewModel.hasAccess(MediaItems.PODCAST)) {
                    ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
                } else {
                    // episodeId is asserted non-null here, so tapping an episode without one
                    // throws.
                    SollaRioSdk.podcastEpisodePressed(
                        item.episodeId!!,
                        name,
                        encodedImageUrl
                    )
                }
            }) {
        // Read once and shared by the date, view more and duration texts.
        val secondaryTextColor = LocalCustomColorPalette.current.secondaryTextColor
        Text(
            text = item.formattedDate,
            color = secondaryTextColor,
            fontSize = 14.sp,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .padding(
                    vertical = 4.dp
                )
        )
        Text(
            text = item.title,
            fontSize = 16.sp,
            fontWeight = FontWeight(500),
            lineHeight = 24.sp,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier
                .padding(top = 4.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When getTranslation returns null, the label is simply not emitted.
            TranslateString.getTranslation(stringResource(R.string.ps_view_more))?.let {
                Text(
                    text = it,
                    color = secondaryTextColor,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the currently listening label when this episode's enclosure equals
                // currentPlayingId, or an empty string if it has no translation; otherwise it
                // shows the formatted time.
                Text(
                    text = if (currentPlayingId == item.enclosure) {
                        TranslateString.getTranslation(stringResource(R.string.ps_currently_listening))
                            ?: ""
                    }
                    else formatTime(item.time),
                    modifier = Modifier.padding(end = 8.dp),
                    color = secondaryTextColor,
                    fontSize = 14.sp,
                    style = MaterialTheme.typography.bodySmall
                )
                // Builds an AudioItem from the episode for the SDK. Downloaded state is looked up
                // by enclosure, using an empty string when the enclosure is null.
                IconButton(
                    onClick = {
                        if (viewModel.hasAccess(MediaItems.PODCAST)) {
                            ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
                        } else {
                            // The numeric duration falls back to 0 when time is not a plain
                            // number: "1834" gives 1834, but "30:34" gives 0. The raw time string
                            // is passed alongside it.
                            SollaRioSdk.audioButtonPressed(AudioItem(
                                item.title,
                                item.time.toLongOrNull() ?: 0L,
                                item.time,
                                viewModel.isDownloaded(item.enclosure ?: "", context),
                                item.itunesAuthor ?: "",
                                podcastImageUrl,
                                name,
                                "audio_podcast",
                                item.guid ?: ""
                            ))
                        }
                    },
                    content = {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_onboarding_notification_settings),
                            contentDescription = "Download",
                            modifier = Modifier.fillMaxSize(),
                            tint = LocalCustomColorPalette.current.iconTintColor
                        )
                    }
                )
                // A fixed 18 dp slot keeps the row's layout steady while the control switches
                // between download, progress and delete.
                Box(
                    Modifier
                        .size(18.dp)
                ) {
                    when (downloadState.value) {
                        DownloadStatus.NOT_DOWNLOADED, DownloadStatus.DOWNLOAD_FAILED, DownloadStatus.DOWNLOAD_CANCELLED -> {
                            Box(
                                Modifier
                                    .clickable {
                                        // Re-checks the status at click time, because a bus event
                                        // may have changed it after this branch was composed.
                                        if (downloadState.value in listOf(DownloadStatus.NOT_DOWNLOADED, DownloadStatus.DOWNLOAD_FAILED, DownloadStatus.DOWNLOAD_CANCELLED)) {
                                            if (viewModel.hasAccess(MediaItems.PODCAST)) {
                                                ActionEventBus.sendActionEvent(ActionEvent("MYACCOUNT"))
                                            } else {
                                                // On API levels above 30 this check always passes,
                                                // so the download starts at once with the image URL
                                                // copied into the episode.
                                                if (checkStoragePermission(context)) {
                                                    viewModel.downloadPodCast(
                                                        context = context,
                                                        item = item.copy(
                                                            imageUrl = podcastImageUrl
                                                        ),
                                                        name = name,
                                                        snackbarHostState
                                                    )
                                                } else {
                                                    // The result arrives in storagePermissionLauncher's
                                                    // callback, which starts the download only if the
                                                    // permission was granted.
                                                    storagePermissionLauncher.launch(
                                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                    )
                                                }
                                            }
                                        }
                                    }
                                    .size(18.dp)
                            ) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.download),
                                    contentDescription = "Download",
                                    modifier = Modifier.fillMaxSize(),
                                    tint = LocalCustomColorPalette.current.iconTintColor
                                )
                            }
                        }

                        DownloadStatus.DOWNLOAD_STARTED, DownloadStatus.DOWNLOAD_PROGRESSED, DownloadStatus.DOWNLOAD_PAUSED -> {
                            // The keys are the state holders themselves, which stay the same
                            // object, so the lambda is created once and reads the current values
                            // when called. STARTED shows 0 until a progress event arrives, even
                            // though the stored progress begins at 0.1.
                            val progressLambda = remember(downloadState,downloadProgress) {{
                                if (downloadState.value == DownloadStatus.DOWNLOAD_PROGRESSED || downloadState.value == DownloadStatus.DOWNLOAD_PAUSED) downloadProgress.floatValue
                                else 0f
                            }}
                            // Gets its fraction from progressLambda rather than a plain float.
                            CircularProgressIndicator(
                                progress = progressLambda,
                                modifier = Modifier
                                    .fillMaxSize(),
                                color = MaterialTheme.colorScheme.primary,
                                trackColor = MaterialTheme.colorScheme.secondary
                            )
                        }

                        DownloadStatus.DOWNLOAD_FINISHED -> {
                            Box(
                                Modifier
                                    .clickable {
                                        // The local state and the view model are both set to
                                        // NOT_DOWNLOADED before deletion is requested, so the
                                        // download icon comes back immediately.
                                        downloadState.value = DownloadStatus.NOT_DOWNLOADED
                                        viewModel.updateDownload(item, DownloadStatus.NOT_DOWNLOADED)
                                        viewModel.deleteItemDownload(
                                            context,
                                            item,
                                            name,
                                            snackbarHostState
                                        )
                                    }
                                    .size(18.dp)
                            ) {
                                Icon(
                                    imageVector = ImageVector.vectorResource(R.drawable.bin),
                                    contentDescription = "Delete Download",
                                    modifier = Modifier.fillMaxSize(),
                                    tint = LocalCustomColorPalette.current.iconTintColor
                                )
                            }
                        }

                        else -> {
                            // nowt
                        }
                    }
                }
            }
        }
    }
}

/**
 * Returns true outright on SDK levels 31 and above. On 30 and below it reports whether
 * WRITE_EXTERNAL_STORAGE is granted for the given context, which decides whether the row downloads
 * directly or launches the permission request first.
 */
fun checkStoragePermission(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT > 30) {
        true
    } else {
        ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }
}
