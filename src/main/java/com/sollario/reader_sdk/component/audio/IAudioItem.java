package com.sollario.reader_sdk.component.audio;

/**
 * Something the audio player can play: a podcast episode, an article read aloud ...
 */
public interface IAudioItem {
    String getId();

    String getTitle();

    String getType();

    /** The length of the item, in the item's own unit (milliseconds, or paragraphs for speech). */
    long getDuration();

    String getGenre();

    long getPosition();

    String getImage();

    void setPosition(int position);

    String getCategory();
}
