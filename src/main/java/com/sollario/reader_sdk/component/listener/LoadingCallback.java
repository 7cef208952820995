package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * Told when a view has loaded its content, or why it could not.
 */
public interface LoadingCallback {
    void loaded(Boolean success);

    void failed(ContentException exception);
}
