package com.sollario.timessdk;

import com.sollario.timessdk.sdk.SdkManager;

/**
 * Holds the app's one SDK manager, set up once from the app's start (the code screen).
 */
public class SdkManagerInstance {
    /** The SDK manager, null before one is set up. */
    public static SdkManager instance;

    public static synchronized SdkManager getInstance() {
        return instance;
    }

    public static synchronized void init(SdkManager sdkManager) {
        instance = sdkManager;
    }
}
