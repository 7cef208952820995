package com.sollario.timessdk.sdk;

import android.app.Application;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.timessdk.sdk.manager.SdkReaderManager;

/**
 * The SDK facade the app sets up at its start: it makes the reader manager (subclasses bring
 * their own through {@link #getNewReaderManager}), starts it with the API key, and holds the app
 * config mapped for the SDK and the device's Firebase ids.
 */
public class SdkManager {
    private IReaderManager mReaderManager;
    private ConfigModel mConfigModel;
    private String mFirebaseInstallationId;
    private String mFcmToken;

    /** The reader manager made by {@link #initSdk}, else the one the app already runs. */
    public IReaderManager getReaderManager() {
        return mReaderManager != null ? mReaderManager : ReaderManagerInstance.getInstance();
    }

    protected IReaderManager getNewReaderManager(Application application) {
        return new SdkReaderManager(application);
    }

    /**
     * Makes the reader manager and sets it up with the API key; the listener hears whether the
     * reader SDK started.
     */
    public void initSdk(Application application, String apiKey, ReaderManager.StartupListener startupListener) {
        mReaderManager = getNewReaderManager(application);
        ReaderManagerInstance.init(mReaderManager, apiKey, startupListener);
        mReaderManager = ReaderManagerInstance.getInstance();
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public void setConfigModel(ConfigModel configModel) {
        mConfigModel = configModel;
    }

    public String getFirebaseInstallationId() {
        return mFirebaseInstallationId;
    }

    public void setFirebaseInstallationId(String firebaseInstallationId) {
        mFirebaseInstallationId = firebaseInstallationId;
    }

    public String getFcmToken() {
        return mFcmToken;
    }

    public void setFcmToken(String fcmToken) {
        mFcmToken = fcmToken;
    }
}
