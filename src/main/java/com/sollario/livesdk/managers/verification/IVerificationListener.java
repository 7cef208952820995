package com.sollario.livesdk.managers.verification;

import com.sollario.reader_sdk.component.object.content.ContentException;

import java.util.HashMap;

/**
 * Given the verification server's answer for a request, or told that it failed. Java, as the
 * login systems take the request's params with and without nullable values.
 */
public interface IVerificationListener {
    void response(VerificationResponse response, HashMap<String, Object> params);

    void failed(ContentException exception);
}
