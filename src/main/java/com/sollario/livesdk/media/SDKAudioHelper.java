package com.sollario.livesdk.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.ListenableFuture;
import com.sollario.reader_sdk.component.audio.IAudioInterface;
import com.sollario.reader_sdk.component.audio.IAudioItem;
import com.sollario.reader_sdk.component.text_to_speech.TTSPlayer;

import java.util.ArrayList;

/**
 * The SDK's audio player: a queue of audio items (podcasts, article audio, text-to-speech) played
 * one after the other. Java, because callers read its getters both as getX() and as properties.
 */
public interface SDKAudioHelper {

    /** The player for an item: the media controller for audio files, the TTS player for text. */
    @Nullable
    IAudioInterface getAudioController(@Nullable IAudioItem item);

    /** The player of the item now playing. */
    @Nullable
    default IAudioInterface getAudioController() {
        return getAudioController(getCurrentItem());
    }

    @NonNull
    ListenableFuture<MediaController> getMediaControllerFuture();

    void audioPressed(@NonNull IAudioItem audioItem, boolean playNow);

    @NonNull
    LiveData<Boolean> isAudioPlaying();

    @NonNull
    LiveData<Boolean> onAudioCompletion();

    void skip(int amount);

    @NonNull
    ArrayList<IAudioItem> getQueue();

    @Nullable
    IAudioItem getCurrentItem();

    int getItemCount();

    void addItemToQueue(int index, @NonNull IAudioItem item);

    void removeItemFromQueue(@NonNull IAudioItem item);

    void play();

    void pause();

    void stop();

    void reset();

    void resetMediaController();

    @NonNull
    TTSPlayer getDefaultTTSPlayer();

    void removeListener();
}
