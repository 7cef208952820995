package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * The failure callback that the SDK's listeners share.
 */
public interface BaseListener {
    void failed(ContentException exception);
}
