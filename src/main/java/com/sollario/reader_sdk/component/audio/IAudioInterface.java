package com.sollario.reader_sdk.component.audio;

import java.util.ArrayList;

/**
 * Control of the audio player and its queue.
 */
public interface IAudioInterface {
    boolean isPlaying();

    IAudioItem getItemAt(int index);

    IAudioItem getCurrentItem();

    long getCurrentDuration();

    long getCurrentPosition();

    void seekTo(long position);

    int getItemCount();

    void play(IAudioItem item, boolean playNow);

    void play();

    void pause();

    void stop();

    /** Moves through the queue by the given step; answers the item now current. */
    IAudioItem skip(int message);

    void addItem(int index, IAudioItem item);

    void removeItem(IAudioItem item);

    ArrayList<IAudioItem> getQueue();

    String formattedTimer();

    String formattedPosition();

    String formattedDuration();

    IAudioItem findItem(String id);

    void reset();
}
