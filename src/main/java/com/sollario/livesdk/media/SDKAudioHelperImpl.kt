/*
 * Runs one play queue of audio items over two back ends: a media3 controller wrapper for AudioItem
 * entries and a TTSPlayer for TTSData entries, chosen per item by getAudioController. Callers
 * enqueue through audioPressed or addItemToQueue, and play always starts the head of playQueue,
 * stops the old back end when the item class changes, and sends a tracking event. When an item
 * finishes, the player listener or a TTS callback drops it from the queue and the controller, and
 * the listener then calls play to move on. The controller connects asynchronously, so
 * mediaController stays null until then. Because state lives in MutableLiveData set through value,
 * these methods must run on the main thread.
 */
package com.sollario.livesdk.media

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.sollario.livesdk.util.tracking.LiveAppPropertyLabel
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.audio.IAudioInterface
import com.sollario.reader_sdk.component.audio.IAudioItem
import com.sollario.reader_sdk.component.text_to_speech.TTSData
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer
import com.sollario.timessdk.sdk.manager.tracking.ISdkTrackingManager

class SDKAudioHelperImpl(val context: Context) : SDKAudioHelper, TTSPlayer.TTSPlayerCallback {
    var mediaController: AudioMediaController? = null
    private val _audioPlaying = MutableLiveData(false)

    /**
     * Index 0 is the item play starts. The playing item stays in the list until stop, skip,
     * completion or a page-complete callback removes it.
     */
    private val playQueue = arrayListOf<IAudioItem>()
    private val _currentItem = MutableLiveData<IAudioItem?>(null)
    /**
     * Set to true only by skip when the queue runs empty. It is cleared by reset, or when
     * audioPressed is called on an empty queue.
     */
    val _audiCompleted = MutableLiveData(false)


