package com.sollario.livesdk.managers.verification;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.time.Instant;
import java.util.HashMap;

/**
 * Checks the user's access with the verification server and keeps its last answer (callers read
 * it as the response property, hence Java).
 */
public interface IVerificationManager {
    void setup();

    void verifyAccess(Context context, int appId, HashMap<String, Object> contentBody, IVerificationListener listener);

    void handleVerificationResponse(JSONObject json, IVerificationListener listener, HashMap<String, Object> params, boolean fromCache);

    VerificationResponseParser getVerificationResponseParser(Bundle extras);

    default VerificationResponseParser getVerificationResponseParser() {
        return getVerificationResponseParser(null);
    }

    Instant nextCheck();

    Instant lastCheck();

    boolean shouldCheckAgain();

    void onLogout();

    VerificationResponse getResponse();

    void loadResponse();
}
