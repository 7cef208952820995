/*
 * Implements the reader SDK's audio interface on top of a Media3 MediaController, which holds the
 * only real playlist. Reads go straight to the controller or rebuild AudioItems from its media
 * items through audioItemFromMediaItem. Every lookup by item therefore relies on AudioItem
 * equality over the audio value, which createMediaItem stores as media id and album title. Writes
 * turn AudioItems back into media items with createMediaItem before adding them.
 */
package com.sollario.livesdk.media

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.sollario.livesdk.util.milliSecondsToTimer
import com.sollario.livesdk.util.secondsToMinutesAndSeconds
import com.sollario.reader_sdk.component.audio.IAudioInterface
import com.sollario.reader_sdk.component.audio.IAudioItem

class AudioMediaController(private var mediaController: MediaController): IAudioInterface {

    override fun isPlaying(): Boolean {
        return mediaController.isPlaying
    }

    override fun getItemAt(index: Int): IAudioItem? {
        return mediaController.getMediaItemAt(index)?.run {
            audioItemFromMediaItem(this)
        }
    }

    override fun getCurrentItem(): IAudioItem? {
        return mediaController.currentMediaItem?.run { audioItemFromMediaItem(this) }
    }

    override fun getCurrentDuration(): Long {
        // Controller duration is in milliseconds, so this reports seconds while getCurrentPosition
        // reports milliseconds.
        return mediaController.duration / 1000
    }

    override fun getCurrentPosition(): Long {
        return mediaController.currentPosition
    }

    override fun seekTo(position: Long) {
        mediaController.seekTo(position)
    }

    override fun getItemCount(): Int {
        return mediaController.mediaItemCount
    }

    override fun play(item: IAudioItem?, playNow: Boolean) {
        if(item is AudioItem) {
            playThisAudio(playNow, item.articleHeadline, item.audioLength, item.audio,
                item.artist,item.imageURL, item.topic, item.getType(), mediaController= mediaController)
        }
    }

    override fun play() {
       // Goes through playPause with the current item; when paused and that item is already
       // current, nothing is re-added and playback just resumes.
       play(getCurrentItem(), true)
    }

    override fun pause() {
        mediaController.pause()
    }

    override fun stop() {
        mediaController.stop()
    }


    override fun skip(message: Int): IAudioItem?  {
        // A positive message drops the item at index 0 and returns it; seekToNext runs only if
        // items remain and the removed item was not the current one. Any other value steps back
        // and returns null.
        val message = if (message > 0) {
            val prevItem = getItemAt(0)
            val wasCurrent = mediaController.currentMediaItemIndex == 0
            prevItem?.let {
                stop()
                mediaController.removeMediaItem(0)
            }
            if (mediaController.mediaItemCount > 0 && !wasCurrent){
                mediaController.seekToNext()
            }
            prevItem
        } else {
            mediaController.seekToPrevious()
            null
        }
        return  message
    }

    override fun addItem(index: Int, item: IAudioItem?) {
        if (item is AudioItem) {
            val newItem = createMediaItem(item.articleHeadline, item.audioLength, item.audio,
                item.artist,item.imageURL, item.topic, item.getType())

            val queue = getQueue()
            // Positions come from a fresh snapshot matched by audio value, and removeAt only trims
            // that local copy; index applies after the removal, so queue [A,B,C] with addItem(2,
            // A) becomes [B,C] then [B,C,A].
            val exist = queue.indexOf(item)

            if(exist > -1) {
                queue.removeAt(exist)
                mediaController.removeMediaItem(exist)
            }
            // A negative index appends to the end.
            if(index > -1) {
                mediaController.addMediaItem(index, newItem)
            }
            else {
                mediaController.addMediaItem(newItem)
            }
        }
    }

    override fun removeItem(item: IAudioItem?){
        val queue = getQueue()
        val exist = queue.indexOf(item)
        if(exist > -1) {
            mediaController.removeMediaItem(exist)
        }
    }

    override fun getQueue(): ArrayList<IAudioItem> {
        val queue = ArrayList<IAudioItem>()
        // Builds a new list on each call; changing it does not touch the controller.
        for(position in 0 until mediaController.mediaItemCount){
            mediaController.getMediaItemAt(position).let { queue.add(audioItemFromMediaItem(it)) }
        }
        return queue
    }

    override fun formattedTimer(): String {
        return  formattedPosition() + " - " + formattedDuration( )
    }

    override fun formattedPosition(): String {
        return (mediaController.currentPosition / 1000).secondsToMinutesAndSeconds()
    }

    override fun formattedDuration(): String {
        val currentDuration = when(mediaController.duration){
            // An unknown duration maps to 0 before formatting.
            C.TIME_UNSET-> {0L}
            else -> {mediaController.duration}
        }
        return currentDuration.milliSecondsToTimer().toString()
    }

    override fun findItem(id: String?): IAudioItem? {
        val queue = getQueue()
        // A null id matches nothing.
        return queue.find{ id != null && id == it.id }
    }

    override fun reset() {
        mediaController.clearMediaItems()
    }

    fun setListener(listener: Player.Listener){
        mediaController.addListener(listener)
    }

    fun removeListener(listener: Player.Listener){
        mediaController.removeListener(listener)
    }

}
