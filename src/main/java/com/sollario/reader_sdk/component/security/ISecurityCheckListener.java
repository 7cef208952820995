package com.sollario.reader_sdk.component.security;

import com.sollario.reader_sdk.component.object.content.ContentException;

/**
 * The answer of an access check, a login or a purchase restore.
 */
public interface ISecurityCheckListener {

    /** Why access was refused. */
    enum ACCESS_RESPONSE {
        INVALID_ACCESS,
        INVALID_ACCOUNT,
        DENIED
    }

    void success();

    void failed(ContentException exception);
}
