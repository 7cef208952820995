package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a reader has opened its edition, or why it could not.
 */
public interface ReaderLoadListener {
    void loaded();

    void failed(ContentException exception);
}
