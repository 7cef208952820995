package com.sollario.livesdk.managers;

import com.sollario.livesdk.managers.verification.IVerificationManager;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.timessdk.sdk.manager.SdkSecurityManager;
import com.sollario.reader_sdk.component.security.UserProfile;

import org.json.JSONObject;

/**
 * The live SDK's security manager: the SDK's one (refusals sent as actions) plus the verification manager, the
 * signed-in user's profile and the secure cookie, which subclasses fill.
 */
public class LiveSdkSecurityManager extends SdkSecurityManager {

    protected IVerificationManager mVerificationManager;
    protected UserProfile mUserProfile;
    protected JSONObject mSecureCookie;

    public LiveSdkSecurityManager(IReaderManager readerManager) {
        super(readerManager);
    }

    public IVerificationManager getVerificationManager() {
        return mVerificationManager;
    }
}
