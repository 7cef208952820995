/*
 * Converts between article audio fields and Media3 MediaItems, and applies queue edits on a
 * MediaController. createMediaItem and audioItemFromMediaItem form a round trip: the audio value
 * becomes both media id and album title, and duration and type travel as strings in the metadata
 * extras. The other functions take a snapshot of the controller's items, find positions by media
 * id, then add, move, seek or remove through the controller.
 */
package com.sollario.livesdk.media

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController

fun playThisAudio(
    playNow: Boolean,
    headline: String,
    audioLength: Long,
    album: String?,
    artist: String?,
    imageUri: String?,
    topic: String?,
    type: String?,
    mediaController: MediaController
) {
    val newMediaItem = createMediaItem(headline, audioLength, album, artist, imageUri, topic, type)
    playPause(playNow, newMediaItem, mediaController)
}

fun createMediaItem(headline: String,
                    audioLength: Long,
                    album: String?,
                    artist: String?,
                    imageUri: String?,
                    topic: String?,
                    type: String?): MediaItem {
  // Extras hold strings only; a null type is stored as the text "null", which
  // audioItemFromMediaItem reads back as is.
  val headerExtra = Bundle().apply {
        putString("AUDIO_DURATION", audioLength.toString())
        putString("AUDIO_TYPE",  type.toString())
    }

    val newMediaMetaData = MediaMetadata.Builder()
        .setTitle(headline)
        .setArtist(artist)
        .setGenre(topic)
        .setAlbumTitle(album)
        .setArtworkUri(Uri.parse(if(imageUri != null && imageUri.isNotEmpty()) imageUri else ""))
        .setExtras(headerExtra)
        .build()

    return  MediaItem.Builder()
        .setMediaId(album!!)
        .setMediaMetadata(newMediaMetaData)
        .build()
}

fun audioItemFromMediaItem(mediaItem: MediaItem): AudioItem {
    // A missing or non-numeric duration gives 0, and a missing title, album, artist or genre
    // becomes the text "null" through toString.
    return AudioItem(
        mediaItem.mediaMetadata.title.toString(),
        mediaItem.mediaMetadata.extras?.getString("AUDIO_DURATION")?.toLongOrNull() ?: 0,
        "",
        mediaItem.mediaMetadata.albumTitle.toString(),
        mediaItem.mediaMetadata.artist.toString(),
        mediaItem.mediaMetadata.artworkUri?.toString(),
        mediaItem.mediaMetadata.genre.toString(),
        mediaItem.mediaMetadata.extras?.getString("AUDIO_TYPE"),
        "")

}

fun playPause(
    playNow: Boolean,
    newItem: MediaItem? = null,
    mediaController: MediaController
) {
    // With no new item and nothing current, nothing happens.
    val currentMediaItem = newItem ?: mediaController.currentMediaItem
    currentMediaItem?.let {
        if(playNow) {
            // While playing, the item is appended and jumped to at position 0 even if already
            // queued; when paused, it is appended only if its media id differs from the current
            // item's, then playback starts.
            if (mediaController!!.isPlaying) {
                mediaController.addMediaItem(currentMediaItem)
                val lastMediaItem = mediaController.getMediaItemAt(mediaController.mediaItemCount - 1)
                mediaController.seekTo(mediaController.mediaItemCount -1,0)
            } else {
                if (mediaController.currentMediaItem?.mediaId != currentMediaItem.mediaId) {
                    mediaController.addMediaItem(currentMediaItem)
                    mediaController.seekTo(mediaController.mediaItemCount - 1, 0)
                }
                mediaController.play()
                hashMapOf(Pair("%UNIQUE_ID%", currentMediaItem.mediaId))
            }
        }
        else{
            // Without playNow the item is only appended.
            mediaController.addMediaItem(currentMediaItem)
        }
    }
}


fun onAudioIconClickFromAudioList(
    headline: String,
    album: String,
    audioLength: String,
    artist: String?,
    imageUri: String?,
    mediaController: MediaController?,
    openAudioDetailSheet: () -> Unit
    ){
    // The sheet opens only when an item is current.
    mediaController?.currentMediaItem?.let {
        openAudioDetailSheet()
    }
}

fun onSwapItemsMedia(mediaController: MediaController?, mediaItemList: List<MediaItem>, from: Int, to: Int) {
    // from and to must be in range for mediaItemList and are mapped to controller positions by
    // media id: list [A,B] with controller [B,X,A], from 0 and to 1, moves A from 2 to 0.
    val fromItem = mediaItemList[from]
    val toItem = mediaItemList[to]
    val playList = mutableListOf<MediaItem>()
    mediaController?.let {
        // With one item or none the snapshot stays empty, so no move happens.
        if (it.mediaItemCount> 1) {
            for (i in 0 until it.mediaItemCount) {
                playList.add(it.getMediaItemAt(i))
            }
        }
    }
    val fromIndex =playList.indexOfFirst{ fromItem.mediaId == it.mediaId }
    val toIndex =playList.indexOfFirst{ toItem.mediaId == it.mediaId }
    if (fromIndex!=-1 && toIndex!= -1) {
        mediaController?.moveMediaItem(fromIndex, toIndex)
    }
}

fun deleteMediaFromList(
    context: Context,
    mediaController: MediaController?,
    item: MediaItem,
    fromCurrentPlay: Boolean = false
) {
    val playList = mutableListOf<MediaItem>()
    mediaController?.let {
        for (i in 0 until it.mediaItemCount) {
            playList.add(it.getMediaItemAt(i))
        }
        val position = playList.indexOfFirst { it.mediaId == item.mediaId }
        if (position !=-1) {
            if (fromCurrentPlay) {
                // Advance first so playback carries on with the next item.
                val articleId = if (it.hasNextMediaItem()) {
                    it.seekToNext()
                    it.currentMediaItem?.mediaId ?: "null"
                } else ""
            }
            // position was found before any seek, and seeking does not reorder items, so it still
            // points at the same item.
            removeMediaItemFromPlayList(it, position)
        }

    }
}


fun removeMediaItemFromPlayList(mediaController: MediaController, itemIndex:Int){
    mediaController.removeMediaItem(itemIndex)
}
fun Context.setAudioPauseTimeForResumePlayback(key:String, value: Long){}
