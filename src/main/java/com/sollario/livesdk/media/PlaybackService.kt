/*
 * Runs audio playback as a media session service: one ExoPlayer, created in onCreate, is wrapped
 * in a MediaSession that every connecting controller receives. Network media is fetched through an
 * HTTP factory whose URIs are first rewritten by ContentHosts. A player listener saves the
 * position of items paused partway through and drops items from the playlist once playback moves
 * past them automatically. onDestroy releases the player, then the session, and clears the field
 * so later session requests get null.
 */
package com.sollario.livesdk.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import com.sollario.livesdk.network.ContentHosts

class PlaybackService : MediaSessionService(), MediaSession.Callback {
    private lateinit var exoPlayer: ExoPlayer
    private var mediaSession: MediaSession? = null

    companion object {
        const val PLAYBACKSERVICEKEY = "PlayBackKey"
    }

    /**
     * Only the presence of the PLAYBACKSERVICEKEY extra is checked, not its value. Such intents
     * get a local binder for direct access to the service object, and all others get the session
     * binding from the superclass.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val fromPlaybackService =
            intent != null && intent.extras != null && intent.extras!!
                .containsKey(PLAYBACKSERVICEKEY)
        return if (fromPlaybackService) {
            PlaybackServiceBinder()
        } else {
            super.onBind(intent)
        }
    }

    /**
     * Every controller gets the same session, and after onDestroy this returns null, so the
     * connection is rejected.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        mediaSession

    inner class PlaybackServiceBinder : Binder() {
        val service: PlaybackService
            get() = this@PlaybackService
    }

    @OptIn(UnstableApi::class)
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

        // The empty application name still yields a user agent string built by Util.getUserAgent.
        val httpDataSourceFactory =
            DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(/* context= */ this, /* applicationName= */ ""))
                .setAllowCrossProtocolRedirects(true)

        // Serves local, asset and content URIs itself and passes network URIs to the HTTP factory,
        // which asks for them where the app's other requests go (ContentHosts).
        val dataSourceFactory: DataSource.Factory =
            DefaultDataSource.Factory(/* context= */ this, ResolvingDataSource.Factory(httpDataSourceFactory) {
                // This runs each time a network data spec is opened, so a rewrite that changes the
                // URL also reaches each retry and redirect request.
                it.withUri(Uri.parse(ContentHosts.rewriteUrl(it.uri.toString())))
            })


        exoPlayer = ExoPlayer.Builder(/* context= */ this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()

        mediaSession =
            MediaSession.Builder(/* context= */ this, exoPlayer)
                .setCallback(this)
                .build()

        // Set the player in the mediaSession
        mediaSession?.player = exoPlayer

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlayerErrorChanged(error: PlaybackException?) {
                super.onPlayerErrorChanged(error)
                println("onPlayerErrorChanged: ${error?.errorCode} and ${error?.message}")
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                println("onPlayerError with ${error.errorCode} and ${error.message}")
            }

            // A position is stored only when playback stops strictly inside the item. For example,
            // pausing at 30000 ms of a 180000 ms item saves (mediaId, 30000). A pause at 0 or at
            // the end saves nothing, and so does an unknown duration, because C.TIME_UNSET is
            // negative.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                if (exoPlayer.currentMediaItem != null) {
                    if (exoPlayer.currentPosition > 0 && exoPlayer.currentPosition < exoPlayer.duration) {
                        // This code is for when we want to track when the user resumes a paused item.
                        if (!exoPlayer.isPlaying) {
                            applicationContext.setAudioPauseTimeForResumePlayback(
                                exoPlayer.currentMediaItem!!.mediaId,
                                exoPlayer.currentPosition
                            )
                        }
                    }
                }
            }

            // Only automatic advances are handled here; seeks and playlist edits by a controller
            // pass through unchanged.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    val previousMediaItemIndex = exoPlayer.previousMediaItemIndex
                    val currentMediaItemIndex = exoPlayer.currentMediaItemIndex
                    if (previousMediaItemIndex != C.INDEX_UNSET) {
                        if (previousMediaItemIndex != currentMediaItemIndex) {
                            try {
                                // The finished item's saved time is reset to 0, so a later resume
                                // starts it from the beginning. The lookup is guarded because the
                                // index may no longer be valid.
                                applicationContext.setAudioPauseTimeForResumePlayback(
                                    exoPlayer.getMediaItemAt(previousMediaItemIndex).mediaId,
                                    0
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // The item that just ended is removed, which shifts the current item down one
                    // place. For example, with [A, B, C] and A ending, A is removed and B becomes
                    // index 0.
                    exoPlayer.removeMediaItem(previousMediaItemIndex)
                }
            }
        })
    }

    private fun createNotificationChannel() {
        Log.v("createNotificationChannel", "")
        // Creating a channel whose ID already exists does not add a second one, so calling this on
        // every onCreate is harmless.
        val serviceChannel = NotificationChannel(
            "music_player_channel",
            "Music Player",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(serviceChannel)
    }

    override fun onDestroy() {
        // The player is released before its session, and removeSession may throw if the session
        // was already detached, so that failure is only logged.
        stopForeground(STOP_FOREGROUND_REMOVE)
        mediaSession?.run {
            player.release()
            release()
            try {
                removeSession(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mediaSession = null
        }
        super.onDestroy()
    }

    /**
     * Swiping the app away pauses active playback and stops the service rather than keeping it
     * running in the background.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val player = mediaSession?.player
        if (player != null && player.playWhenReady) {
            player.pause()
        }
        stopSelf()
    }

    override fun stopService(name: Intent?): Boolean {
        return super.stopService(name)
    }

    /**
     * Controllers pass the playable URL in mediaId, and it becomes each item's URI here. That URI
     * then goes through the rewriting data source in onCreate. The future is already complete, so
     * the items are added without delay.
     */
    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>
    ): ListenableFuture<List<MediaItem>> {

        val reloadedMediaItems = mediaItems.map {
            it.buildUpon()
                .setUri(it.mediaId)
                .build()
        }.toMutableList()

        return Futures.immediateFuture(reloadedMediaItems)
    }

}