    val mediaControllerListener = object : Player.Listener {

        // Called when the playback state changes
        override fun onPlaybackStateChanged(playbackState: Int) {

            // When the current item ends, it is removed from both the queue and the controller,
            // and play starts the new head. If the queue is now empty, play instead marks audio as
            // not playing.
            if (playbackState == Player.STATE_ENDED && _currentItem.value != null) {
                _currentItem.value?.let {
                    mediaController?.pause()
                    mediaController?.removeItem(it)
                    playQueue.remove(it)
                    play()
                }
            }
        }

        // Called when the media item transitions to the next one
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {

            // The controller also holds the queued items, so it can move on by itself. Pausing
            // first hands the next start back to play, which updates _currentItem and sends
            // tracking.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && _currentItem.value != null) {
                _currentItem.value?.let {
                    mediaController?.pause()
                    mediaController?.removeItem(it)
                    playQueue.remove(it)
                    play()
                }
            }
        }
    }

    /**
     * Points the controller at the session of PlaybackService inside this app.
     */
    private var sessionToken: SessionToken = SessionToken(
        context,
        ComponentName(context, PlaybackService::class.java)
    )

    private var controllerFuture: ListenableFuture<MediaController>

    val audioPlaying: LiveData<Boolean> get() = _audioPlaying
    /**
     * The property getter would clash on the JVM with the getCurrentItem() override below, which
     * takes no arguments, so it gets another name.
     */
    @get:JvmName("getCurrentItem_2")
    val currentItem: LiveData<IAudioItem?> get() = _currentItem
    val audioCompleted: LiveData<Boolean> get() = _audiCompleted

    private val ttsPlayer: TTSPlayer

    init {
        Log.v("createNotificationChannel", "init")
        controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // Runs on the main executor after the future completes. get() then returns at once, or
        // throws if the connection failed.
        controllerFuture.addListener({
            val controller = controllerFuture.get()
            mediaController = AudioMediaController(controller)
            mediaController?.setListener(mediaControllerListener)

        }, ContextCompat.getMainExecutor(context))
        ttsPlayer = TTSPlayer(context)
        ttsPlayer.setTtsPlayerCallback(this)
    }


    /**
     * For a null or unknown item this returns null, so callers' safe calls do nothing. It also
     * returns null for AudioItem until the controller has connected.
     */
    override fun getAudioController(item: IAudioItem?): IAudioInterface? = when (item) {
        is AudioItem -> mediaController
        is TTSData -> ttsPlayer
        else -> null
    }

    override fun getMediaControllerFuture(): ListenableFuture<MediaController> {
        return controllerFuture
    }

    override fun audioPressed(audioItem: IAudioItem, playNow: Boolean) {
        // Position 0 puts the item at the head, so the play call below starts it. -1 appends it to
        // the end.
        val position = if (playNow) 0 else -1


        if (playQueue.isEmpty()) {
            _audiCompleted.value = false
        }
        addItemToQueue(position, audioItem)

        if (playNow) play()

    }

    override fun isAudioPlaying(): LiveData<Boolean> {
        return audioPlaying
    }

    override fun onAudioCompletion(): LiveData<Boolean> {
        return audioCompleted
    }

    override fun skip(amount: Int) {
        val skippedItem = (getAudioController()?.skip(amount))
        if (skippedItem != null) {
            // When the skip returns an item, the entry with the current item's id is dropped. An
            // empty queue then marks listening as completed.
            val itemToRemove = playQueue.find { item -> item.id == _currentItem.value?.id }
            if (itemToRemove != null) {
                playQueue.remove(itemToRemove)
            }
            if (playQueue.isEmpty()) {
                _audiCompleted.value = true
            }
        }
        // If the skip returned null, the head is still the playing current item, so play returns
        // early without restarting it.
        if (playQueue.size > 0) {

            play()
        }
    }

    override fun getQueue(): ArrayList<IAudioItem> {
        return playQueue
    }

    override fun getCurrentItem(): IAudioItem? {
        return _currentItem.value
    }

    override fun getItemCount(): Int {
        return playQueue.size
    }

    override fun addItemToQueue(index: Int, item: IAudioItem) {
        // Adding the item that is currently playing is ignored. Otherwise an equal entry is moved,
        // not duplicated. For example, adding B at 0 to [A, B] gives [B, A].
        if (item.id != _currentItem.value?.id) {
            // make sure we aren't already in the playlist
            val existing = playQueue.indexOf(item)
            if (existing > -1) {
                playQueue.removeAt(existing)
            }
            if (index > -1) {
                playQueue.add(index, item)
            } else {
                playQueue.add(item)
            }

            getAudioController(item)?.addItem(index, item)
        }
    }

    override fun removeItemFromQueue(item: IAudioItem) {
        // The current item can't be removed here; stop does that.
        if (item.id != _currentItem.value?.id) {
            playQueue.remove(item)
            getAudioController(item)?.removeItem(item)
        }
    }

    override fun play() {
        val next = playQueue.getOrNull(0)

        // A true or null playing flag counts as playing. With an empty queue, the run branch below
        // only clears the playing flag.
        next?.let {
            //play the selected item
            if (_audioPlaying.value != false && _currentItem.value?.id == it.id) {
                // this item is already playing
                return
            }

            // may need to stop if different type
            if (_currentItem.value?.javaClass != it.javaClass) {
                // new type stop other audio
                getAudioController(_currentItem.value)?.stop()
            }

            // After a pause, the playing flag is false, so the same item passes the check above
            // and play is called on it again.
            _currentItem.value = it
            _audioPlaying.value = true
            getAudioController(it)?.play(it, true)
            var uniqueID = it.id
            var audioSource = "article"

            // Podcasts send the resume event with source "podcast". Every other type sends
            // "tts.play" with source "article".
            val event = when {
                it.type == "audio_podcast" -> {
                    audioSource = "podcast"
                    "com.sollario.articleSDK.podcastResume"
                }
                it.type == "audio_tts" -> {
                    audioSource = "article"
                    "tts.play"
                }
                else -> {
                    "tts.play"
                }
            }

            // Read from the back end just started. It is null for podcasts while the controller
            // isn't connected.
            val duration = if(audioSource == "article")  ttsPlayer.getCurrentPosition() else mediaController?.getCurrentPosition()

            if (it.type == "audio_podcast" && it is AudioItem) {
                // Podcasts are tracked by the AudioItem's uniqueId, and !! throws if it is null.
                uniqueID = it.uniqueId!!
            }
            val tag = hashMapOf<String, Any?>(
                Pair("%UNIQUE_ID%", uniqueID),
                Pair(LiveAppPropertyLabel.PODCAST_UNIQUE_ID, uniqueID),
                Pair(LiveAppPropertyLabel.AUDIO_SOURCE, audioSource),
                Pair(LiveAppPropertyLabel.AUDIO_TITLE, it.title),
                Pair(LiveAppPropertyLabel.PODCAST_EPISODE_TITLE, it.title),
                Pair(LiveAppPropertyLabel.PODCAST_TILE, it.genre),
                Pair(LiveAppPropertyLabel.DURATION, it.duration),
                Pair("%SECTION%", it.genre),
                Pair(LiveAppPropertyLabel.SUB_SECTION, it.genre),
                Pair(LiveAppPropertyLabel.ELAPSED, duration),
                Pair("%CATEGORY%",  it.category),
            )

            val trackingManager = ReaderManagerInstance.getInstance()?.trackingManager
            // No event is sent when the tracking manager is missing or is another type.
            if(trackingManager is ISdkTrackingManager) {
                trackingManager.trackEvent(event, tag)
            }

        } ?: run {
            //If our queue is empty stop
            _audioPlaying.value = false
        }


    }

    override fun pause() {

        // The item keeps its place in the queue and stays current, so a later play resumes it.
        _currentItem.value?.let {
            _audioPlaying.value = false

            getAudioController(it)?.pause()
        }
    }

    override fun stop() {

        // Stops the current item and drops it from the queue, but doesn't start the next one.
        _currentItem.value?.let {
            _audioPlaying.value = false
            playQueue.remove(it)
            getAudioController(it)?.removeItem(it)
            getAudioController(it)?.stop()

            _currentItem.value = null
        }
    }

    override fun reset() {
        // The completed flag is always cleared. The players are stopped and the queue emptied only
        // when there is a current item, while _currentItem ends up null either way.
        _audiCompleted.value = false

        _currentItem.value?.let {
            _audioPlaying.value = false

            if (mediaController?.isPlaying == true) {
                mediaController?.stop()
            }

            if (ttsPlayer.isPlaying()) {
                ttsPlayer.pause()
                ttsPlayer.stop()
            }

            mediaController?.reset()
            ttsPlayer.reset()
            playQueue.clear()
        }
        _currentItem.value = null
    }

    override fun resetMediaController() {
        // Unlike reset, this leaves the current item and playing flag untouched. Any exception is
        // printed and swallowed.
        try {
            mediaController?.reset()
            ttsPlayer.reset()
            playQueue.clear()
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    override fun getDefaultTTSPlayer(): TTSPlayer {
        return ttsPlayer
    }

    /**
     * TTS callback: stores the paragraph index on the current item, and does nothing when there is
     * none.
     */
    override fun onParagraphChange(paragraphId: String, index: Int) {
        currentItem.value.let {
            it?.setPosition(index)
        }
    }

    /**
     * Drops the current item from the queue and the controller whatever isCompleted is. It neither
     * clears _currentItem nor calls play.
     */
    override fun onPageReadComplete(isCompleted: Boolean) {
        currentItem.value.let {
            it?.let {
                playQueue.remove(it)
                getAudioController(it)?.removeItem(it)
            }

        }
    }

    /**
     * Detaches the listener before stopping PlaybackService.
     */
    override fun removeListener() {
        mediaController?.removeListener(mediaControllerListener)
        stopPlaybackService()
    }

    fun stopPlaybackService(){
        val playbackService = Intent(context, PlaybackService::class.java)
        context.stopService(playbackService)
    }
}
