/*
 * Drives the audio banner from SDK-wide audio-button events: a forever observer added at
 * construction records the pressed item, moves the banner state and starts playback through
 * SDKAudioHelper. The public methods let the banner UI act on that item, and clear() must be
 * called to detach the observer, since observeForever is not tied to a lifecycle.
 */
package com.sollario.livesdk.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.sollario.livesdk.SollaRioSdk
import com.sollario.livesdk.enums.AudioBannerStates
import com.sollario.livesdk.media.SDKAudioHelper
import com.sollario.reader_sdk.component.audio.IAudioItem

class AudioSheetsViewModel(val sdkAudioHelper: SDKAudioHelper, isColdStarts: Boolean = false) : ViewModel() {
    var lastAudioItem: IAudioItem? = null

    private val _audioBannerState = MutableLiveData<AudioBannerStates>(AudioBannerStates.Disabled)
    val audioBannerState: LiveData<AudioBannerStates> get() = _audioBannerState
    private var coldStarts: Boolean = isColdStarts


    /**
     * With coldStarts set, the first event is not played: it only resets the media controller when
     * the queue is non-empty, then clears the flag. Later events move Disabled to
     * AudioBannerPlaying (pressing the item at once) or AudioBannerPlaying to AudioBannerOverLay,
     * leave other states alone, and always call play().
     */
    private val observer: Observer<IAudioItem> = object : Observer<IAudioItem> {
        override fun onChanged(t: IAudioItem) {
          if(!coldStarts){
            lastAudioItem = t

            if (_audioBannerState.value == AudioBannerStates.Disabled) {
                _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
                sdkAudioHelper.audioPressed(t, true)
            } else if (_audioBannerState.value == AudioBannerStates.AudioBannerPlaying) {
                _audioBannerState.value = AudioBannerStates.AudioBannerOverLay
            }
            sdkAudioHelper.play()
          } else{
              if(sdkAudioHelper.getQueue().size > 0){
                  sdkAudioHelper.resetMediaController()
              }
              coldStarts = false
          }
        }
    }

    init {
        SollaRioSdk.audioButtonPressedEvent.observeForever(observer)
    }


    fun playNow() {
        lastAudioItem?.let { sdkAudioHelper.audioPressed(it, true) }
        // Observers receive Disabled and then AudioBannerPlaying, even if the banner was already
        // playing.
        _audioBannerState.value = AudioBannerStates.Disabled
        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
    }

    fun addToQueue() {
        // Same call as playNow but with false as the second argument, and without passing through
        // Disabled.
        lastAudioItem?.let { sdkAudioHelper.audioPressed(it, false) }
        _audioBannerState.value = AudioBannerStates.AudioBannerPlaying
    }

    fun goToQueue() {
        _audioBannerState.value = AudioBannerStates.AudioBannerDetails
    }

    fun setAudioBannerState(newState: AudioBannerStates) {
        this._audioBannerState.value = newState
    }

    fun clear() {
        if (SollaRioSdk.audioButtonPressedEvent.hasObservers()) {
            SollaRioSdk.audioButtonPressedEvent.removeObserver(observer)
        }
    }
}
